package com.example.servicejar;

import android.util.Log;

// Stand-in for the statistics server, which is not rebuilt here: each event is written to the log.
public class StatLogger {

	/**
	 * Logged as event=value under the tag StatLogger.
	 */
	public static void log(String event, String value) {
		Log.i("StatLogger", event + "=" + value);
	}
}
