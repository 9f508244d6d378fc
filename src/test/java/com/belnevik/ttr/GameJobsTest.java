/*
 * Drives the game end to end under Robolectric: each test cold-starts TTRPure through
 * GameTest.start, then calls the native bridge or Android callbacks as the engine or the system
 * would. Results are read from the engine calls that ShadowJNI records as text, from Android
 * shadows (toasts, dialogs, media players, started intents, volume), and from the events
 * FlurryAgent records. The game's own threads, such as the ticker, act on their own time, so
 * checks on them go through waitUntil, and ordered call lists drop Poll() entries first.
 */
package com.belnevik.ttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import com.belnevik.R;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test for each job of the game, through TTRPure as the device starts it.
 */
public class GameJobsTest extends GameTest
{
	@Test
	public void coldStartShowsTheStingThenStartsTheEngine() throws Exception
	{
		// The id is set before start so that Init receives its CRC, which is recomputed below with
		// CRC32 over the same bytes.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		start();
		assertEquals(10, Launch.asked.requestCode);
		assertEquals(Sting.class.getName(), Launch.asked.intent.getComponent().getClassName());
		CRC32 crc = new CRC32();
		crc.update("a1b2c3".getBytes());
		Point size = new Point();
		// Init's third and fourth arguments are the default display's size, so the expectation
		// reads them from that same display.
		game.get().getWindowManager().getDefaultDisplay().getSize(size);
		// Online(true) is filtered out and counted separately, so its presence once is pinned but
		// not its place among the other calls.
		assertEquals(Arrays.asList("Init(apk, " + crc.getValue() + ", " + size.x + ", " + size.y + ", 8, 0, true, -1, 0)",
				"SetLocale(0)", "MuxJCv(12)", "Twitter(false)", "MuxJCv(3)"),
				callsButPolls().stream().filter(c -> !c.equals("Online(true)")).collect(Collectors.toList()));
		assertEquals(1, count("Online(true)"));
		assertTrue(Analytics.enabled);
	}

	@Test
	public void anotherPackageFailsTheSanityCheck()
	{
		ReflectionHelpers.setStaticField(TTR.class, "stingShown", true);
		// Clearing the recorded calls leaves only this loop's, so the count at the end is one Init
		// per activity.
		ShadowJNI.calls.clear();
		for (StoreChannelType other : new StoreChannelType[] { StoreChannelType.kSamsung, StoreChannelType.kGooglePlay })
		{
			// Constructing a StoreChannel switches the channel the package is checked against; the
			// finally block puts kPure back for the later iterations and tests.
			new StoreChannel(other);
			try
			{
				TTRPure activity = Robolectric.buildActivity(TTRPure.class).create().get();
				assertEquals("Failed sanity check", ShadowToast.getTextOfLatestToast());
				assertTrue(activity.isFinishing());
			}
			finally
			{
				new StoreChannel(StoreChannelType.kPure);
			}
		}
		// Init reaches the engine even in activities that then fail the check and finish.
		assertEquals(2, calls().stream().filter(c -> c.startsWith("Init(apk, ")).count());
	}

	@Test
	public void backKeyResetsTheEngine() throws Exception
	{
		start();
		game.get().onBackPressed();
		assertTrue(engineGot("MuxJCv(0)"));
	}

	@Test
	public void focusLossFadesMusicOutAndFocusGainResumesIt() throws Exception
	{
		start();
		// The track must be registered as playable before PlayMusic, or the shadow player has no
		// media to prepare.
		playable(1500, R.raw.fe);
		jni.PlayMusic("fe", 0.8f, true);
		game.pause();
		// Pausing starts a fade rather than an immediate stop, so the test waits for resumePending
		// before it checks for a stopped player below the 0.8 it was given.
		assertTrue(waitUntil(1000, () -> jni.resumePending));
		assertFalse(jni.player.isPlaying());
		assertTrue(shadowOf(jni.player).getLeftVolume() < 0.8f);
		// Resuming restores the exact requested 0.8, not the faded volume.
		game.resume();
		assertTrue(jni.player.isPlaying());
		assertEquals(0.8f, shadowOf(jni.player).getLeftVolume(), 0);

		// After Mux1(10), which in GameRulesTest leaves fe at volume 0, pause and resume still
		// stop and restart the player.
		jni.Mux1(10);
		game.pause();
		assertFalse(jni.player.isPlaying());
		game.resume();
		assertTrue(jni.player.isPlaying());
	}

