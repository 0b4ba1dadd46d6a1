/*
 * Runs through the bridge's handler to take the splash view off the activity's layout, then hides
 * and disables it.
 */
package com.sysaria.android;

import android.view.View;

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
		GameBridge.activity.splashView.setVisibility(View.INVISIBLE);
		GameBridge.activity.splashView.setEnabled(false);
	}
}
