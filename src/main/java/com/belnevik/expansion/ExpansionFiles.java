/*
 * Maps the expansion entries a variant declares to files under shared storage and checks that they
 * are in place. fileOf builds each path from the entry's kind, its version and the package name.
 * getFilePath returns the first entry that matches a type. areFilesDelivered requires every entry
 * to exist with its exact size.
 */
package com.belnevik.expansion;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where Android keeps a package's expansion files: <shared storage>/Android/obb/<package>/, each
 * named main.<version>.<package>.obb or patch.<version>.<package>.obb.
 */
public class ExpansionFiles
{
	final XapkFile[] entries;

	public ExpansionFiles(XapkFile[] entries)
	{
		this.entries = entries;
	}

	static File fileOf(XapkFile entry, String packageName)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		return new File(dir, (entry.isMain ? "main." : "patch.") + entry.version + "." + packageName + ".obb");
	}

	/**
	 * The path of the first entry of that type, or null when there is none.
	 */
	public String getFilePath(ExpansionFileType type, String packageName)
	{
		for (XapkFile entry : entries)
		{
			if (entry.isMain == (type == ExpansionFileType.kMain))
				return fileOf(entry, packageName).getAbsolutePath();
		}
		return null;
	}

	/**
	 * True when every entry's file is there with its expected size.
	 */
	public boolean areFilesDelivered(Context context)
	{
		for (XapkFile entry : entries)
		{
			File file = fileOf(entry, context.getPackageName());
			// A file of any other length, shorter or longer, counts as not delivered; an empty
			// entries array gives true.
			if (!file.isFile() || file.length() != entry.fileSize)
				return false;
		}
		return true;
	}
}
