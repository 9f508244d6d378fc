/*
 * Fixed English texts kept as compile-time constants rather than Android resources.
 */
package com.belnevik.resources;

/**
 * Texts of the quit dialog: its question and its two buttons.
 */
public class Strings
{
	public static final String quitdialogq = "Do you want to quit the game?";
	public static final String quitdialogy = "Quit";
	public static final String quitdialogn = "Keep playing";
}
