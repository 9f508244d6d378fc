/*
 * Keeps device and graphics settings in static fields shared across the process. The gamepad
 * config, graphics performance and graphics setting are stored as ints under "cc", "gp" and "gs"
 * in the SharedPreferences store passed to initPreferences. readDeviceModel must run before
 * initPreferences, which compares deviceModel against a model list whenever the loaded performance
 * is 0. Until initPreferences supplies a store, the save helpers skip writing, so the setters
 * change only memory. The Android id is kept together with its CRC32.
 */
package com.belnevik.ttr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.zip.CRC32;

public class DeviceSettings
{
	public static String packageName;
	public static boolean immersiveAllowed;
	public static boolean wasResumed;
	public static boolean playServicesAvailable;
	/**
	 * CRC32 of the Android id's bytes, or 0 when the id is null; only setAndroidId sets it.
	 */
	private static long androidIdCrc;
	public static int gamepadConfig;
	public static int gfxPerformance;
	/**
	 * After initPreferences this is -1 when "gs" was never stored.
	 */
	public static int gfxSetting;
	private static String androidId;
	private static String padNameOne;
	private static String padNameTwo;
	private static String padNameThree;
	private static SharedPreferences preferences;
	private static String deviceModel;
	
	static void logMessage(String message)
	{
	}
	
	static boolean isLoggingEnabled()
	{
		return true;
	}
	
	public static String getAndroidId()
	{
		return androidId;
	}
	
	/**
	 * id.getBytes() uses the platform default charset, so the CRC is taken over that encoding of
	 * the id.
	 */
	public static void setAndroidId(String id)
	{
		androidId = id;
		if (id == null)
		{
			androidIdCrc = 0;
		}
		else
		{
			CRC32 crc32 = new CRC32();
			crc32.update(id.getBytes());
			
			androidIdCrc = crc32.getValue();
			
			logMessage("Android id '" + id + "', " + androidIdCrc);
		}
	}
	
	public static long getAndroidIdCrc()
	{
		return androidIdCrc;
	}

	public static int getGamepadConfig()
	{
		logMessage("(c) m_gamepadConfig - " + gamepadConfig);
		return gamepadConfig;
	}
	
	public static int getGfxPerformance()
	{
		logMessage("(c) m_gfxp - " + gfxPerformance);
		return gfxPerformance;
	}
	
	public static int getGfxSetting()
	{
		logMessage("(c) m_gfxs - " + gfxSetting);
		return gfxSetting;
	}

