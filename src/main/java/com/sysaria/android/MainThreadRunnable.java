/*
 * When run, sends the engine a runOnMainThread event with an empty parameter, through the surface
 * view of the static GameBridge.activity.
 */
package com.sysaria.android;

class MainThreadRunnable implements Runnable
{
	final GameBridge bridge;

	MainThreadRunnable(GameBridge bridge)
	{
		this.bridge = bridge;
	}

	@Override
	public void run()
	{
		GameBridge.activity.surfaceView.forwardEvent("runOnMainThread", "");
	}
}
