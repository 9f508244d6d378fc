/*
 * Only handleBackPressed returns a value; every other call is a one-way notice to the
 * implementation.
 */
package com.belnevik.services;

/**
 * The ads interface a variant supplies through createAdsInterface. TTR forwards lifecycle calls
 * and GameTicker calls update on every tick.
 */
public interface AdsInterface
{
	/**
	 * Returns true when the back key was consumed.
	 */
	public boolean handleBackPressed();
	public void onStart();
	public void onStop();
	public void onDestroy();
	public void show();
	public void hide();
	public void update();
}
