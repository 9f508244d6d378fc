package com.belnevik.ttr;

/**
 * Waits 500 ms, then polls every 5 ms and calls goToGame once on abort, on a player error, or at
 * the end of playback.
 */
class PlaybackWatcher implements Runnable
{
	final Sting sting;
	
	PlaybackWatcher(Sting sting)
	{
		this.sting = sting;
	}

	private void sleepMs(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public void cancelWatch()
	{
		// Bumping watchTicket makes a running watcher's ticket stale, so it exits without calling
		// goToGame.
		++Sting.watchTicket;
	}
	
	@Override
	public void run()
	{
		int sleepMs = 500;
		int finalSleepMs = 5;
		// The ticket is read without incrementing, so only cancelWatch or a null videoPlayer stops
		// the loop early.
		int ticket = Sting.watchTicket;
		sleepMs(sleepMs);
		while ((ticket == Sting.watchTicket) && (sting.videoPlayer != null))
		{
			sleepMs(finalSleepMs);
			if (sting.playbackState == PlaybackState.Abort)
			{
				sting.log("aborted");
				sting.playbackState = PlaybackState.Finished;
				sting.goToGame();
				break;
			}
			else
			{
				boolean playing = true;
				try
				{
					playing = sting.videoPlayer.isPlaying();
				}
				catch (Exception e)
				{
					// Video player is invalid
					sting.playbackState = PlaybackState.Finished;
					sting.goToGame();
					break;
				}
				if (playing)
					continue;
				// Not playing: only treat it as the end once the expected end time is reached
				if ((sting.playbackState == PlaybackState.Started) && (sting.elapsedMillis() >= sting.endTime))
				{
					sting.log("It's over @ " + sting.elapsedMillis() + "  vs " + sting.endTime);
					sting.playbackState = PlaybackState.Finished;
					sting.goToGame();
					break;
				}
				if ((sting.playbackState == PlaybackState.Started))
				{
					sting.log("bogus over @ " + sting.elapsedMillis());
					// Sleep again and then go around
				}
				else if (sting.playbackState == PlaybackState.Paused)
				{
					sting.log("paused, not playing @ " + sting.elapsedMillis());
					// Sleep again and then go around
				}
			}
		}
		sting.log("bye");
	}
}
