package com.beltenor.android.apphype.util;

import android.util.Log;

/**
 * Static logging helpers under the "Apphype" tag; debug output is off until enableLogs is called.
 */
public class AppHypeLog {
	
	/** Boolean flag to log messages **/
	private static boolean enabled = false;
	
	/** Enable logs as boolean flag **/
	public static void enableLogs() { 
		// There is no way to turn logs off again once this is called.
		enabled = true;
	}
	
	/** Logs a debug message when logs are enabled **/
	public static void debug(Object obj) {
		// A null object is dropped silently rather than logged as "null".
		if ( !enabled) return;
		if (obj != null) debug(obj.toString());
	}
	
	/** Logs a debug message when logs are enabled **/
	public static void debug(String msg) {
		if ( !enabled) return;
		if (msg != null) Log.d("Apphype", msg);
	}
	
	/** Logs a warning regardless of the enabled flag **/
	public static void warn(String msg) {
		// Unlike debug, this ignores the enabled flag and passes msg to Log.w unchecked.
		Log.w("Apphype", msg);
	}
	
	/**
	 * Alias for debug(Object), so it is subject to the same enabled flag.
	 */
	public static void log(Object obj) {
		debug(obj);
	}
	
	public static void log(String msg) {
		debug(msg);
	}

	/** Logs a page console message with its source and line, when logs are enabled **/
	public static void log(String title, String msg, int lineNumber, String sourceId) {
		debug(title + ": " + msg + " (" + sourceId + ":" + lineNumber + ")");
	}
}
