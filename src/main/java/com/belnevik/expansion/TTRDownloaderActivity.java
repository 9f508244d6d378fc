/*
 * Ends itself inside onCreate, so a caller's onActivityResult always sees a cancel and never a
 * file.
 */
package com.belnevik.expansion;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the expansion file downloader. The download's location comes from the store's
 * licence server, which is not here; as a licence server stand-in it always refuses, so the
 * activity returns RESULT_CANCELED at once and nothing is downloaded.
 */
public class TTRDownloaderActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The result must be set before finish for the caller to receive it.
		setResult(RESULT_CANCELED);
		finish();
	}
}
