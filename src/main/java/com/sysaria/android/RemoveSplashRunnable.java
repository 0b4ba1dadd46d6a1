package com.sysaria.android;

class RemoveSplashRunnable implements Runnable
{
	final GameBridge bridge;

	RemoveSplashRunnable(GameBridge bridge)
	{
		this.bridge = bridge;
	}

	@Override
	public void run()
	{
		GameBridge.activity.relativeLayout.removeView(GameBridge.activity.splashView);
		GameBridge.activity.splashView.setVisibility(4);
		GameBridge.activity.splashView.setEnabled(false);
	}
}
