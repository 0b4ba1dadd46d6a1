/*
 * Dialog click handler that records result 0 on its owning dialog, whichever button index is
 * reported.
 */
package com.sysaria.android;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener
{
	final TrinitiDialog owner;

	PositiveButtonListener(TrinitiDialog dialog)
	{
		this.owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		this.owner.setResult(0);
	}
}
