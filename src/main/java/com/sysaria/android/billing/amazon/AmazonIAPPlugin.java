/*
 * Bridges the Amazon in-app purchasing SDK to a caller that polls for results, keeping one shared
 * instance and a string status code. A caller requests item data through initiateItemDataRequest,
 * which also registers this object as the SDK observer. The SDK then calls back here:
 * onSdkAvailable starts a user-id request and a purchase-updates request resumed from a saved
 * offset, and onPurchaseResponse records the purchase outcome in iapStatus, which getStatus reads.
 * The static activity must be set before the instance is built, because the constructor and the
 * SharedPreferences calls depend on it.
 */
package com.sysaria.android.billing.amazon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIAPPlugin extends BasePurchasingObserver {

	
	/**
	 * Shared by every caller; the constructor and both SharedPreferences reads and writes use it,
	 * so it must not be null when they run.
	 */
	public static Activity _activity;
	private static AmazonIAPPlugin _instance;
	
	
	/**
	 * Only the first call stores the activity; once the instance exists, the argument is ignored
	 * and setActivity must be used to replace it.
	 */
	public static AmazonIAPPlugin instance(Activity activity){
		if(_instance == null){
			_activity = activity;
			_instance = new AmazonIAPPlugin();
		}
		return _instance;
	}
	
	/**
	 * Builds the instance with whatever _activity holds at that moment, which may still be null.
	 */
	public static AmazonIAPPlugin instance(){
		if(_instance == null) _instance = new AmazonIAPPlugin();
		return _instance;
	}
	
	 static Activity getActivity(){
		return _activity;
	}
	
	public void setActivity(Activity act){
		_activity = act;
	}
	
	// "-1" pending/idle, "1" purchased, "2" failed, "3" invalid SKU, "4" already entitled.
	String iapStatus = "-1";
	
	/** Constructor. */
	public AmazonIAPPlugin() {
		// The observer base class receives the activity at construction, so _activity has to be
		// assigned before this runs, as instance(Activity) does.
		super(getActivity());
	}

	/**
	 * Produces
	 * {"unavailableSkus":[...],"availableSkus":[{description,type,price,sku,smallIconUrl,title},...]};
	 * map keys are cast to String and values to Item. If encoding fails it returns "{}".
	 */
	public String itemDataResponseToJSON(Set unavailableSkus,Map availableSkus){
		
		JSONObject obj = new JSONObject();
		
		try {
			JSONArray jsonSkus = new JSONArray();
			
			//Parse unavailable skus.
			Iterator unavailableSkusIterator = unavailableSkus.iterator();
			while(unavailableSkusIterator.hasNext()){
				
				String sku = (String) unavailableSkusIterator.next();
				jsonSkus.put(sku);
			}
			
			obj.put("unavailableSkus", jsonSkus);
		
			// Parse available skus
			jsonSkus = new JSONArray();
			Iterator availableSkusIterator = availableSkus.keySet().iterator();
			
			while(availableSkusIterator.hasNext()){
				
				String sku = (String) availableSkusIterator.next();
				Item item = (Item) availableSkus.get(sku);
				
				JSONObject jsonSku = new JSONObject();
				
				// get info for skus:
				jsonSku.put("description", item.getDescription());
				jsonSku.put("type", item.getItemType());
				jsonSku.put("price", item.getPrice());
				jsonSku.put("sku", item.getSku());
				jsonSku.put("smallIconUrl", item.getSmallIconUrl());
				jsonSku.put("title", item.getTitle());
				
				jsonSkus.put(jsonSku);
			}
		
			obj.put("availableSkus", jsonSkus);
			return obj.toString();
		} catch (JSONException e) {
			Log.i("TrinitiAmazonIAP","error encoding JSON: "+ e.getMessage());
		}
		return "{}";
	}
	
	
	/**
	 * Subscription start and end dates are added only for SUBSCRIPTION receipts. On an encoding
	 * failure this returns an empty string rather than "{}".
	 */
	public String purchaseResponseToJSON(Receipt receipt){
		
		String json = "";
		JSONObject receiptObj = new JSONObject();
		// get info for receipt:
		try {
			receiptObj.put("type", receipt.getItemType());
			receiptObj.put("token",receipt.getPurchaseToken());
			receiptObj.put("sku",receipt.getSku());
			
			if(receipt.getItemType() == Item.ItemType.SUBSCRIPTION){
				receiptObj.put("subscriptionStartDate",receipt.getSubscriptionPeriod().getStartDate());
				receiptObj.put("subscriptionEndDate",receipt.getSubscriptionPeriod().getEndDate());
			}
			
			json = receiptObj.toString();
			
		} catch (JSONException e) {
			
			Log.i("TrinitiAmazonIAP","error encoding JSON: "+ e.getMessage());
		}
		
		
		return json;
		
	}
	
	
	/**
	 * Same receipt fields as purchaseResponseToJSON, collected under "receipts", with revoked SKUs
	 * as plain strings; returns "" if encoding fails.
	 */
	public String purchaseUpdateResponseToJSON(Set revokedSkus,Set receipts){
		
		JSONObject obj = new JSONObject();
		
		try {

			JSONArray jsonSkus = new JSONArray();
			
			Iterator revokedSkusIterator = revokedSkus.iterator();
			while(revokedSkusIterator.hasNext()){
				
				String sku = (String) revokedSkusIterator.next();
				jsonSkus.put(sku);
			}
			
			obj.put("revokedSkus", jsonSkus);
			
			// Parse receipts.
			jsonSkus = new JSONArray();
			Iterator receiptsIterator = receipts.iterator();
			
			while(receiptsIterator.hasNext()){
				
				Receipt item = (Receipt) receiptsIterator.next();
				
				JSONObject jsonSku = new JSONObject();
				// get info for receipt:
				jsonSku.put("type", item.getItemType());
				jsonSku.put("token",item.getPurchaseToken());
				jsonSku.put("sku",item.getSku());
				
				if(item.getItemType() == Item.ItemType.SUBSCRIPTION){
					jsonSku.put("subscriptionStartDate",item.getSubscriptionPeriod().getStartDate());
					jsonSku.put("subscriptionEndDate",item.getSubscriptionPeriod().getEndDate());
				}
				
				jsonSkus.put(jsonSku);
			}
		
			obj.put("receipts", jsonSkus);

			return obj.toString();
		} catch (JSONException e) {
			
			Log.i("TrinitiAmazonIAP","error encoding JSON: "+ e.getMessage());
		}
		return "";
	}
	
	/**
	 * Initiates an item data request.
	 *
	 * @param skus The SKUs to request item data for.
	 */
	public void initiateItemDataRequest(String[] skus) {
		
		for(String sku: skus){
			Log.i("TrinitiAmazonIAP", "item: " + sku);
		}
		
		// Duplicates collapse in the set, so {"a","a","b"} sends two SKUs.
		final HashSet<String> itemSkus = new HashSet<String>(Arrays.asList(skus));
		
		// Registration happens here, before the request, so this instance receives the callbacks
		// handled below.
		PurchasingManager.registerObserver(this);

		
		// Calling initiateItemDataRequest will send a request to the
		// Amazon Appstore to retrieve information about the SKU.
		PurchasingManager.initiateItemDataRequest(itemSkus);
	}
	

	
	/**
	 * Initiates a purchase request.
	 *
	 * @param sku The SKU to purchase.
	 */
	public void initiatePurchaseRequest(String sku) {

		// Resets to pending so a caller polling getStatus sees "-1" until onPurchaseResponse
		// records an outcome.
		iapStatus = "-1";
		// Calling initiatePurchaseRequest will send a request to the
		// Amazon Appstore to purchase the item.
		PurchasingManager.initiatePurchaseRequest(sku);
	}
	
	/**
	 * Initiates a request for userData and currentMarketplace information.
	 */
	public void initiateGetUserIdRequest() {
		// Calling initiateGetUserIdRequest will send a request to the
		// Amazon Appstore for a UserData instance that contains an
		// Amazon customer ID and the current marketplace.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void onItemDataResponse(final ItemDataResponse response) {
		
		// A failed item-data request only logs and leaves the status at "-1".
		if (response
				.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
			Log.i("TrinitiAmazonIAP", "itemDataRequestFailed");
			iapStatus = "-1";
			return;
		}
		
		final Set unavailableSkus = response.getUnavailableSkus();
		final Map availableSkus = response.getItemData();
		
		Log.i("TrinitiAmazonIAP", "unavilable skus: " + unavailableSkus.size());
		Log.i("TrinitiAmazonIAP", "available skus: " + availableSkus.size());
		
		
		// The JSON is built for logging only; nothing is returned to the caller.
		String toJSON =  itemDataResponseToJSON(unavailableSkus,availableSkus);
		
		Log.e("TrinitiAmazonIAP", "unavailableSkus is" + toJSON.toString());
		
		iapStatus = "-1";
		
	}
	
	/**
	 * Sets the status from a purchaseResponse and logs it.
	 *
	 * @param response The PurchaseResponse.
	 *
	 * @see PurchaseResponse
	 * @see PurchaseResponse.PurchaseRequestStatus
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		// FAILED maps to "2", INVALID_SKU to "3" and ALREADY_ENTITLED to "4". Every other status,
		// such as SUCCESSFUL, falls to the final branch.
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED) {
			
			iapStatus = "2";
			
			Log.e("TrinitiAmazonIAP", "purchaseFailed");
		} else if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
			Log.e("TrinitiAmazonIAP", "INVALID_SKU");
			iapStatus = "3";
		} else if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
			Log.e("TrinitiAmazonIAP", "Already Entitled");
			iapStatus = "4";
		}else {
			
			// On the success path the status becomes "1" and the receipt is logged as JSON.
			iapStatus = "1";
			
			final Receipt purchaseReceipt = response.getReceipt();
			
			Log.e("TrinitiAmazonIAP", purchaseResponseToJSON(purchaseReceipt));
		}
	}
	
	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse response) {
		
		// Store a copy of the response's offset.
		final SharedPreferences sharedPreferences =
				getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		// The offset is saved before the status check, so even a FAILED response updates it. The
		// key is the one onSdkAvailable reads back. commit writes synchronously.
		editor.putString("P31Offset", response.getOffset().toString());
		editor.commit();
		
		
		// After a failure, the revoked SKUs and receipts are not read.
		if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) {
			return;
		}
		
		
		final Set revokedSkus = response.getRevokedSkus();
		final Set receipts = response.getReceipts();
		
		// The JSON result is discarded; revocations and receipts have no effect on iapStatus.
		purchaseUpdateResponseToJSON(revokedSkus,receipts);

	}
	
	/**
	 * @param isSandboxMode Whether the SDK runs in sandbox mode.
	 */
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		// The matching response reaches onGetUserIdResponse, which does nothing with it.
		PurchasingManager.initiateGetUserIdRequest();
		final SharedPreferences sharedPreferences =
				getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
		
		// Retrieve locally stored offset.
		String offsetString = sharedPreferences.getString("P31Offset", null);
		
		// On a first run nothing has been stored, so offsetString stays null and is passed on as
		// is.
		if(offsetString != null){
			Log.i("TrinitiAmazonIAP","found saved offset: " + offsetString);
		}
		
		// Resuming from the stored offset asks only for updates after the last saved response.
		final Offset offset = Offset.fromString(offsetString);
		PurchasingManager.initiatePurchaseUpdatesRequest(offset);
	}
	
	/**
	 * The user id and marketplace are ignored.
	 */
	@Override
	public void onGetUserIdResponse(
			final GetUserIdResponse getUserIdResponse) {
	}
	
	/**
	 * Returns one of "-1" (pending or idle), "1", "2", "3" or "4", as set by the purchase and
	 * item-data callbacks.
	 */
	public String getStatus(){
		return iapStatus;
	}
	
}
