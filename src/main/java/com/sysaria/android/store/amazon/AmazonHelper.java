/*
 * Keeps the app's view of the store. attach registers this helper as the purchasing listener, then
 * requests user data, product data for the configured SKUs and purchase updates; the SDK's answers
 * fill account, region, products, receipts and token. init must run before attach, and setSkus
 * before attach if its SKUs are to be requested. Unsuccessful responses change nothing and
 * cancelled receipts are never kept, while consume sends a fulfilment for a SKU's stored receipt.
 */
package com.sysaria.android.store.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.sysaria.android.Triniti2DActivity;
import com.sysaria.android.billing.SkuItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;

public class AmazonHelper implements PurchasingListener
{
	/**
	 * One shared helper; each init replaces it, and getInstance returns null before the first
	 * init.
	 */
	private static AmazonHelper instance;

	private final Activity activity;
	/**
	 * Empty until setSkus runs; attach then asks for product data on no SKUs.
	 */
	private String[] skus = new String[0];
	/**
	 * Account, region and token stay empty strings until a successful response fills them, so
	 * callers read an empty string rather than null.
	 */
	private String account = "";
	private String region = "";
	private String token = "";
	private final Map<String, Product> products = new HashMap<String, Product>();
	/**
	 * Keyed by SKU, so a later receipt for the same SKU replaces the earlier one.
	 */
	private final Map<String, Receipt> receipts = new HashMap<String, Receipt>();

	private AmazonHelper(Activity activity)
	{
		this.activity = activity;
	}

	public static AmazonHelper init(Activity activity)
	{
		instance = new AmazonHelper(activity);
		return instance;
	}

	public static AmazonHelper getInstance()
	{
		return instance;
	}

	public static void attach(Activity activity)
	{
		// The listener is registered before the requests so their responses have a receiver;
		// instance must already exist from init.
		PurchasingService.registerListener(activity, instance);
		PurchasingService.getUserData();
		// Uses the SKUs as they are at this moment; SKUs set afterwards are not requested here.
		PurchasingService.getProductData(new HashSet<String>(Arrays.asList(instance.skus)));
		PurchasingService.getPurchaseUpdates(false);
	}

	public void setSkus(String[] skus)
	{
		this.skus = skus;
	}

	public String getAccount()
	{
		return account;
	}

	public String getRegion()
	{
		return region;
	}

	public String getToken()
	{
		return token;
	}

	public String getSkuInfo(String sku)
	{
		Product product = products.get(sku);
		// An unknown SKU, or one whose product data has not arrived yet, gives an empty string.
		if (product == null)
			return "";
		try
		{
			return product.toJSON().toString();
		}
		catch (JSONException e)
		{
			// A product that cannot be turned into JSON is logged and then treated like an unknown
			// one.
			Log.e("AmazonHelper", e.getMessage());
			return "";
		}
	}

	public void consume(String sku)
	{
		// Without a stored receipt for the SKU nothing is sent; the receipt stays in the map after
		// fulfilment, so consuming the same SKU again sends again.
		Receipt receipt = receipts.get(sku);
		if (receipt != null)
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
	}

	private void keep(Receipt receipt)
	{
		// Cancelled receipts leave both receipts and token untouched.
		if (receipt.isCanceled())
			return;
		receipts.put(receipt.getSku(), receipt);
		// token always holds the id of the most recently kept receipt.
		token = receipt.getReceiptId();
	}

	@Override
	public void onUserDataResponse(UserDataResponse response)
	{
		// A failed request leaves the previous account and region in place.
		if (response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL)
			return;
		account = response.getUserData().getUserId();
		region = response.getUserData().getMarketplace();
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL)
			return;
		// Each successful response appends to the activity's SkuInfo list while the map keeps one
		// product per SKU, so a repeated response lists a SKU twice in SkuInfo; the cast needs the
		// activity to be a Triniti2DActivity.
		for (Product product : response.getProductData().values())
		{
			products.put(product.getSku(), product);
			((Triniti2DActivity) activity).SkuInfo.add(new SkuItem(product.getSku(), product.getPrice()));
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		// Only a successful purchase is kept; any other status is dropped without a record.
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL)
			keep(response.getReceipt());
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		// A failed update list is ignored; otherwise every receipt goes through keep in order, so
		// the token ends as the id of the last receipt that is not cancelled.
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
			return;
		for (Receipt receipt : response.getReceipts())
			keep(receipt);
	}
}