	/**
	 * The preference is written before the field. savePrefInt swallows its own failures, so the
	 * field still takes the new value when the write fails.
	 */
	public static void setGfxSetting(int setting)
	{
		logMessage("set gfx setting to " + setting);
		try
		{
			savePrefInt(preferences, "gs", setting);
			gfxSetting = setting;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Unless silent is true, logs an analytics event; performance 2 on model M gives
	 * "GfxBench|Pass^M". Any exception, including one from Analytics, is swallowed after the field
	 * has already been set.
	 */
	public static void setGfxPerformance(int performance, boolean silent)
	{
		logMessage("set gfx performance to " + performance);
		try
		{
			savePrefInt(preferences, "gp", performance);
			gfxPerformance = performance;
			if (!silent)
			{
				String gfxBench;
				switch (performance)
				{
					case 0:
						gfxBench = "Reset";
						break;
					case 1:
						gfxBench = "Fail";
						break;
					case 2:
						gfxBench = "Pass";
						break;
					default:
						gfxBench = "Unknown";
						break;
				}
				Analytics.logEvent("GfxBench|" + gfxBench + "^" + deviceModel);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Writes only "cc". The in-memory gamepadConfig keeps its old value until initPreferences
	 * reads the preference back.
	 */
	public static void setGamepadConfig(int config)
	{
		logMessage("set gamepad config to " + config);
		try
		{
			savePrefInt(preferences, "cc", config);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Player ids 0 to 2 each fill one name slot, and other ids change nothing. Once all three
	 * slots are non-null, every call with conditionalFudge true runs TTR.createGameHelper.
	 */
	static void setPadName(int playerId, String name, boolean conditionalFudge)
	{
		if (playerId == 0)
		{
			DeviceSettings.padNameOne = name;
		}
		else if (playerId == 1)
		{
			DeviceSettings.padNameTwo = name;
		}
		else if (playerId == 2)
		{
			DeviceSettings.padNameThree = name;
		}
		
		if (conditionalFudge && (DeviceSettings.padNameOne != null) && (DeviceSettings.padNameTwo != null) && (DeviceSettings.padNameThree != null))
		{
			TTR.getInstance().createGameHelper();
		}
	}
	
	public static void readDeviceModel(Context context)
	{
		try
		{
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method get = systemPropertiesClass.getMethod("get", String.class);

			// SystemProperties is reached through reflection. Because get is static, the receiver
			// passed to invoke is ignored, and any failure on the way leaves deviceModel as
			// "unknown".
			deviceModel = (String)get.invoke(systemPropertiesClass, "ro.product.model");
		}
		catch (Exception e)
		{
			deviceModel = "unknown";
		}
		logMessage("model is '" + deviceModel + "'");
	}
	
	/**
	 * Returns fallback when the key is absent, when getInt throws because the stored value is not
	 * an int, or when preferences is null.
	 */
	private static int loadPrefInt(String pref, int fallback)
	{
		int value = fallback;
		try
		{
			if (preferences.contains(pref))
			{
				value = preferences.getInt(pref, value);
				DeviceSettings.logMessage("(a) - " + value);
			}
		}
		catch (Exception e)
		{
		}
		return value;
	}
	
	public static void initPreferences(SharedPreferences preferences)
	{
		DeviceSettings.logMessage("initNonPlayerStatePreferences");

		DeviceSettings.preferences = preferences;
		int value;
		try
		{
			// If "cc" is absent, gamepadConfig keeps whatever value it already had instead of
			// being reset.
			if (preferences.contains("cc"))
			{
				value = preferences.getInt("cc", 0);
				DeviceSettings.logMessage("(a) m_gamepadConfig - " + value);
				DeviceSettings.gamepadConfig = value;
			}
		}
		catch (Exception e)
		{
		}
		logMessage("(b) m_gamepadConfig - " + DeviceSettings.gamepadConfig);

		DeviceSettings.gfxPerformance = loadPrefInt("gp", 0);
		logMessage("(b) gfxp - " + DeviceSettings.gfxPerformance);

		DeviceSettings.gfxSetting = loadPrefInt("gs", -1);
		logMessage("(b) gfxs - " + DeviceSettings.gfxSetting);
		
		// Listed models get the higher graphics setting and a passed benchmark without running it
		if ((gfxPerformance == 0) && (deviceModel.contentEquals("Nexus 6") || deviceModel.contentEquals("Nexus Player") || deviceModel.contentEquals("K011") || deviceModel.contentEquals("SM-N900") || deviceModel.contentEquals("GT-I9500") || deviceModel.contentEquals("GT-N7100")
							|| deviceModel.contentEquals("ASUS_T00F") || deviceModel.contentEquals("SCH-I605") || deviceModel.contentEquals("Venue 8 3830") || deviceModel.contentEquals("ZP780") || deviceModel.contentEquals("V812 Core4")
							|| deviceModel.contentEquals("SHV-E250L") || deviceModel.contentEquals("Xperia C Z3") || deviceModel.contentEquals("K00E") || deviceModel.contentEquals("M355") || deviceModel.contentEquals("M353") || deviceModel.contentEquals("A1-830")
				))
		{
				// The performance is saved silently, so no analytics event fires. Because "gp" is
				// now stored as 2, later launches skip this model check.
				setGfxSetting(2);
				setGfxPerformance(2, true);
				logMessage("Alex fixed it for you");
		}
	}
	
	/**
	 * A null store or any exception means the value is quietly not saved; apply() commits the
	 * change asynchronously.
	 */
	public static void savePrefBool(SharedPreferences preferences, String pref, boolean val)
	{
		if (preferences != null)
		{
			try
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(pref, val);
				editor.apply();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Follows the same rules as savePrefBool, for int values.
	 */
	public static void savePrefInt(SharedPreferences preferences, String pref, int val)
	{
		if (preferences != null)
		{
			try
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(pref, val);
				editor.apply();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Immersive mode needs API level 19 (KITKAT) or later and the touchscreen feature; if either
	 * is missing, immersiveAllowed is false.
	 */
	public static void checkImmersiveSupport()
	{
		immersiveAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		logMessage("immersive allowed - " + DeviceSettings.immersiveAllowed);

		if (immersiveAllowed)
		{
			logMessage("yes, immersive allowed");
			boolean touchscreen = TTR.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
			if (!touchscreen)
			{
				logMessage("no, immersive not allowed");
				immersiveAllowed = false;
			}
			else
			{
				logMessage("yes, immersive IS allowed");
			}
		}
	}
}
