/*
 * Stand-in for the native engine, libTTR, which this repository does not hold. It takes JNI's
 * native methods, keeps each call it gets, for tests to read, and prints it as one line,
 * "TTR <Method>(<args>)".
 */
package com.belnevik.ttr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNI.class)
public class ShadowJNI
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Every shadowed native only calls this and returns, so no engine code runs and nothing is
	 * handed back to Java.
	 */
	static void record(String method, Object... args)
	{
		StringBuilder line = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; ++i)
			line.append(i == 0 ? "" : ", ").append(args[i]);
		String call = line.append(')').toString();
		calls.add(call);
		System.out.println("TTR " + call);
	}

	@Implementation
	public void PadButton(int button, boolean on)
	{
		record("PadButton", button, on);
	}

	@Implementation
	public void PadStick(float horiz, float vert)
	{
		record("PadStick", horiz, vert);
	}

	@Implementation
	public void PadConnected(boolean connected)
	{
		record("PadConnected", connected);
	}

	@Implementation
	public void Poll()
	{
		record("Poll");
	}

	@Implementation
	public void Purchased(int item)
	{
		record("Purchased", item);
	}

	@Implementation
	public void AchievementState(long state)
	{
		record("AchievementState", state);
	}

	@Implementation
	public void Twitter(boolean success)
	{
		record("Twitter", success);
	}

	@Implementation
	public void Online(boolean online)
	{
		record("Online", online);
	}

	@Implementation
	public void Init(String path, long androidId, int width, int height, int channel, int gamepadConfig,
			boolean touchScreen, int gfxSetting, int testResult)
	{
		record("Init", path, androidId, width, height, channel, gamepadConfig, touchScreen, gfxSetting, testResult);
	}

	@Implementation
	public void SetLocale(int locale)
	{
		record("SetLocale", locale);
	}

	@Implementation
	public void MuxJCv(int mux)
	{
		record("MuxJCv", mux);
	}
}
