/*
 * Forwards game events to FlurryAgent, but only after startSession received a non-null key,
 * because the static enabled flag gates logEvent and stopSession. logEvent sends a plain string as
 * it is, and splits a string that contains "|" into an event name and parameters.
 */
package com.belnevik.ttr;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

	static boolean enabled;

	public static void startSession(Context context, String key) {
		logDebug("start " + key);
		enabled = key != null;
		if ( enabled ) {
			logDebug("Agent: " + FlurryAgent.getAgentVersion() + ", Rel:" + FlurryAgent.getReleaseVersion());
			FlurryAgent.init(context, key);
		}
	}

	public static void stopSession(Context context) {
		if ( enabled ) {
			logDebug("stop analytics");
		}
		else
			logDebug("ignoring stop");
	}

	public static void logEvent(String string) {
		logDebug("logEvent '" + string + "'");
		if ( enabled ) {
			if ( string.contains("|") ) {
				Map<String, String> eventMap = new HashMap<String,String>();
				String eventName = "";
				// Example: "Open|level^3" logs "Open" with {level=3}; the last part without "^"
				// becomes the name, and if there is none the name stays empty.
				String[] events = string.split("[|]");
				for ( String e : events ) {
					if ( e.contains("^") ) {
						try {
							String[] ee = e.split("[\\^]");
							// A part like "a^" splits into one piece, so ee[1] throws and that
							// part is dropped.
							eventMap.put(ee[0], ee[1]);
						}
						catch ( Exception e2 ) {
							logDebug( e2.getLocalizedMessage() );
						}
					}
					else
						eventName = e;
				}
				FlurryAgent.logEvent( eventName, eventMap );
				logDebug("ok 2 - " + eventName + ": " + eventMap.toString() );
			}
			else {
				FlurryAgent.logEvent(string);
				logDebug("ok 1 - " + string );
			}
		}
		else
			logDebug("ignoring request");
	}

	private static void logDebug(String string) {
	}

}
