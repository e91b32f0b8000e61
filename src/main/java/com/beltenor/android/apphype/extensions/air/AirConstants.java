package com.beltenor.android.apphype.extensions.air;

/**
 * Names shared with the AIR side. The first group keys the native functions that
 * AppHypeExtensionContext registers, and the event names are the codes that AppHypeAirListener
 * dispatches as status events.
 */
public class AirConstants {

	static final String Intialize = "intialize";
	static final String EnableLogs = "enableLogs";
	static final String RestrictAd = "restrictAd";
	static final String LoadAd = "loadAd";
	static final String ShowAd = "showAd";
	static final String CloseAd = "closeAd";
	static final String IsAvailable = "isAvailable";
	
	static final String EventAvailable= "onAdAvilable";
	static final String EventHide= "onHide";
	static final String EventShow= "onShow";
	
	static final String EventIntegrationError= "onIntegrationError";
	static final String EventLoadFailed= "onLoadFailed";  
	static final String EventShowFailed= "onShowFailed";
}
