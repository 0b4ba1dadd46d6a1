// Stand-in for Google Play's in-app billing helper, whose service is not rebuilt: every purchase is answered unpaid
// (user cancelled, no purchase), unless a test has set paid to the purchase to answer with.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class IabHelper
{
	public static Purchase paid;

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context)
	{
	}

	/**
	 * Answers at once with no setup check, while the real helper throws before startSetup.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		Purchase purchase = paid;
		paid = null;
		if (purchase == null)
			listener.onIabPurchaseFinished(new IabResult(1, "User cancelled"), null);
		else
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
	}
}
