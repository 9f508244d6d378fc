/*
 * Pins the exact values behind the game's jobs, on the same cold start as GameJobsTest. The pad
 * tests read only the calls added after a recorded index, and the music tests walk every track
 * name. The dialog and bar tests use waitUntil both ways: to wait for something, and, when it
 * returns false, to show that something did not happen in time.
 */
package com.belnevik.ttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belnevik.R;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.StateEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules under the game's jobs: the pad's masks, the claimed request codes, the music, the
 * ticker's hold and the dialogs.
 */
public class GameRulesTest extends GameTest
{
	@Test
	public void padMasksKeepProKeysForTheProAndReleaseOnlySomeKeys() throws Exception
	{
		start();
		Controller pad = Controller.getInstance(game.get());
		ControllerListener listener = pad.getListener();
		// The size before the pad's events lets subList take only the calls they add.
		int before = callsButPolls().size();
		// With state 4 at 5 the connect event reports nothing; with 0 it connects.
		pad.setState(4, 5);
		listener.onStateEvent(new StateEvent(1));
		assertFalse(engineGot("PadConnected(true)"));
		pad.setState(4, 0);
		listener.onStateEvent(new StateEvent(1));
		// Seven presses and then seven releases give five button presses and a single release, so
		// the list fixes both which keys report and with what mask.
		int[] keys = { 21, 22, 99, 100, 102, 105, 108 };
		for (int key : keys)
			listener.onKeyEvent(new KeyEvent(0, key));
		for (int key : keys)
			listener.onKeyEvent(new KeyEvent(1, key));
		List<String> calls = callsButPolls();
		// The connect itself first sends releases for 16 and 32, then PadConnected(true).
		assertEquals(Arrays.asList("PadButton(16, false)", "PadButton(32, false)", "PadConnected(true)", "PadButton(130, true)",
				"PadButton(640, true)", "PadButton(4, true)", "PadButton(8, true)", "PadButton(256, true)", "PadButton(2, false)"),
				calls.subList(before, calls.size()));
	}

	@Test
	public void theBridgeClaimsRequestCodes10001To10005() throws Exception
	{
		start();
		// Request codes 10001 to 10005 are claimed; 10000 and 10006, just outside, are not, and
		// null data is accepted.
		ActivityBridge bridge = new ActivityBridge(game.get());
		assertFalse(bridge.onActivityResult(10000, 0, null));
		assertTrue(bridge.onActivityResult(10001, 0, null));
		assertTrue(bridge.onActivityResult(10005, 0, null));
		assertFalse(bridge.onActivityResult(10006, 0, null));
	}

	@Test
	public void eachNamePlaysItsTrackAndMutedOnlyTheFrontEndSilently() throws Exception
	{
		start();
		// Names 01 to 04 map to x01 to x04, since an Android resource name cannot start with a
		// digit.
		List<String> names = Arrays.asList("champlose", "champwin", "credits", "fe", "pos1", "pos2", "pos3", "unlockcar",
				"01", "02", "03", "04");
		int[] tracks = { R.raw.champlose, R.raw.champwin, R.raw.credits, R.raw.fe, R.raw.pos1, R.raw.pos2, R.raw.pos3,
				R.raw.unlockcar, R.raw.x01, R.raw.x02, R.raw.x03, R.raw.x04 };
		playable(1500, tracks);
		// The player's source follows the latest call, so it is checked right after each call.
		for (int i = 0; i < tracks.length; ++i)
		{
			jni.PlayMusic(names.get(i), 0.5f, false);
			assertEquals(raw(tracks[i]), shadowOf(jni.player).getDataSource());
		}
		// After Mux1(10) only fe gets a player; every other name leaves jni.player null, dropping
		// the previous player too.
		jni.Mux1(10);
		for (String name : names)
		{
			jni.PlayMusic(name, 0.6f, true);
			assertEquals(name.equals("fe"), jni.player != null);
		}
		// The loop ended on 04, which left no player, so fe is played again: its volume is 0 in
		// this state and the asked 0.6 after Mux1(11).
		jni.PlayMusic("fe", 0.6f, true);
		assertEquals(0.0f, shadowOf(jni.player).getLeftVolume(), 0);
		jni.Mux1(11);
		assertEquals(0.6f, shadowOf(jni.player).getLeftVolume(), 0);
	}

	@Test
	public void mutedFocusLossOwesAResumeUnlessTheGamePausedTheMusic() throws Exception
	{
		start();
		playable(1500, R.raw.fe);
		jni.PlayMusic("fe", 0.6f, true);
		// In the Mux1(10) state, losing focus pauses the player and regaining focus resumes it.
		jni.Mux1(10);
		jni.pauseOnFocusLoss();
		assertFalse(jni.player.isPlaying());
		jni.resumeOnFocusGain();
		assertTrue(jni.player.isPlaying());

		// After Mux1(13), regaining focus no longer resumes; Mux1(15) does, and Mux1(12) releases
		// the player.
		jni.Mux1(13);
		jni.pauseOnFocusLoss();
		jni.resumeOnFocusGain();
		assertFalse(jni.player.isPlaying());
		jni.Mux1(15);
		assertTrue(jni.player.isPlaying());
		jni.Mux1(12);
		assertNull(jni.player);
	}

	@Test
	public void barsShownAgainOnTheGamesRequestEndTheHold() throws Exception
	{
		start();
		View decor = game.get().getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		// A false result means the bars stayed shown for the whole 4.5 s after Mux1(4).
		jni.Mux1(4);
		assertFalse(waitUntil(4500, () -> (decor.getSystemUiVisibility() & HIDDEN) != 0));
	}

	@Test
	public void oneDialogAtATimeAndDelayedOnesComeLater() throws Exception
	{
		start();
		jni.Dialog2(0, 0);
		AlertDialog first = shown();
		// While the first dialog shows, Dialog2(1, 0) and Mux1(2) are dropped, not queued: the
		// same dialog stays, and closing it leaves none.
		jni.Dialog2(1, 0);
		jni.Mux1(2);
		assertSame(first, shown());
		click(first, DialogInterface.BUTTON_NEUTRAL);
		assertNull(shown());

		// Dialog2(1, 300) waits 300 ms; Dialog2(0, 0) asked in that time shows nothing, and the
		// dialog that comes is the pass one, so the later request was dropped.
		jni.Dialog2(1, 300);
		jni.Dialog2(0, 0);
		assertNull(shown());
		assertTrue(waitUntil(2000, () -> shown() != null));
		assertEquals(game.get().getString(R.string.kStringGfxInfoPass), message(shown()));
	}
}
