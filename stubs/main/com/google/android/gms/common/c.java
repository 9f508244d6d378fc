/*
 * Stand-in for Play services' availability check, under the name the code calls: 0 when the
 * package com.google.android.gms is installed, else 1.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class c
{
	public static int a(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return 0;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 1;
		}
	}
}
