/*
 * Store channel identifiers, with codes 0 to 8 following declaration order.
 */
package com.belnevik.ttr;

public enum StoreChannelType
{
	kNone(0),
	kGooglePlay(1),
	kSamsung(2),
	kAmazonPaid(3),
	kGooglePlayGE(4),
	kAmazonFree(5),
	kCafeBazaar(6),
	kAmazonRocky(7),
	kPure(8);

	private int code;

	private StoreChannelType(int code)
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return code;
	}
}
