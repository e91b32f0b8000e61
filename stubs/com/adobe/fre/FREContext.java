/* Stand-in for the Adobe AIR runtime's FREContext, which only the AIR runtime ships: the runtime gives the context its activity and prints each status event dispatched. */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("AIR status event: " + code + " " + level);
	}
}
