package com.belnevik.ttr;

/**
 * Waits 500 ms, then polls every 5 ms and calls goToGame once on abort, on a player error, or at
 * the end of playback.
 */
class PlaybackWatcher implements Runnable
{
	final Sting player;
	
	PlaybackWatcher(Sting player)
	{
		this.player = player;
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
		// Bumping launchCount makes a running watcher's ticket stale, so it exits without calling
		// goToGame.
		++Sting.launchCount;
	}
	
	@Override
	public void run()
	{
		int sleepMs = 500;
		int finalSleepMs = 5;
		// The ticket is read without incrementing, so only cancelWatch or a null videoPlayer stops
		// the loop early.
		int ticket = Sting.launchCount;
		sleepMs(sleepMs);
		while ((ticket == Sting.launchCount) && (player.videoPlayer != null))
		{
			sleepMs(finalSleepMs);
			if (player.playbackState == PlaybackState.Abort)
			{
				player.log("aborted");
				player.playbackState = PlaybackState.Finished;
				player.goToGame();
				break;
			}
			else
			{
				boolean ok = true;
				try
				{
					ok = player.videoPlayer.isPlaying();
				}
				catch (Exception e)
				{
					// Video player is invalid
					player.playbackState = PlaybackState.Finished;
					player.goToGame();
					break;
				}
				if (ok)
					continue;
				// Not playing: only treat it as the end once the expected end time is reached
				if ((player.playbackState == PlaybackState.Started) && (player.elapsedMillis() >= player.endTime))
				{
					player.log("It's over @ " + player.elapsedMillis() + "  vs " + player.endTime);
					player.playbackState = PlaybackState.Finished;
					player.goToGame();
					break;
				}
				if ((player.playbackState == PlaybackState.Started))
				{
					player.log("bogus over @ " + player.elapsedMillis());
					// Sleep again and then go around
				}
				else if (player.playbackState == PlaybackState.Paused)
				{
					player.log("paused, not playing @ " + player.elapsedMillis());
					// Sleep again and then go around
				}
			}
		}
		player.log("bye");
	}
}
