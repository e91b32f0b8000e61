/*
 * Passes the first ActionScript argument, as an int, to AppHype.restrictAd and returns null, so
 * nothing reaches the caller; errors are only logged.
 */
package com.beltenor.android.apphype.extensions.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AppHypeLog;

public class SetMaxLaunchfunction implements FREFunction
{
	@Override
	public FREObject call(final FREContext freContext, final FREObject[] params)
	{
		try
		{
			// An empty params array or a non-integer argument throws here, skipping restrictAd.
			int maxLaunch = params[0].getAsInt();
			AppHype.restrictAd(maxLaunch);
		}
		catch(Throwable e)
		{
			AppHypeLog.log(e.getMessage());
		}
		
		return null;
	}
}
