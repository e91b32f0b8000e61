/*
 * Native context handed to AIR. It exposes the SDK operations as callable functions keyed by
 * AirConstants names, and its dispose clears the static reference that AppHypeExtension and
 * AppHypeAirListener read.
 */
package com.beltenor.android.apphype.extensions.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.beltenor.android.apphype.extensions.air.functions.AdAvailableFunction;
import com.beltenor.android.apphype.extensions.air.functions.CloseAdFunction;
import com.beltenor.android.apphype.extensions.air.functions.EnableLogFunction;
import com.beltenor.android.apphype.extensions.air.functions.IntializeFunction;
import com.beltenor.android.apphype.extensions.air.functions.LoadAdFunction;
import com.beltenor.android.apphype.extensions.air.functions.RestrictAdfunction;
import com.beltenor.android.apphype.extensions.air.functions.ShowAdFunction;
import com.beltenor.android.apphype.util.AppHypeLog;

import java.util.HashMap;
import java.util.Map;

public class AppHypeExtensionContext extends FREContext{

	
	public AppHypeExtensionContext(){
		AppHypeLog.log("AppHypeExtensionContext");
	}
	@Override
	public void dispose() {
		// Clearing the static field stops the listener from dispatching and lets
		// AppHypeExtension.createContext build a new context.
		AppHypeExtension.context = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Builds a new map of new function objects on every call. The keys must match the names
		// the AIR side calls, e.g. "loadAd" runs LoadAdFunction.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put(AirConstants.Intialize, new IntializeFunction());  
		functionMap.put(AirConstants.EnableLogs, new EnableLogFunction());
		functionMap.put(AirConstants.RestrictAd, new RestrictAdfunction());
		functionMap.put(AirConstants.LoadAd, new LoadAdFunction());
		functionMap.put(AirConstants.ShowAd, new ShowAdFunction());
		functionMap.put(AirConstants.CloseAd, new CloseAdFunction());
		functionMap.put(AirConstants.IsAvailable, new AdAvailableFunction());

		return functionMap;
	}

}
