/*
 * Reports whether a package with exactly the given name is installed by scanning the whole
 * installed-package list.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageChecker
{
	static boolean isPackageInstalled(Context context, String packageId)
	{
		PackageManager packageManager = context.getPackageManager();
		// GET_PROVIDERS adds provider data to each entry, but only packageName is compared.
		List<PackageInfo> applicationsList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
		for (PackageInfo packageInfo : applicationsList)
		{
			if (packageId.contentEquals(packageInfo.packageName))
				return true;
		}
		return false;
	}
}