	@Test
	public void immersiveBarsComeBackAfterTheHold() throws Exception
	{
		start();
		View decor = game.get().getWindow().getDecorView();
		// Masking with HIDDEN checks both bars at once.
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

		// Clearing the flags and dispatching the change imitates the bars coming back; the engine
		// is told with MuxJCv(2), and the bars must be hidden again within six seconds.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertTrue(engineGot("MuxJCv(2)"));
		assertTrue(waitUntil(6000, () -> (decor.getSystemUiVisibility() & HIDDEN) == HIDDEN));

		// Mux1(4) shows the bars at once and Mux1(3) hides them again.
		jni.Mux1(4);
		assertEquals(0, decor.getSystemUiVisibility() & HIDDEN);
		jni.Mux1(3);
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
		// Regaining window focus re-hides bars that were cleared.
		decor.setSystemUiVisibility(0);
		game.get().onWindowFocusChanged(true);
		assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
	}

	@Test
	public void tickerPollsReportsChangesAndSlowsWhilePaused() throws Exception
	{
		start();
		// More than five polls within a second shows that the ticker runs before the changes
		// below.
		assertTrue(waitUntil(1000, () -> count("Poll()") > 5));
		// Both changes are made only in the shadows; the game then has one second to report the
		// rotation and eight seconds to report the network.
		shadowOf(game.get().display).setRotation(Surface.ROTATION_90);
		shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(waitUntil(1000, () -> engineGot("MuxJCv(4)")));
		assertTrue(waitUntil(8000, () -> engineGot("Online(false)")));

		// The thread is read before stopping, so the very thread that ran can be joined and
		// checked afterwards.
		Thread ticker = ReflectionHelpers.getField(game.get(), "loopThread");
		game.pause().stop();
		ticker.join(6000);
		assertFalse(ticker.isAlive());

		// After a restart and a pause the count is taken once 300 ms have passed; the next second
		// may add at most one poll, against more than five per second while running.
		game.restart();
		game.pause();
		Thread.sleep(300);
		long polls = count("Poll()");
		Thread.sleep(1000);
		assertTrue(count("Poll()") <= polls + 1);
	}

	@Test
	public void mux1CommandsReachTheActivityAndTheSystem() throws Exception
	{
		start();
		jni.Mux1(1);
		assertTrue(DeviceSettings.wasResumed);

		// Music plays so that Mux1(21)'s release of the player can be seen at the end.
		playable(1500, R.raw.credits);
		jni.PlayMusic("credits", 1.0f, false);
		AudioManager audio = (AudioManager) game.get().getSystemService(Context.AUDIO_SERVICE);
		// The volume is read back rather than assumed to be 5, and Mux1(16) and Mux1(18) must move
		// it exactly one step up and back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		jni.Mux1(16);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		jni.Mux1(18);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		jni.Mux1(20);
		assertNull(shown());
		assertEquals(PendingCommand.kNone, game.get().dialogState);

		// Mux1(21) logs CorruptState with no parameters, finishes the activity and releases the
		// music player.
		jni.Mux1(21);
		assertTrue(FlurryAgent.events.contains("CorruptState {}"));
		assertTrue(game.get().isFinishing());
		assertNull(jni.player);
	}

