/*
 * Fields read by ExpansionFiles for file names and the size check.
 */
package com.belnevik.expansion;

/**
 * One expansion file a variant expects: main or patch, its version and its size in bytes.
 */
public class XapkFile
{
	public boolean isMain;
	public int version;
	public long fileSize;
}
