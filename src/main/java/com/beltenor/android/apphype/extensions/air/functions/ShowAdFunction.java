/*
 * Shows an ad from AIR for the integer ad code passed first, using the extension context's
 * activity as the one that launches the ad screen.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;

public class ShowAdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int adCode = args[0].getAsInt();
			AppHype.showAd(context.getActivity(), AdCode.getByCode(adCode));
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		return null;
	}
}
