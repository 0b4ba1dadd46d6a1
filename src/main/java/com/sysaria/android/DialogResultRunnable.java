/*
 * Runs on the UI thread to show a dialog, then stores its result as text in the bridge's
 * dialogResult.
 */
package com.sysaria.android;

class DialogResultRunnable implements Runnable
{
	final GameBridge bridge;
	private final TrinitiDialog dialog;

	DialogResultRunnable(GameBridge bridge, TrinitiDialog dialog)
	{
		this.bridge = bridge;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		this.dialog.showDialog();
		this.bridge.dialogResult = String.valueOf(this.dialog.getResult());
	}
}
