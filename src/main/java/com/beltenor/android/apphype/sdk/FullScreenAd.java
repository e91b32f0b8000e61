/*
 * Builds a full-screen ad from the response JSON: the base class takes the response first, then
 * height, width and overlay color are read, and cleanup does nothing.
 */
package com.beltenor.android.apphype.sdk;

import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;

import org.json.JSONException;
import org.json.JSONObject;

class FullScreenAd extends ApphypeAd
{
	private int height;
	private int width;
	private Integer backgroundOverlay;
	
	public FullScreenAd(JSONObject responseAdJson) throws JSONException, Exception{
		
		super( responseAdJson);
		// A missing height or width becomes 0.
		height = responseAdJson.optInt(DeviceParams.Height.getValue());
		width = responseAdJson.optInt(DeviceParams.Width.getValue());
		
		// -1 marks an overlay color absent from the response.
		backgroundOverlay = responseAdJson.optInt(Constants.Background.getValue(), -1);
	}
	
	@Override
	void cleanup() throws Exception {
		
	}
	 int getWidth() {
			return width;
	}
	 int getHeight() {
			return height;
	}
	
	// Returns 0 when the response had no overlay color
	Integer getBackgroundOverlayColor(){
		
		if(backgroundOverlay.intValue() == -1){
			return 0;
		}
		return backgroundOverlay;
	}

}
