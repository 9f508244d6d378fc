/*
 * Command values, with kNone standing for no command.
 */
package com.belnevik.ttr;

enum PendingCommand
{
	kNone,
	kQuit,
	kAmazonFudge,
	kRunGfxTest,
}
