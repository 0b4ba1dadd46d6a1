// Stand-in for Google Play's billing helper result (see IabHelper).
package com.android.vending.billing;

public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public String getMessage()
	{
		// Returned unchanged, while the real result appends the response description.
		return message;
	}

	public boolean isSuccess()
	{
		return response == 0;
	}
}
