/*
 * Immutable SKU and price pair, one per product the store returns; toString joins them as
 * sku:price, so gems at $0.99 prints gems:$0.99.
 */
package com.sysaria.android.billing;

public class SkuItem
{
	private final String sku;
	private final String price;

	public SkuItem(String sku, String price)
	{
		this.sku = sku;
		this.price = price;
	}

	public String getSku()
	{
		return sku;
	}

	@Override
	public String toString()
	{
		return sku + ":" + price;
	}
}
