/*
 * Forwards each SDK ad callback to the AIR runtime as an asynchronous status event. Ad lifecycle
 * callbacks send the ad code as a decimal string, and failure callbacks send the exception
 * message.
 */
package com.beltenor.android.apphype.extensions.air;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;

public class AppHypeAirListener implements AppHype.AppHypeListener{

	@Override
	public void onShow(AdCode  adCode) {
		dispatchEvent(AirConstants.EventShow, adCode.getCode()+"");
		
	}

	@Override
	public void onHide(AdCode adCode) {
		dispatchEvent(AirConstants.EventHide, adCode.getCode()+"");
		
	}
	
	@Override
	public void onFailedToShow(AppHypeException e) {
		dispatchEvent(AirConstants.EventShowFailed, e.getMessage());
		
	}

	@Override
	public void onAdAvailable(AdCode adCode) {
		dispatchEvent(AirConstants.EventAvailable, adCode.getCode()+"");
		
	}

	@Override
	public void onFailedToLoad(AppHypeException e) {
		dispatchEvent(AirConstants.EventLoadFailed, e.getMessage());
	}

	@Override
	public void onIntegrationError(AppHypeException e) {
		dispatchEvent(AirConstants.EventIntegrationError, e.getMessage());		
	}

	
	/**
	 * Reads the static context on each call, so events are silently dropped while no extension
	 * context exists or after it has been disposed.
	 */
	public void dispatchEvent(String eventName, String message){
		if(AppHypeExtension.context != null){
			AppHypeExtension.context.dispatchStatusEventAsync(eventName, message);
		}
	}
	
	
	
}
