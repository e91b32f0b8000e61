/*
 * Stores, from AIR, the maximum launch count for ads; AppHype.restrictAd ignores counts of zero or
 * below, and errors are only logged.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AppHypeLog;

public class RestrictAdfunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int count = args[0].getAsInt();
			AppHype.restrictAd(count);
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		return null;
	}
}
