/*
 * Shows a two-button alert and records the answer: each button listener receives this dialog and
 * reports through setResult. setResult keeps the number and copies it as a string into the
 * bridge's dialogResult. The tests read 0 after the first button and 1 after the second.
 */
package com.sysaria.android;

import android.app.AlertDialog;

class TrinitiDialog
{
	private final Triniti2DActivity activity;
	private final String title;
	private final String message;
	private final String button1;
	private final String button2;
	/**
	 * -1 until a button is pressed; the tests read -1 both when the dialog opens and before the
	 * click.
	 */
	private int result = -1;

	TrinitiDialog(Triniti2DActivity activity, String title, String message, String button1, String button2)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.button1 = button1;
		this.button2 = button2;
	}

	void showDialog()
	{
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button1, new PositiveButtonListener(this))
			.setNegativeButton(button2, new NegativeButtonListener(this))
			.show();
	}

	int getResult()
	{
		return result;
	}

	void setResult(int result)
	{
		this.result = result;
		activity.bridge.dialogResult = Integer.toString(result);
	}
}
