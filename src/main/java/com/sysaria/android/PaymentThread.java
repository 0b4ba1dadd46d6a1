/*
 * Calls bridge.payTask.pay on its own thread and stores the number from parseAlipayResult as a
 * decimal string in bridge.paymentStatus, which the tests poll until it leaves -1. payTask must
 * already be set, as SdkInitRunnable does.
 */
package com.sysaria.android;

class PaymentThread extends Thread
{
	final GameBridge bridge;
	private final String payInfo;

	PaymentThread(GameBridge bridge, String payInfo)
	{
		this.bridge = bridge;
		this.payInfo = payInfo;
	}

	@Override
	public void run()
	{
		String result = this.bridge.payTask.pay(payInfo);
		this.bridge.paymentStatus = Integer.toString(this.bridge.parseAlipayResult(result));
	}
}
