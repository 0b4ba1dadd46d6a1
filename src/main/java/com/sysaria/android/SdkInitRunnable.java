/*
 * Builds the payment SDK's PaymentTask for the static GameBridge.activity from an app id and
 * signature, and stores it in bridge.payTask. PaymentThread calls pay on that field, so this has
 * to run before any payment starts.
 */
package com.sysaria.android;

import com.payment.sdk.PaymentTask;

class SdkInitRunnable implements Runnable
{
	final GameBridge bridge;
	private final String appId;
	private final String appSign;

	SdkInitRunnable(GameBridge bridge, String appId, String appSign)
	{
		this.bridge = bridge;
		this.appId = appId;
		this.appSign = appSign;
	}

	@Override
	public void run()
	{
		this.bridge.payTask = new PaymentTask(GameBridge.activity, appId, appSign);
	}
}
