/*
 * Robolectric tests that feed AmazonHelper built store responses directly through its listener
 * methods and check what the GameBridge answers. They cover account and region, prices and SKU
 * info, the purchase token, and fulfilment on consume. Each test starts a fresh activity and
 * dispatches code 14 with the SKU list before taking the shared helper. Failed statuses and
 * cancelled receipts must leave every answer empty.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.sysaria.android.store.amazon.AmazonHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest
{
	Triniti2DActivity activity;
	GameBridge bridge;
	AmazonHelper store;

	@Before
	public void start()
	{
		// setup() drives the activity through create, start and resume, so the bridge and the
		// billing objects exist before any dispatch.
		activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		bridge = activity.bridge;
		// Code 14 with a comma-separated SKU list runs before getInstance is read; the tests then
		// call this helper's callbacks themselves instead of waiting for the SDK.
		bridge.dispatch("14", "gems,coins");
		store = AmazonHelper.getInstance();
	}

	/**
	 * Builds a user-data response with the given status and a fixed user id and marketplace, so
	 * success and failure differ only in status.
	 */
	static UserDataResponse userData(UserDataResponse.RequestStatus status)
	{
		return new UserDataResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
			.setUserData(new UserDataBuilder().setUserId("amzn1.account.7").setMarketplace("DE").build()).build();
	}

	/**
	 * Both SKUs are consumables priced $0.99 whose description is A bag of followed by the SKU,
	 * which the info test reads back.
	 */
	static ProductDataResponse productData(ProductDataResponse.RequestStatus status)
	{
		Map<String, Product> products = new HashMap<String, Product>();
		for (String sku : new String[]{"gems", "coins"})
			products.put(sku, new ProductBuilder().setSku(sku).setProductType(ProductType.CONSUMABLE).setPrice("$0.99")
				.setTitle(sku).setDescription("A bag of " + sku).setSmallIconUrl("").build());
		return new ProductDataResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
			.setProductData(products).setUnavailableSkus(new HashSet<String>()).build();
	}

	/**
	 * Wraps any number of receipts in one update response that reports no further pages.
	 */
	static PurchaseUpdatesResponse purchaseUpdates(PurchaseUpdatesResponse.RequestStatus status, Receipt... receipts)
	{
		return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
			.setUserData(new UserDataBuilder().setUserId("amzn1.account.7").setMarketplace("DE").build())
			.setReceipts(Arrays.asList(receipts)).setHasMore(false).build();
	}

	/**
	 * A null cancel date gives a live receipt; any date marks it cancelled, and keep ignores
	 * cancelled receipts.
	 */
	static Receipt receipt(String id, String sku, Date cancelled)
	{
		return new ReceiptBuilder().setReceiptId(id).setSku(sku).setProductType(ProductType.CONSUMABLE)
			.setPurchaseDate(new Date()).setCancelDate(cancelled).build();
	}

	/**
	 * Counts log entries under the Kiwi tag that mention sendNotifyFulfillment; this is how the
	 * tests measure how many fulfilments consume sent.
	 */
	static int fulfilmentsSent()
	{
		int sent = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi"))
			if (item.msg.contains("sendNotifyFulfillment"))
				sent++;
		return sent;
	}

	@Test
	public void userDataGivesAccountAndRegion()
	{
		// Before any user data arrives, the account answer is an empty string, not null.
		assertEquals("", bridge.dispatch("27", ""));
		store.onUserDataResponse(userData(UserDataResponse.RequestStatus.SUCCESSFUL));
		assertEquals("amzn1.account.7", bridge.dispatch("27", ""));
		// Code 27 answers the account and code 16 the region, both from the same successful
		// response.
		assertEquals("DE", bridge.dispatch("16", ""));
	}

	@Test
	public void productDataGivesPricesAndInfoOnAmazonDevices() throws Exception
	{
		store.onProductDataResponse(productData(ProductDataResponse.RequestStatus.SUCCESSFUL));
		// Code 30 answers the price of a SKU from the product response.
		assertEquals("$0.99", bridge.dispatch("30", "gems"));
		// While the package named below is not installed, code 36 answers false and code 37 an
		// empty string; installing it flips 36 to true and makes 37 return getSkuInfo's JSON.
		assertEquals("false", bridge.dispatch("36", ""));
		assertEquals("", bridge.dispatch("37", "gems"));

		PackageInfo appstore = new PackageInfo();
		appstore.packageName = "com.amazon.venezia";
		shadowOf(activity.getPackageManager()).installPackage(appstore);
		assertEquals("true", bridge.dispatch("36", ""));
		assertEquals(store.getSkuInfo("gems"), bridge.dispatch("37", "gems"));
		// The JSON keeps the product's description, and an unknown SKU still gives an empty
		// string.
		assertEquals("A bag of gems", new org.json.JSONObject(bridge.dispatch("37", "gems")).optString("description"));
		assertEquals("", bridge.dispatch("37", "swords"));
	}

	@Test
	public void purchaseUpdatesGiveTheTokenAndConsumeFulfilsIt()
	{
		// Code 29 answers the token, which is the id of the kept receipt.
		store.onPurchaseUpdatesResponse(purchaseUpdates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt("r-gems-1", "gems", null)));
		assertEquals("r-gems-1", bridge.dispatch("29", ""));
		// Consuming coins, which has no receipt, sends nothing; consuming gems sends exactly one
		// fulfilment.
		bridge.dispatch("15", "coins");
		assertEquals(0, fulfilmentsSent());
		bridge.dispatch("15", "gems");
		assertEquals(1, fulfilmentsSent());
	}

	@Test
	public void failedResponsesAndCancelledReceiptsChangeNothing()
	{
		// Every failed status is ignored and the only successful update carries a cancelled
		// receipt, so account, region, price and token all stay empty.
		store.onUserDataResponse(userData(UserDataResponse.RequestStatus.FAILED));
		store.onProductDataResponse(productData(ProductDataResponse.RequestStatus.FAILED));
		store.onPurchaseUpdatesResponse(purchaseUpdates(PurchaseUpdatesResponse.RequestStatus.FAILED, receipt("r-1", "gems", null)));
		store.onPurchaseUpdatesResponse(purchaseUpdates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt("r-2", "coins", new Date())));
		assertEquals("", bridge.dispatch("27", ""));
		assertEquals("", bridge.dispatch("16", ""));
		assertEquals("", bridge.dispatch("30", "gems"));
		assertEquals("", bridge.dispatch("29", ""));
	}
}
