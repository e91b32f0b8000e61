/*
 * Asks the SDK to prefetch an ad for the integer ad code passed from AIR; the outcome arrives
 * later through the registered listener, not through the return value.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;

public class LoadAdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			int adCode = args[0].getAsInt();
			AppHype.preLoadAd(AdCode.getByCode(adCode));
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		return null;
	}
}
