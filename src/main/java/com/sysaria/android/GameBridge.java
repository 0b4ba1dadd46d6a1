/*
 * Answers requests from the game engine: dispatch turns a numeric method id into a call, and each
 * handler takes a parameter string (often JSON) and returns a string, with "" meaning nothing to
 * report. Handlers reach the platform through the static activity set by the constructor, so every
 * bridge shares the last activity given. Work that touches views is queued onto the UI thread, and
 * its outcome is polled through later ids, such as 11 then 12 for dialogs, 6 then 7 and 23 to 26
 * for purchases, and 33 then 34 for payment.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.payment.sdk.PaymentTask;
import com.sysaria.android.billing.PurchaseState;
import com.sysaria.android.store.amazon.AmazonHelper;
import com.sysaria.util.SignUtil;
import com.sysaria.util.StringUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBridge
{
	/**
	 * Bound to the looper of the thread that constructs the bridge; postRunnable queues work on
	 * it.
	 */
	final Handler mainHandler;

	/**
	 * Static so the static handlers can reach it; each new bridge overwrites it.
	 */
	static Triniti2DActivity activity;

	private static String TAG = "NotifyEvent";
	PaymentTask payTask;
	
	/**
	 * String form of the last dialog result; it stays "-1" until a dialog's runnable writes it,
	 * and showDialog resets it.
	 */
	String dialogResult;

	/**
	 * Reset to "-1" by pay and read back by getPayStatus; nothing else in this class sets it.
	 */
	String paymentStatus;

	public GameBridge(Triniti2DActivity activity){
		mainHandler = new Handler();
		dialogResult = "-1";
		paymentStatus = "-1";
		GameBridge.activity = activity;
	}

	/**
	 * Returns the Play services availability code as decimal text, or "" if the check throws.
	 */
	public static String getPlayServicesStatus(String eventParam){
		try{
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GameBridge.activity);
			return Integer.toString(result);
		}
		catch(Exception e){
			return "";
		}
	}

	/**
	 * Checks which package installed this app; if none is recorded, it falls back to whether the
	 * store package is installed at all. The answer is the text "true" or "false".
	 */
	public static String isAmazonDevice(String eventParam){
		PackageManager manager = activity.getPackageManager();
		String installer = manager.getInstallerPackageName(activity.getPackageName());

		boolean isAmazon = false;
		if(installer == null){
			isAmazon = hasPackage("com.amazon.venezia");
		}
		else {
			if(installer.equals("com.amazon.venezia")){
				isAmazon = true;
			}
		}

		if(isAmazon){
			return "true";
		}
		return "false";
	}

	/**
	 * Linear scan of all installed packages for an exact name match; false when the list is null.
	 */
	private static boolean hasPackage(String name) {
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		if (list != null) {
			for(int i=0;i<list.size();i++) {
				String packageName = list.get(i).packageName;
				if(packageName.equals(name))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns 1 only when the text between the resultStatus and memo markers is exactly "9000",
	 * otherwise 0.
	 */
	final int parseAlipayResult(String status)
	{
		String s = StringUtil.getBetween(status, "resultStatus={", "};memo={");
		if (s.equals("9000"))
			return 1;
		return 0;
	}

	/**
	 * Builds the order string as key="value" pairs joined by &, each append closing the previous
	 * value's quote. If the JSON is malformed or a key is missing, fields read before the failure
	 * keep their values and the rest stay empty, so a string is always returned. For
	 * {"partner":"p","out_trade_no":"n",...} the result starts partner="p"&out_trade_no="n"; only
	 * notify_url and return_url are URL-encoded.
	 */
	private String buildPayParams(String content)
	{
		String partner = "";
		String outTradeNo = "";
		String subject = "";
		String body = "";
		String totalFee = "";
		String sellerId = "";
		String notifyUrl = "";
		try
		{
			JSONObject obj = new JSONObject(content);
			partner = obj.getString("partner");
			outTradeNo = obj.getString("out_trade_no");
			subject = obj.getString("subject");
			body = obj.getString("body");
			totalFee = obj.getString("total_fee");
			notifyUrl = obj.getString("notify_url");
			sellerId = obj.getString("seller_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(partner);
		sb.append("\"&out_trade_no=\"");
		sb.append(outTradeNo);
		sb.append("\"&subject=\"");
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(totalFee);
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(notifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(sellerId);
		sb.append("\"&it_b_pay=\"15m");
		sb.append("\"");

		return new String(sb);
	}

	private String signType()
	{
		return "sign_type=\"RSA\"";
	}

	/**
	 * Queues MainThreadRunnable on the UI thread and returns without waiting for it.
	 */
	public String runOnMainThread(String eventParam)
	{
		activity.runOnUiThread(new MainThreadRunnable(this));
		return "";
	}

	public String isNetworkAvailable(String eventParam)
	{
		return activity.isNetworkAvailable() ?"1":"0";
	}

	public String getBuildId(String eventParam)
	{
		return Build.ID;
	}

	/**
	 * Country comes from the resources' configuration locale, while getLanguage uses the JVM
	 * default locale, so the two can differ.
	 */
	public String getCountry(String eventParam)
	{
		Configuration config = activity.getResources().getConfiguration();
		String country = config.locale.getCountry();
		return country;
	}

	public String getLanguage(String eventParam)
	{
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	/**
	 * Linear search of the activity's SKU list; the price is everything after the first colon of
	 * the entry's toString, e.g. "Gold:$0.99" gives "$0.99". With no colon indexOf gives -1, so
	 * the whole string is returned; an unknown SKU gives "".
	 */
	public String getSkuPrice(String skuId)
	{
		for(int i=0;i<activity.SkuInfo.size();i++)
		{
			if(activity.SkuInfo.get(i).getSku().equals(skuId))
			{
				String description = activity.SkuInfo.get(i).toString();
				String price = description.substring(description.indexOf(":") + 1, description.length());
				return price;
			}
		}
		return "";
	}

	/**
	 * Returns "" on non-Amazon devices, otherwise the helper's info for the given parameter.
	 */
	public String getAmazonSkuInfo(String eventParam)
	{
		if(isAmazonDevice("").equals("false"))
			return "";
		Log.e(TAG, "AMAZON ----------------  eventParam:" + eventParam);
		String s = AmazonHelper.getInstance().getSkuInfo(eventParam);
		Log.e(TAG, "AMAZON ----------------  skuinfo:" + s);
		return s;
	}

	public void setInputType(String inputType)
	{
		activity.mInputType = inputType;
	}

	public String getPayStatus(String eventParam)
	{
		return paymentStatus;
	}

	/**
	 * Starts an asynchronous payment: the status is reset first so a getPayStatus poll does not
	 * report the previous outcome, the activity is paused, and the signature is computed over
	 * orderInfo alone before sign and sign_type are appended. Any failure is only printed, leaving
	 * the status at "-1".
	 */
	public void pay(String eventParam)
	{
		try
		{
			paymentStatus = "-1";
			activity.onPause();
			String orderInfo, connector;
			orderInfo = buildPayParams(eventParam);
			// The signature is URL-encoded because it is embedded inside a quoted value of the
			// order string.
			connector = URLEncoder.encode(SignUtil.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY"));
			String payInfo = orderInfo   + "&sign=\"" + connector + "\"&" + signType();
			new PaymentThread(this, payInfo).start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a UUID from hashes: its high 64 bits are the sign-extended hash of the Android ID,
	 * and its low 64 bits combine the device id hash shifted up 32 with the SIM serial hash. Null
	 * values become the text "null" through string concatenation, so they still hash.
	 */
	public String getDeviceId()
	{
		final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String deviceId = deviceUuid.toString();

		return deviceId;
	}

	/**
	 * Maps a numeric method id to its handler and returns that handler's result; unknown ids and
	 * the void handlers 32 and 33 give "". A non-numeric id makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public String dispatch(String methodId, String eventParam)
	{
		String r = "";
		switch (Integer.parseInt(methodId))
		{
		case 1:
			{
				r = initGameSdk(eventParam);
				break;
			}
		case 2:
			{
				r = submitScore(eventParam);
				break;
			}
		case 3:
			{
				r = unlockAchievement(eventParam);
				break;
			}
		case 4:
			{
				r = getOpenType(eventParam);
				break;
			}
		case 5:
			{
				r = noOp(eventParam);
				break;
			}
		case 6:
			{
				r = startPurchase(eventParam);
				break;
			}
		case 7:
			{
				r = checkPurchaseState(eventParam);
				break;
			}
		case 8:
			{
				r = openUrl(eventParam);
				break;
			}
		case 9:
			{
				r = sendEmail(eventParam);
				break;
			}
		case 10:
			{
				r = getOsVersion(eventParam);
				break;
			}
		case 11:
			{
				r = showDialog(eventParam);
				break;
			}
		case 12:
			{
				r = getDialogResult(eventParam);
				break;
			}
		case 13:
			{
				r = enableAccelerometer(eventParam);
				break;
			}
		case 14:
			{
				r = initStore(eventParam);
				break;
			}
		case 15:
			{
				r = consumeItem(eventParam);
				break; 
			}
		case 16:
			{
				r = getStoreRegion(eventParam);
				break;
			}
		case 17:
			{
				r = initSdk(eventParam);
				break;
			}
		case 18:
			{
				r = runOnMainThread(eventParam);
				break;
			}
		case 19:
			{
				r = isNetworkAvailable(eventParam);
				break;
			}
		case 20:
			{
				r = getBuildId(eventParam);
				break;
			}
		case 21:
			{
				r = getDeviceId();
				break;
			}
		case 22:
			{
				r = getAppVersion(eventParam);
				break;
			}
		case 23:
			{
				r = getPurchaseOrder(eventParam);
				break;
			}
		case 24:
			{
				r = getPurchaseProduct(eventParam);
				break;
			}
		case 25:
			{
				r = getPurchaseReceipt(eventParam);
				break;
			}
		case 26:
			{
				r = getPurchaseState(eventParam);
				break;
			}
		case 27:
			{
				r = getStoreAccount(eventParam);
				break;
			}
		case 28:
			{
				r = getCountry(eventParam);
				break;
			}
		case 29:
			{
				r = getStoreToken(eventParam);
				break;
			}
		case 30:
			{
				r = getSkuPrice(eventParam);
				break;
			}
		case 31:
			{
				r = getLanguage(eventParam);
				break;
			}
		case 32:
			{
				setInputType(eventParam);
				break;
			}
		case 33:
			{
				pay(eventParam);
				break;
			}
		case 34:
			{
				r = getPayStatus(eventParam);
				break;
			}
		case 35:
			{
				r = getPlayServicesStatus(eventParam);
				break;
			}
		case 36:
			{
				r = isAmazonDevice(eventParam);
				break;
			}
		case 37:
			{
				r = getAmazonSkuInfo(eventParam);
				break;
			}
		case 100:
			{
				r = postRunnable(eventParam);
				break;
			}
		}
		return r;
	}

	/**
	 * Reads a whole asset into memory, sizing the buffer from available() and filling it with
	 * readFully; returns null if opening or reading fails.
	 */
	public byte[] readAsset(String name)
	{
		Log.w("HvsM", name);
		byte[] data = null;
		try
		{
			InputStream inputStream = activity.getResources().getAssets().open(name);
			int size = inputStream.available();
			Log.w("HvsM size is ", Integer.toString(size));
			data = new byte[size];
			new DataInputStream(inputStream).readFully(data);
			inputStream.close();
		}
		catch (Exception e)
		{
			Log.e("HvsM", String.valueOf(e.getMessage()));
		}
		return data;
	}

	public String initGameSdk(String eventParam)
	{
		String sGameName = "";
		String sGameKey = "";
		String sGameSecret = "";
		String sGameId = "";
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sGameName = obj.getString("gameName");
			sGameKey = obj.getString("gameKey");
			sGameSecret = obj.getString("gameSecret");
			sGameId = obj.getString("gameID");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return "";
	}

	public String submitScore(String eventParam)
	{
		String sLeaderboard = "";
		int nScore = 0;
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sLeaderboard = obj.getString("leaderboard");
			nScore = obj.getInt("score");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public String unlockAchievement(String eventParam)
	{
		int nAchievementID = 0;
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			nAchievementID = obj.getInt("achievementID");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public String getOpenType(String eventParam)
	{
		int nOpenType = 0;
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			nOpenType = obj.getInt("openType");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public String noOp(String eventParam)
	{
		return "";
	}

	/**
	 * Sets the purchase to state 3 before launching the store flow, so checkPurchaseState reports
	 * pending (-1) until the state changes. If the JSON lacks productId, the flow is still
	 * launched with an empty id. The activity is paused here and resumed by checkPurchaseState
	 * once a final state is seen.
	 */
	public String startPurchase(String eventParam)
	{
		String sProductID = "";
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sProductID = obj.getString("productId");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		activity.state = new PurchaseState(3, "");

		activity.mHelper.launchPurchaseFlow(activity,sProductID,10012,activity.mPurchaseFinishedListener, "");

		activity.onPause();

		return "1";
	}

	/**
	 * Polled after startPurchase: state 0 gives "1", state 1 or any state at or below -1000 gives
	 * "2", and every other state gives "-1". Both final outcomes call onResume, pairing with the
	 * onPause in startPurchase; each further poll in a final state resumes again.
	 */
	public String checkPurchaseState(String eventParam)
	{
		int ret = -1;
		if (activity.state.getState() == 3
			|| activity.state.getState() == 4
			|| activity.state.getState() == 5
			|| activity.state.getState() == 6
			|| activity.state.getState() == 8
			|| activity.state.getState() == 7
			|| activity.state.getState() == 9)
		{
			ret = -1;
		}

		if (activity.state.getState() == 0)
		{
			ret = 1;
			activity.onResume();
		}

		if (activity.state.getState() == 1
		|| activity.state.getState() <= -1000)
		{
			ret = 2;
			activity.onResume();
		}
		return Integer.toString(ret);
	}

	/**
	 * These four getters read fields of activity.mPurchase, so they report whichever purchase the
	 * activity last stored there.
	 */
	public String getPurchaseOrder(String eventParam)
	{
		return activity.mPurchase.getOrderId();
	}

	public String getPurchaseProduct(String eventParam)
	{
		return activity.mPurchase.getProductId();
	}

	public String getPurchaseReceipt(String eventParam)
	{
		return activity.mPurchase.getReceipt();
	}

	public String getPurchaseState(String eventParam)
	{
		return activity.mPurchase.getPurchaseState();
	}

	/**
	 * On malformed JSON the url stays empty and a VIEW intent is still started with it.
	 */
	public String openUrl(String eventParam)
	{
		String sUrl = "";
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sUrl = obj.getString("url");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(sUrl));
		activity.startActivity(i);
		return "";
	}

	/**
	 * The body is turned into HTML by HtmlHelper and then back into styled text by Html.fromHtml
	 * for the text extra; the chooser lets the user pick the mail app.
	 */
	public String sendEmail(String eventParam)
	{
		String sSubject = "";
		String sReceiver = "";
		String sBody = "";
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sSubject = obj.getString("subject");
			sReceiver = obj.getString("receiver");
			sBody = obj.getString("body");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String[] recipients = new String[]{sReceiver};

		String emailBody = HtmlHelper.toHtml(sBody);

		Intent i = new Intent(Intent.ACTION_SEND);   
		i.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		i.putExtra(Intent.EXTRA_EMAIL, recipients); 
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		i.setType("text/html");
		activity.startActivity(Intent.createChooser(i, "Choose Email Client"));

		return "";
	}

	public String getOsVersion(String eventParam)
	{
		// No separator is added: release 4.4 yields "Android4.4".
		return "Android" + Build.VERSION.RELEASE;
	}

	/**
	 * Returns "" rather than null when the version name is missing or the package lookup fails.
	 */
	public String getAppVersion(String eventParam)
	{
		String versionName = "";
		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName))
			{
				versionName = "";
			}
		}
		catch (Exception e)
		{
			versionName = "";
		}
		return versionName;
	}

	/**
	 * Removal touches views, so it is posted to mainHandler rather than run on the caller's
	 * thread.
	 */
	public String postRunnable(String eventParam)
	{
		mainHandler.post(new RemoveSplashRunnable(this));
		return "";
	}

	/**
	 * Resets dialogResult to "-1". Then, only if all four keys are present, it builds the dialog
	 * and queues DialogResultRunnable on the UI thread. The return value is dialogResult at the
	 * moment of return; the button choice is written by that runnable and read through
	 * getDialogResult (id 12).
	 */
	public String showDialog(String eventParam)
	{
		String sTitle = "";
		String sMessage = "";
		String sButton1 = "";
		String sButton2 = "";
		dialogResult = "-1";
		try
		{
			JSONObject obj = new JSONObject(eventParam);
			sTitle = obj.getString("title");
			sMessage = obj.getString("message");
			sButton1 = obj.getString("button1");
			sButton2 = obj.getString("button2");
			
			TrinitiDialog dialog = new TrinitiDialog(GameBridge.activity,sTitle,sMessage,sButton1,sButton2);
			activity.runOnUiThread(new DialogResultRunnable(this, dialog));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return dialogResult;
	}

	public String getDialogResult(String eventParam)
	{
		return dialogResult;
	}
	
	public String enableAccelerometer(String eventParam)
	{
		activity.enableAccelerometer();
		return "";
	}

	/**
	 * Takes a comma-separated SKU list, e.g. "a,b" becomes {"a","b"}, configures the helper with
	 * it, then attaches the activity.
	 */
	public String initStore(String eventParam)
	{
		String[] skus = eventParam.split(",");
		AmazonHelper.init(activity).setSkus(skus);
		AmazonHelper.getInstance();
		AmazonHelper.attach(activity);
		return "";
	}

	public String consumeItem(String eventParam)
	{
		AmazonHelper.getInstance().consume(eventParam);
		return "";
	}

	public String getStoreRegion(String eventParam)
	{
		return AmazonHelper.getInstance().getRegion();
	}

	public String getStoreAccount(String eventParam)
	{
		return AmazonHelper.getInstance().getAccount();
	}

	public String getStoreToken(String eventParam)
	{
		return AmazonHelper.getInstance().getToken();
	}

	/**
	 * Needs both appId and appSign; if either is missing or the JSON is malformed, nothing is
	 * queued and the error is ignored. Otherwise SdkInitRunnable runs on the UI thread.
	 */
	public String initSdk(String eventParam)
	{
		String appId = "";
		String appSign = "";
		try {
			JSONObject obj = new JSONObject(eventParam);
			appId = obj.getString("appId");
			appSign = obj.getString("appSign");
			activity.runOnUiThread(new SdkInitRunnable(this, appId, appSign));
		}
		catch (Exception e) {

		}

		return "";
	}

}
