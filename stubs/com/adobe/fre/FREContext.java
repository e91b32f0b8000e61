/*
 * Stand-in for the Adobe AIR runtime's FREContext, which only the AIR runtime ships: the runtime
 * gives the context its activity, and prints and keeps each status event dispatched to it.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class FREContext {
	private Activity activity;
	/** Each status event dispatched, as "code level". */
	public final BlockingQueue<String> dispatched = new LinkedBlockingQueue<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The runtime's part: the activity that the AIR app runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * AIR delivers this to ActionScript as a StatusEvent; this stub does not.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("AIR status event: " + code + " " + level);
		dispatched.add(code + " " + level);
	}
}
