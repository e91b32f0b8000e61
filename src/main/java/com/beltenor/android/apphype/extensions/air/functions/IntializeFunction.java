/*
 * Starts the SDK from AIR with the API key and secret key passed as the first two string
 * arguments, then routes SDK events to an AIR listener.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.extensions.air.AppHypeAirListener;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AppHypeLog;

public class IntializeFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			AppHypeLog.log("Intializing AppHype");
			String apiKey = args[0].getAsString();
			String secretKey = args[1].getAsString();

			AppHype.intialize(context.getActivity(), apiKey, secretKey);
			// The listener is registered after intialize, so integration errors raised during that
			// call reach only a listener set earlier.
			AppHype.setAppHypeListener(new AppHypeAirListener());
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		return null;
	}
}
