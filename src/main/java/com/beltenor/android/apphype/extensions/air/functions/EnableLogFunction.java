/*
 * Lets AIR switch on the SDK's debug logging; errors are logged and swallowed, and the call always
 * returns null to ActionScript.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AppHypeLog;

public class EnableLogFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			AppHype.enableLogs();
		} catch (Throwable th) {
			AppHypeLog.log(th.getMessage());
		}
		return null;
	}

}
