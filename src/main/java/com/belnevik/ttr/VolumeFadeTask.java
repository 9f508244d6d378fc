/*
 * Fades the owner's player from owner.volume toward silence over 40 steps of 5 ms, then pauses it.
 */
package com.belnevik.ttr;

class VolumeFadeTask implements Runnable
{
	final JNI owner;
	
	VolumeFadeTask(JNI owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Bumping fadeTicket makes a running fade's ticket stale, so its loop exits at the next
	 * check.
	 */
	public void cancelFade()
	{
		++JNI.fadeTicket;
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

	@Override
	public void run()
	{
		// Taking a fresh ticket also cancels any fade that is already running.
		int ticket = ++JNI.fadeTicket;
		int sleepMs = 5, totalSteps = 40;
		int step = 0;
		while (ticket == JNI.fadeTicket)
		{
			sleepMs(sleepMs);
			++step;
			if (step != totalSteps)
			{
				// At step 10 the volume is owner.volume × (1 − 50/200), which is 0.75 ×
				// owner.volume. Step 40 never sets a volume; it pauses the player instead.
				float volume = owner.volume * (1.0f - (float)(step * sleepMs) / (totalSteps * sleepMs));
				try
				{
					owner.player.setVolume(volume, volume);
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					owner.player.pause();
				}
				catch (Exception e)
				{
					// If pause throws, the player is released instead.
					owner.releasePlayer();
				}
				if (!owner.paused)
				{
					owner.resumePending = true;
				}
				break;
			}
		}
		
	}
}
