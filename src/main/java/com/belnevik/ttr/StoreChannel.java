/*
 * Holds the active store channel in a static field that every constructor call overwrites, so all
 * static queries answer for the most recently constructed StoreChannel. Before any construction
 * the field is null: the boolean checks then return false, while getChannelCode and getChannelName
 * need a constructed instance because they dereference the field.
 */
package com.belnevik.ttr;

import android.os.Build;

public class StoreChannel
{
	static StoreChannelType channel;

	public StoreChannel(StoreChannelType channel)
	{
		StoreChannel.channel = channel;
	}
	
	public static final boolean isGooglePlayChannel()
	{
		// Both Google Play variants count, the standard and the GE channel.
		return channel == StoreChannelType.kGooglePlay || channel == StoreChannelType.kGooglePlayGE;
	}
	
	/**
	 * Each channel accepts exactly one package name. kSamsung and kCafeBazaar share
	 * "com.belnevik.ttrs", and kNone accepts none.
	 */
	public static final boolean isChannelPackage(String packageName)
	{
		return (channel == StoreChannelType.kGooglePlay && packageName.contentEquals("com.belnevik.ttr"))
			|| (channel == StoreChannelType.kGooglePlayGE && packageName.contentEquals("com.belnevik.ttge"))
			|| (channel == StoreChannelType.kSamsung && packageName.contentEquals("com.belnevik.ttrs"))
			|| (channel == StoreChannelType.kAmazonPaid && packageName.contentEquals("com.belnevik.ttra"))
			|| (channel == StoreChannelType.kAmazonFree && packageName.contentEquals("com.belnevik.ttaf"))
			|| (channel == StoreChannelType.kCafeBazaar && packageName.contentEquals("com.belnevik.ttrs"))
			|| (channel == StoreChannelType.kAmazonRocky && packageName.contentEquals("com.belnevik.ttra.ppm"))
			|| (channel == StoreChannelType.kPure && packageName.contentEquals("com.belnevik.ttrm8"));
	}
	
	public static final boolean isCafeBazaarChannel()
	{
		return channel == StoreChannelType.kCafeBazaar;
	}
	
	public static final int getChannelCode()
	{
		return channel.getCode();
	}
	
	public static final String getChannelName()
	{
		return channel.toString();
	}

	/**
	 * Compares Build.MANUFACTURER exactly and case-sensitively, whatever the channel is.
	 */
	public static boolean isAmazonDevice()
	{
		boolean result;
		try
		{
			result = Build.MANUFACTURER.contentEquals("Amazon");
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}
}
