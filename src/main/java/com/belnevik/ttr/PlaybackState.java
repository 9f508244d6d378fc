/*
 * Playback stages; PlaybackWatcher moves Abort and Started to Finished.
 */
package com.belnevik.ttr;

enum PlaybackState
{
	NotStarted,
	Started,
	Paused,
	Finished,
	Abort,
}
