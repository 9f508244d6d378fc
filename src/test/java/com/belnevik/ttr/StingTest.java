/*
 * Exercises the Sting activity that plays the intro movie: its letterboxing, what decides when it
 * ends, and how it follows the game's mute. playOn builds a Sting, swaps its surface holder for a
 * fake that records setFixedSize into fixedSize, and drives the surface callbacks by hand. The
 * last two tests cold-start the game first, to set its mute or to watch later launches stop asking
 * for the movie.
 */
package com.belnevik.ttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belnevik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The intro movie, and how the game and the movie share their preferences.
 */
public class StingTest extends GameTest
{
	/**
	 * Null until setFixedSize runs; JUnit makes a new instance per test, so every test starts with
	 * null.
	 */
	String fixedSize;

	/**
	 * A Sting on a surface of that size, whose holder tells the size it is fixed to.
	 */
	ActivityController<Sting> playOn(int width, int height)
	{
		ActivityController<Sting> controller = Robolectric.buildActivity(Sting.class).setup();
		Sting sting = controller.get();
		// Robolectric gives no real surface, so the callbacks below are called directly with this
		// fake holder.
		sting.holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public void setFixedSize(int fixedWidth, int fixedHeight)
			{
				fixedSize = fixedWidth + "x" + fixedHeight;
			}
		};
		sting.surfaceCreated(sting.holder);
		sting.surfaceChanged(sting.holder, 0, width, height);
		return controller;
	}

	@Test
	public void stingPlaysLetterboxedAndBackEndsItWithResultOk() throws Exception
	{
		playable(2000, R.raw.movie16_9);
		Sting sting = playOn(1280, 1024).get();
		// A 1280x1024 surface is taller than the movie, so the width is kept and the height is cut
		// to 721.
		assertEquals("1280x721", fixedSize);
		assertTrue(sting.videoPlayer.isPlaying());
		// Back ends the movie early and still returns RESULT_OK, not a cancel.
		sting.onBackPressed();
		assertTrue(waitUntil(2000, sting::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(sting).getResultCode());
	}

	@Test
	public void surfacesAsWideAsTheMovieOrWiderKeepTheirSize() throws Exception
	{
		playable(2000, R.raw.movie16_9);
		// Neither 1775x1000 nor 2400x1000 calls setFixedSize; fixedSize is shared, so the one null
		// check covers both.
		playOn(1775, 1000);
		playOn(2400, 1000);
		assertNull(fixedSize);
	}

	@Test
	public void pauseDelaysTheEndAndTheMovieEndsOnlyAtItsEndTime() throws Exception
	{
		playable(1000, R.raw.movie16_9);
		ActivityController<Sting> controller = playOn(1280, 720);
		Sting sting = controller.get();
		// endTime is read before the pause; a 300 ms pause must push it back by at least that
		// much.
		long end = sting.endTime;
		controller.pause();
		Thread.sleep(300);
		controller.resume();
		assertTrue(sting.endTime >= end + 300);

		// Pausing the video player alone does not end the sting early; it ends by time, once
		// elapsedMillis reaches endTime.
		sting.videoPlayer.pause();
		Thread.sleep(500);
		assertFalse(sting.isFinishing());
		assertTrue(waitUntil(2000, sting::isFinishing));
		assertTrue(sting.elapsedMillis() >= sting.endTime);
	}

	@Test
	public void stingStartedAfterTheGameMutedIsSilent() throws Exception
	{
		start();
		// A Sting created after Mux1(10) plays at 0, although playable's listener set every new
		// player to 1.0.
		jni.Mux1(10);
		playable(2000, R.raw.movie16_9);
		Sting sting = Robolectric.buildActivity(Sting.class).setup().get();
		assertEquals(0.0f, shadowOf(sting.videoPlayer).getLeftVolume(), 0);
	}

	@Test
	public void stingThatCannotPlayIsSkippedFromThenOn() throws Exception
	{
		// No playable() here, so the movie has no media to decode; the first start still asks for
		// it with code 10, and by the third start nothing is asked.
		start();
		assertEquals(10, Launch.asked.requestCode);
		start();
		start();
		assertNull(Launch.asked);
	}
}
