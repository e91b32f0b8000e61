/*
 * Holds strings for the device description that Utils.extraParams builds. Most are map keys, while
 * Android, Google, Amazon, Phone and Tablet are values, and AppPref names the SharedPreferences
 * file that holds the launch counts.
 */
package com.beltenor.android.apphype.util;

public enum DeviceParams {
	OS("os"), OsVersion("osVersion"), DeviceId("deviceId"), 
	Model("deviceModel"), Type("deviceType"), 
	Carrier("carrier"), Country("country"), CONNECTION_TYPE("connectionType"), 
	PORTRAIT("portrait"), LANDSCAPE("landscape"), Orientation("orientation"), 
	FreeBytes("freeBytes"), 
	Width("deviceWidth"), Height("deviceHeight"), AppPackage("appPackage"),
	AppPref("apphype"),DirVideo("AppHypeVideo"),Platform("platform"),Amazon("amazon"),
	DirImage("AppHypeImage"),Google("google"),Phone("phone"),Tablet("tablet"),
	Lat("lat"),Long("lng"),Android("android"),Density("density");

	private String value;
	private DeviceParams(String value){
		this.value=value;
	}
	
	public String getValue(){
		return value;
	}

}
