/*
 * Shares text through an ACTION_SEND intent restricted to the Twitter app package, and checks
 * whether that package is installed.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TwitterShare
{
	static void shareText(String text)
	{
		// Every "@#@#" marker is replaced with the website URL before the text is sent.
		text = text.replace("@#@#", TTR.getInstance().getWebsiteUrl());
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage("com.twitter.android");
			intent.setType("text/*");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			
			// If no activity handles the intent, startActivity throws, and the failure is only
			// logged.
			TTR.getInstance().startActivity(intent);
		}
		catch (Exception e)
		{
			Log.i("TTR", e.getLocalizedMessage());
		}
	}

	static boolean isTwitterInstalled(Context context)
	{
		return PackageChecker.isPackageInstalled(context, "com.twitter.android");
	}
}
