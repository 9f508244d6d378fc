/*
 * With kMain the only value, ExpansionFiles.getFilePath can find only main entries.
 */
package com.belnevik.expansion;

public enum ExpansionFileType
{
	kMain,
}
