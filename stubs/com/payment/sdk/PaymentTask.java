// Stand-in for the outside payment SDK, which no registry serves: every order is answered unpaid (status 6001),
// unless a test has set paid, which answers 9000.
package com.payment.sdk;

import android.app.Activity;

public class PaymentTask
{
	public static boolean paid;

	public PaymentTask(Activity activity, String appId, String appSign)
	{
	}

	public String pay(String payInfo)
	{
		if (paid)
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
