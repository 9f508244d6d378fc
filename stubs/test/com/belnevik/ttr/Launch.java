/*
 * Stand-in for the device that starts the game: it starts TTRPure as the home screen would,
 * starts the activity TTRPure asks for and hands its result back, brings TTRPure to the front,
 * then pauses, stops and destroys it. What the engine stand-in prints shows the start.
 */
package com.belnevik.ttr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/**
	 * What the last start asked for, or null.
	 */
	static ShadowActivity.IntentForResult asked;

	/**
	 * A cold start of the game's process on a touchscreen device, up to the game's first resume.
	 * A new process has shown no sting, read no gamepad config and loaded a fresh engine.
	 */
	static ActivityController<TTRPure> coldStart() throws Exception
	{
		ReflectionHelpers.setStaticField(TTR.class, "stingShown", false);
		DeviceSettings.gamepadConfig = 0;
		ShadowJNI.calls.clear();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		ActivityController<TTRPure> game = Robolectric.buildActivity(TTRPure.class).setup();
		// Robolectric records startActivityForResult without launching anything, so the block
		// below builds that activity and hands its result back by hand.
		asked = shadowOf(game.get()).getNextStartedActivityForResult();
		if (asked != null)
		{
			shadowOf(game.get()).getNextStartedActivity();
			game.pause().stop();
			Class<? extends Activity> type = Class.forName(asked.intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> other = Robolectric.buildActivity(type, asked.intent).setup();
			ShadowActivity shadowOther = shadowOf(other.get());
			shadowOf(game.get()).receiveResult(asked.intent, shadowOther.getResultCode(), shadowOther.getResultIntent());
			other.pause().stop().destroy();
			game.restart().resume();
		}
		return game;
	}

	@Test
	public void start() throws Exception
	{
		coldStart().pause().stop().destroy();
	}
}
