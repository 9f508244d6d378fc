/*
 * Callbacks that ActivityBridge forwards: lifecycle events, a pending-work query, activity results
 * and purchase results.
 */
package com.belnevik.ttr;

import android.content.Intent;

public interface ActivityHandler
{
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public boolean hasPendingWork();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onPurchased(int resultCode);
}
