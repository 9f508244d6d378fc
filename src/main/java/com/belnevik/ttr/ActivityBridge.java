/*
 * Forwards activity lifecycle events, activity results and purchase results to the ActivityHandler
 * that TTR.createIapManager returns during construction. Every forward first checks that the
 * handler is not null.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.Intent;

public class ActivityBridge
{
	ActivityHandler handler;
	
	public ActivityBridge(Context context)
	{
		logMessage("Create");
		
		handler = TTR.getInstance().createIapManager();
	}
	
	void logMessage(String message)
	{
	}

	public void onResume()
	{
		logMessage("resume");
		if (handler != null)
			handler.onResume();
	}
	
	public void onPause()
	{
		if (handler != null)
			handler.onPause();
	}
	
	public void onStop()
	{
		if (handler != null)
			handler.onStop();
	}
	
	public void onDestroy()
	{
		logMessage("destroy");

		if (handler != null)
			handler.onDestroy();
	}
	
	public boolean hasPendingWork()
	{
		return (handler != null) ? handler.hasPendingWork() : false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request codes 10001 through 10005 are claimed. They go to the handler if there is
		// one, and the method returns true even without a handler; any other code returns false.
		if ((requestCode >= 10001) && (requestCode <= 10005))
		{
			if (handler != null)
				handler.onActivityResult(requestCode, resultCode, data);
			return true;
		}
		else
			return false;
	}

	public void onPurchased(int resultCode)
	{
		// With no handler, the native bridge is sent Purchased(-2) in place of the result code.
		if (handler != null)
			handler.onPurchased(resultCode);
		else
			TTR.getInstance().getNativeBridge().Purchased(-2);
	}
}
