/*
 * Stand-in for the Flurry analytics agent, whose served versions lack init(Context, String).
 * It keeps the events it is given, for tests to read, and prints each as "Flurry <event> <params>".
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent
{
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static int getAgentVersion()
	{
		return 0;
	}

	public static String getReleaseVersion()
	{
		return "stand-in";
	}

	public static void init(Context context, String key)
	{
	}

	public static void logEvent(String event)
	{
		logEvent(event, Collections.<String, String>emptyMap());
	}

	/**
	 * Only records and prints; the real agent queues the event for Flurry's servers.
	 */
	public static void logEvent(String event, Map<String, String> params)
	{
		String line = event + " " + params;
		events.add(line);
		System.out.println("Flurry " + line);
	}
}