	@Test
	public void dialogsAnswerTheEngine() throws Exception
	{
		start();
		// The first argument picks the dialog; the second, a delay in ms as GameRulesTest shows,
		// is 0, so the dialog appears at once.
		jni.Dialog2(2, 0);
		assertEquals(game.get().getString(R.string.kStringGfxTestDialogue), message(shown()));
		// Positive answers MuxJCv(8); negative and cancel both answer MuxJCv(9), so they are
		// counted to tell the second answer from the first.
		click(shown(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(engineGot("MuxJCv(8)"));

		jni.Dialog2(2, 0);
		click(shown(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, count("MuxJCv(9)"));
		jni.Dialog2(2, 0);
		// cancel delivers its listener call through a message, so the main looper is idled before
		// the count.
		shown().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count("MuxJCv(9)"));

		// rewardCoins is static and sets the number that Dialog2(3, 0) writes into its message.
		JNI.rewardCoins = 50;
		jni.Dialog2(3, 0);
		assertEquals("You have been rewarded 50 coins!", message(shown()));
		click(shown(), DialogInterface.BUTTON_NEUTRAL);
		jni.Dialog2(0, 0);
		assertEquals(game.get().getString(R.string.kStringGfxInfoFail), message(shown()));
		click(shown(), DialogInterface.BUTTON_NEUTRAL);

		playable(1500, R.raw.fe);
		jni.PlayMusic("fe", 1.0f, true);
		// Mux1(2) opens a dialog whose positive button releases the music player and finishes the
		// activity.
		jni.Mux1(2);
		click(shown(), DialogInterface.BUTTON_POSITIVE);
		assertNull(jni.player);
		assertTrue(game.get().isFinishing());
		// There is no assertion here: the test passes only if a system UI change after finishing
		// does not throw.
		game.get().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
	}

	@Test
	public void toastTellsGraphicsWereInactivated() throws Exception
	{
		start();
		jni.Toast2(0);
		assertEquals(game.get().getString(R.string.kStringGfxInactivated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void musicPlaysByNameAtItsVolume() throws Exception
	{
		start();
		playable(1500, R.raw.pos1);
		jni.PlayMusic("pos1", 0.5f, true);
		// The player's source is the raw resource whose name matches the argument, built the way
		// raw() builds it.
		assertEquals(raw(R.raw.pos1), shadowOf(jni.player).getDataSource());
		assertTrue(jni.player.isPlaying());
		assertTrue(jni.player.isLooping());
		assertEquals(0.5f, shadowOf(jni.player).getLeftVolume(), 0);
		// The right channel is checked here and the left above, so both sides of the player's
		// volume are covered.
		jni.SetMusicVolume(0.25f);
		assertEquals(0.25f, shadowOf(jni.player).getRightVolume(), 0);
		jni.stopMusic();
		assertNull(jni.player);
		// An unknown name yields no player at all; stopMusic had already released the previous
		// one.
		jni.PlayMusic("nothing", 0.5f, true);
		assertNull(jni.player);
	}

	@Test
	public void localPreferencesAreReadBackOnTheNextStart() throws Exception
	{
		start();
		Analytics.enabled = true;
		jni.LocalPreference(0, 3);
		jni.LocalPreference(1, 1);
		jni.LocalPreference(2, 2);
		// Value 1 for preference 1 logs a GfxBench Fail event, the name that setGfxPerformance(1,
		// false) logs in SettingsRulesTest.
		assertTrue(FlurryAgent.events.stream().anyMatch(e -> e.startsWith("GfxBench {Fail=")));
		// The full teardown before the next cold start means the values come back from storage,
		// not from the live activity.
		game.pause().stop().destroy();
		start();
		// Against the cold start's ", 8, 0, true, -1, 0)", preference 0 became the sixth argument
		// (3), preference 2 the eighth (2) and preference 1 the ninth (1).
		assertTrue(calls().get(0).endsWith(", 8, 3, true, 2, 1)"));
	}

	@Test
	public void eventsGoToAnalytics() throws Exception
	{
		start();
		jni.LogEvent("RaceWon");
		// A pipe ends the name and a caret splits a parameter into key and value, so Race|car^red
		// becomes Race with car=red, and a plain name gets an empty map.
		jni.LogEvent("Race|car^red");
		assertTrue(FlurryAgent.events.contains("RaceWon {}"));
		assertTrue(FlurryAgent.events.contains("Race {car=red}"));
	}

	@Test
	public void tweetGoesToTheTwitterAppWithTheWebsite() throws Exception
	{
		start();
		// The trailing @#@# is replaced by the website address, and the text goes out as
		// ACTION_SEND to a single app's package.
		jni.Tweet("Race me! @#@#");
		Intent sent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals("Race me! http://www.games.example/#!home/mainPage", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void onlineResourcesOpenTheirPages() throws Exception
	{
		start();
		jni.OnlineResource(0);
		// Each OnlineResource index opens a fixed address as the intent's data; index 1's data is
		// just the kPure package name.
		assertEquals("fb://profile/100000000000000", shadowOf(game.get()).getNextStartedActivity().getDataString());
		jni.OnlineResource(1);
		assertEquals("com.belnevik.ttrm8", shadowOf(game.get()).getNextStartedActivity().getDataString());
		jni.OnlineResource(6);
		assertEquals("https://www.twitter.com/ExampleStudio", shadowOf(game.get()).getNextStartedActivity().getDataString());
		// getNextStartedActivity removes each intent it returns, so the null after indexes 2 to 5
		// shows that none of them started anything.
		for (int index = 2; index <= 5; ++index)
			jni.OnlineResource(index);
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void gamepadEventsReachTheEngine() throws Exception
	{
		start();
		// The Controller is a single instance that keeps the listener the game registered, so the
		// test calls that listener as the pad would.
		Controller pad = Controller.getInstance(game.get());
		ControllerListener listener = pad.getListener();
		// State 4 is set to 1 before the connect event; in GameRulesTest a value of 5 gets no
		// PadConnected.
		pad.setState(4, 1);
		listener.onStateEvent(new StateEvent(1));
		assertTrue(engineGot("PadConnected(true)"));
		// Press and release of key 96 carry different masks, 65 and then 1.
		listener.onKeyEvent(new KeyEvent(0, 96));
		listener.onKeyEvent(new KeyEvent(1, 96));
		listener.onKeyEvent(new KeyEvent(0, 21));
		assertTrue(engineGot("PadButton(65, true)"));
		assertTrue(engineGot("PadButton(1, false)"));
		assertTrue(engineGot("PadButton(16, true)"));
		// Axis 14 at 0.25 arrives as the stick's second coordinate with its sign flipped, and the
		// first stays 0.0.
		listener.onMotionEvent(new MotionEvent(Collections.singletonMap(14, 0.25f)));
		assertTrue(engineGot("PadStick(0.0, -0.25)"));
		listener.onStateEvent(new StateEvent(0));
		assertTrue(engineGot("PadConnected(false)"));
	}

	@Test
	public void allThreePadNamesMakeThePurchaseBridge() throws Exception
	{
		start();
		// Before the three fragments arrive, a purchase gets no Purchased(-2) answer.
		jni.Purchase(1);
		assertFalse(engineGot("Purchased(-2)"));
		// Only once fragments 0, 1 and 2 have all arrived is there a game helper, and the same
		// purchase is then answered.
		for (int pad = 0; pad < 3; ++pad)
			jni.Fragment(pad, ("pad" + pad).getBytes("UTF-8"));
		assertNotNull(game.get().getGameHelper());
		jni.Purchase(1);
		assertTrue(engineGot("Purchased(-2)"));
	}

	@Test
	public void cloudCallsDoNothingWithoutACloud() throws Exception
	{
		start();
		// Polls are left out because the ticker keeps adding them; equal lists afterwards show
		// that these calls added no engine call.
		List<String> calls = callsButPolls();
		jni.PostAchievement(1, 0, 0);
		jni.PostAchievement(2, 3, 5);
		jni.Signin(true);
		jni.UploadState(new byte[] { 1, 2 });
		assertFalse(game.get().isCloudReady());
		assertEquals(calls, callsButPolls());
	}
}
