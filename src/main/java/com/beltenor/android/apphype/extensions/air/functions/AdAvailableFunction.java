/*
 * Answers an AIR call with whether an ad is ready for the integer ad code passed first.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;

public class AdAvailableFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int adCode = args[0].getAsInt();
			boolean isAvailable = AppHype.isAvailable(AdCode.getByCode(adCode));
			return FREObject.newObject(isAvailable);
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		// This is reached on any Throwable, such as a missing argument, so the caller gets null
		// instead of false.
		return null;
	}
}
