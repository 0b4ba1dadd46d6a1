// Stand-in for Google Play's billing helper purchase (see IabHelper).
package com.android.vending.billing;

public class Purchase
{
	private final String orderId;
	private final String productId;
	private final String receipt;
	private final String purchaseState;

	/**
	 * Takes the fields directly, while the real Purchase parses them from the purchase JSON.
	 */
	public Purchase(String orderId, String productId, String receipt, String purchaseState)
	{
		this.orderId = orderId;
		this.productId = productId;
		this.receipt = receipt;
		this.purchaseState = purchaseState;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getReceipt()
	{
		return receipt;
	}

	public String getPurchaseState()
	{
		return purchaseState;
	}
}
