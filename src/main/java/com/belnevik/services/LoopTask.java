/*
 * Scores, codes and raw data go out through submitScore, submitCode and sendData. onStart is the
 * only call given the Activity, and onActivityResult hands on the results that the game activity
 * receives.
 */
package com.belnevik.services;

import android.app.Activity;
import android.content.Intent;

/**
 * The cloud interface a variant supplies through createCloudInterface.
 */
public interface LoopTask
{
	public void onStart(Activity activity);
	public void onResume();
	public void onPause();
	public void onStop();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void submitScore(int score, int tops, int chance);
	public void submitCode(int code);
	public void sendData(byte[] data);
	public void refresh();
	public void reconnect();
	public void activate();
	public void deactivate();
	public boolean isBusy();
}
