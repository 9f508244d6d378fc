/*
 * Runs on the UI thread when a GameTicker hold expires; it calls goImmersive.
 */
package com.belnevik.ttr;

class TickerStopTask implements Runnable
{
	final GameTicker ticker;
	
	TickerStopTask(GameTicker ticker)
	{
		this.ticker = ticker;
	}

	@Override
	public void run()
	{
		TTR.getInstance().goImmersive();
	}
}
