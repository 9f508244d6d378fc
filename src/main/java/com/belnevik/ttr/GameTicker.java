/*
 * Runs the game's background loop. Each active pass polls the native bridge, reports display
 * rotation changes, rechecks the network, updates adsInterface and may post UI-thread tasks, then
 * sleeps 20 ms. While game.wasPaused is true, a pass only polls and then sleeps 5 s without
 * advancing ticks, so every tick-based schedule stands still during a pause.
 */
package com.belnevik.ttr;

/**
 * Background loop. A ticker keeps running only while its ticket equals TTR.tickerTicket.
 */
class GameTicker implements Runnable
{
	final TTR game;
	final int baseTickMs;
	final int idleSleepMs;
	final int minTicks;
	final int holdTicks;
	boolean holdRequested;
	int holdUntilTick;
	
	GameTicker(TTR game)
	{
		this.game = game;
		baseTickMs = 20;
		idleSleepMs = 5000;
		minTicks = 50;
		holdTicks = 150;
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

	public void cancelPrevious()
	{
		++TTR.tickerTicket;
	}
	
	public void requestHold()
	{
		holdRequested = true;
	}

	public void releaseHold()
	{
		holdRequested = false;
		holdUntilTick = 0;
	}
	
	@Override
	public void run()
	{
		// Taking a fresh ticket also ends any older loop, in the same way cancelPrevious does.
		int ticket = ++TTR.tickerTicket;
		// Ticks count active passes only. Network checks fall at ticks 250, 500 and so on, which
		// is roughly every 5 s at 20 ms per pass; the first ad slot is tick 4500.
		int ticks = 0, nextNetworkCheck = 250, nextAdTick = 4500;
		holdUntilTick = 0;
		
		boolean networkConnected = game.isNetworkConnected();
		game.nativeBridge.Online(networkConnected);
		
		sleepMs(200);
		
		while (ticket == TTR.tickerTicket)
		{
			if (game.wasPaused)
			{
				game.nativeBridge.Poll();
				sleepMs(idleSleepMs);
			}
			else
			{
				++ticks;

				game.onPlatformInit();

				game.nativeBridge.Poll();

				int newRotation = game.display.getRotation();
				if (newRotation != game.rotation)
				{
					game.rotation = newRotation;
					game.nativeBridge.sendRotationChange();
				}

				if (ticks >= nextNetworkCheck)
				{
					nextNetworkCheck += 250;
					boolean nowNetworkConnected = game.isNetworkConnected();
					if (nowNetworkConnected != networkConnected)
					{
						networkConnected = nowNetworkConnected;
						game.nativeBridge.Online(networkConnected);
					}
				}

				if (StoreChannel.isGooglePlayChannel())
				{
					if ((game.gameHelper != null) && (game.gameHelper.hasPendingWork())   // only Google Play
						&& (ticks >= nextAdTick)
							&& (networkConnected)   // no point if there is no network connection
								)
					{
						// The next ad slot moves forward only when a task is posted, so a slot
						// missed for lack of network or pending work fires at the first later tick
						// where all conditions hold.
						nextAdTick += 4500;
						game.runOnUiThread(new TickerAdTask(this));
					}
				}
				
				if (game.adsInterface != null)
				{
					game.adsInterface.update();
				}
				
				// A hold request becomes a deadline on this thread: a request seen at tick 1000
				// posts TickerStopTask at tick 1150. A deadline of 0 means no hold is active.
				if (holdRequested)
				{
					holdRequested = false;
					holdUntilTick = ticks + holdTicks;
				}
				
				if (holdUntilTick != 0)
				{
					if (ticks >= holdUntilTick)
					{
						holdUntilTick = 0;
						TTR.getInstance().runOnUiThread(new TickerStopTask(this));
					}
				}

				sleepMs(baseTickMs);
			}
		}
		game.log("Bye Ticker " + ticket + " vs " + TTR.tickerTicket);
	}
}
