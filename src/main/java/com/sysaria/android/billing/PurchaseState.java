/*
 * Immutable billing response code and message, built for every purchase result; only the code has
 * a getter, and it is what the bridge turns into a purchase status.
 */
package com.sysaria.android.billing;

public class PurchaseState
{
	private final int state;
	private final String message;

	public PurchaseState(int state, String message)
	{
		this.state = state;
		this.message = message;
	}

	public int getState()
	{
		return state;
	}
}
