/*
 * Base of the game tests: start() cold-starts TTRPure and takes its JNI bridge, and the helpers
 * read the engine calls that ShadowJNI records as strings such as "Poll()" or "MuxJCv(8)". The
 * game runs a ticker thread and posts work to the main looper. So the helpers copy the call list
 * before reading it, and waitUntil idles the main looper while it polls a condition. endThreads
 * runs after every test so that no game thread outlives it.
 */
package com.belnevik.ttr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: the game started as the device starts it, the engine's calls, the device
 * decoder's part for raw media, and waiting for what the game's threads do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	/**
	 * Both flags must be set for the bars to count as hidden; tests compare visibility & HIDDEN
	 * with HIDDEN, or with 0 when both are shown.
	 */
	static final int HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	/**
	 * Set by start(), and null in tests that never call it.
	 */
	ActivityController<TTRPure> game;
	JNI jni;

	void start() throws Exception
	{
		game = Launch.coldStart();
		jni = game.get().nativeBridge;
	}

	/**
	 * Ends the ticker and the movie's watchers, which run on threads of their own.
	 */
	@After
	public void endThreads()
	{
		// getInstance is null when no game was created, as in tests without start().
		if (TTR.getInstance() != null)
			TTR.getInstance().stopTicker();
		++Sting.watchTicket;
	}

	static boolean engineGot(String call)
	{
		// Reads the live list; each entry is the call's name followed by its arguments in
		// parentheses.
		return ShadowJNI.calls.contains(call);
	}

	static AlertDialog shown()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed or cancelled dialog counts as none, so shown() is null after a button closes
		// it.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Clicks the button and runs what the click posts.
	 */
	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Without the idle, handlers the click posts, such as the engine's answer, would not have
		// run when the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A copy of the engine's calls, which the ticker's thread adds to.
	 */
	static List<String> calls()
	{
		return new ArrayList<String>(ShadowJNI.calls);
	}

	/**
	 * The engine's calls but the ticker's polls, once the ticker runs.
	 */
	static List<String> callsButPolls() throws InterruptedException
	{
		// The wait lets the ticker begin so its polls can be removed; its result is ignored, so
		// with no poll after a second the list is returned anyway.
		waitUntil(1000, () -> engineGot("Poll()"));
		List<String> calls = calls();
		calls.removeIf("Poll()"::equals);
		return calls;
	}

	static long count(String call)
	{
		// Counts on a copy, so polls the ticker adds meanwhile do not disturb the stream.
		return calls().stream().filter(call::equals).count();
	}

	static DataSource raw(int id)
	{
		// The android.resource URI by package and id, the form the tests compare each player's
		// getDataSource with.
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id));
	}

	/**
	 * The device can decode these raw resources, each lasting durationMs; its players start at
	 * full volume.
	 */
	static void playable(int durationMs, int... ids)
	{
		// The create listener is global and replaced on each call; it sets every new player to
		// 1.0, so volume checks see the game's own setting.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1.0f, 1.0f));
		for (int id : ids)
			ShadowMediaPlayer.addMediaInfo(raw(id), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/**
	 * Runs the main looper until the condition holds, at most for ms.
	 */
	static boolean waitUntil(long ms, BooleanSupplier condition) throws InterruptedException
	{
		// With ms 1000 the loop runs about fifty 20 ms rounds, each idling the main looper so work
		// posted there runs; a condition that is already true returns at once.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
