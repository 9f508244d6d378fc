/*
 * GameTicker posts this to the UI thread; it calls the game helper's onPause.
 */
package com.belnevik.ttr;

class TickerAdTask implements Runnable
{
	final GameTicker ticker;
	
	TickerAdTask(GameTicker ticker)
	{
		this.ticker = ticker;
	}

	@Override
	public void run()
	{
		ticker.game.gameHelper.onPause();
	}
}
