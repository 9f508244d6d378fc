/*
 * Checks DeviceSettings, Analytics, StoreChannel and LocaleResolver directly, without starting the
 * game. Each test gets the "settings" preferences and an empty event list with analytics on, so
 * events compare exactly. onModel sets the device model before DeviceSettings reads its
 * preferences. Tests that change process-wide state, the store channel or the default locale,
 * restore it in a finally block.
 */
package com.belnevik.ttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The rules under the settings, analytics, store channels and languages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest
{
	SharedPreferences prefs;

	@Before
	public void newDevice()
	{
		// Robolectric gives every test a fresh application, so these preferences start empty; mode
		// 0 is MODE_PRIVATE.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		FlurryAgent.events.clear();
		// With this on, logged events are recorded; after startSession with null they are not.
		Analytics.enabled = true;
	}

	void onModel(String model)
	{
		// The model is read before initPreferences because the defaults depend on it, as Nexus 6
		// shows against Pixel 9.
		ShadowSystemProperties.override("ro.product.model", model);
		DeviceSettings.readDeviceModel(RuntimeEnvironment.getApplication());
		DeviceSettings.initPreferences(prefs);
	}

	@Test
	public void androidIdGivesItsUnsignedCrcAndNoIdGivesZero()
	{
		// 2850798446 is above Integer.MAX_VALUE (2147483647), so the CRC stays unsigned in a long;
		// a null id gives 0.
		DeviceSettings.setAndroidId("a1b2c3");
		assertEquals(2850798446L, DeviceSettings.getAndroidIdCrc());
		DeviceSettings.setAndroidId(null);
		assertEquals(0, DeviceSettings.getAndroidIdCrc());
	}

	@Test
	public void storedSettingsAreReadBackAndMissingOnesGetDefaults()
	{
		onModel("Pixel 9");
		assertEquals(-1, DeviceSettings.getGfxSetting());
		assertEquals(0, DeviceSettings.getGfxPerformance());
		// setGamepadConfig stores the value, but getGamepadConfig returns the old one until
		// initPreferences reads the preferences again.
		int config = DeviceSettings.getGamepadConfig();
		DeviceSettings.setGamepadConfig(config + 2);
		assertEquals(config, DeviceSettings.getGamepadConfig());
		// With true, setGfxPerformance logs nothing, unlike false in the GfxBench test;
		// setGfxSetting logs nothing either.
		DeviceSettings.setGfxPerformance(1, true);
		DeviceSettings.setGfxSetting(3);
		assertTrue(FlurryAgent.events.isEmpty());

		DeviceSettings.initPreferences(prefs);
		assertEquals(config + 2, DeviceSettings.getGamepadConfig());
		assertEquals(1, DeviceSettings.getGfxPerformance());
		assertEquals(3, DeviceSettings.getGfxSetting());
	}

	@Test
	public void listedModelsGetTheHigherSettingsOnceAndSilently()
	{
		// Nexus 6 gets 2 for both settings, stored in the preferences (key gp is checked) without
		// any event.
		onModel("Nexus 6");
		assertEquals(2, DeviceSettings.getGfxSetting());
		assertEquals(2, DeviceSettings.getGfxPerformance());
		assertEquals(2, prefs.getInt("gp", 0));
		assertTrue(FlurryAgent.events.isEmpty());

		// Once a value is stored, the model's default is not applied again: 1 survives the next
		// initPreferences.
		DeviceSettings.setGfxSetting(1);
		DeviceSettings.initPreferences(prefs);
		assertEquals(1, DeviceSettings.getGfxSetting());
	}

	@Test
	public void gfxBenchEventsNameTheResultAndTheModel()
	{
		onModel("M1");
		// Results 0, 1 and 2 are named Reset, Fail and Pass, 7 is Unknown, and each event's value
		// is the model.
		for (int result : new int[] { 0, 1, 2, 7 })
			DeviceSettings.setGfxPerformance(result, false);
		assertEquals(Arrays.asList("GfxBench {Reset=M1}", "GfxBench {Fail=M1}", "GfxBench {Pass=M1}", "GfxBench {Unknown=M1}"),
				FlurryAgent.events);
	}

	@Test
	public void eventPartsBecomeParametersAndTheOtherPartTheName()
	{
		// bad^ has an empty value and is left out, so Lap keeps time and pos; in a^1|b^2 the first
		// part is a pair too, so the name is empty.
		Analytics.logEvent("Lap|time^61|bad^|pos^2");
		Analytics.logEvent("a^1|b^2");
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", "61");
		params.put("pos", "2");
		// The Lap text is built from a HashMap so its key order follows that map's toString.
		assertEquals(Arrays.asList("Lap " + params, " {a=1, b=2}"), FlurryAgent.events);

		// After startSession with a null second argument, logged events are no longer recorded.
		Analytics.startSession(RuntimeEnvironment.getApplication(), null);
		Analytics.logEvent("Ignored");
		assertEquals(2, FlurryAgent.events.size());
	}

	@Test
	public void eachChannelHasItsPackageAndCode()
	{
		// Indexed by ordinal; ordinal 0 has no package, and ordinals 2 and 6 share one.
		String[] packages = { null, "com.belnevik.ttr", "com.belnevik.ttrs", "com.belnevik.ttra", "com.belnevik.ttge",
				"com.belnevik.ttaf", "com.belnevik.ttrs", "com.belnevik.ttra.ppm", "com.belnevik.ttrm8" };
		int[] codes = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		try
		{
			for (StoreChannelType type : StoreChannelType.values())
			{
				new StoreChannel(type);
				int i = type.ordinal();
				assertEquals(codes[i], StoreChannel.getChannelCode());
				// For ordinal 0 both sides are false, so only channels with a package test
				// isChannelPackage.
				assertEquals(packages[i] != null, packages[i] != null && StoreChannel.isChannelPackage(packages[i]));
				// Only kPure accepts com.belnevik.ttrm8, while every channel accepts its own
				// package.
				assertEquals(type == StoreChannelType.kPure, StoreChannel.isChannelPackage("com.belnevik.ttrm8"));
				// Only ordinals 1 and 4 are Google Play channels.
				assertEquals(i == 1 || i == 4, StoreChannel.isGooglePlayChannel());
			}
		}
		finally
		{
			// The channel is static, so kPure is put back for the other tests.
			new StoreChannel(StoreChannelType.kPure);
		}
	}

	@Test
	public void languagesMapToTheirIndexWhateverTheRegion()
	{
		Locale before = Locale.getDefault();
		try
		{
			// Only the language counts: English, French, Italian, German, Spanish and Portuguese
			// give 0 to 5 whatever the region, and Japanese falls back to 0.
			Locale[] locales = { Locale.UK, Locale.CANADA_FRENCH, Locale.ITALY, new Locale("de", "AT"), new Locale("es", "MX"),
					new Locale("pt", "BR"), Locale.JAPAN };
			int[] indexes = { 0, 1, 2, 3, 4, 5, 0 };
			for (int i = 0; i < locales.length; ++i)
			{
				Locale.setDefault(locales[i]);
				assertEquals(indexes[i], new LocaleResolver().getLocaleIndex());
			}
		}
		finally
		{
			// The default locale is JVM-wide, so it is restored.
			Locale.setDefault(before);
		}
	}
}
