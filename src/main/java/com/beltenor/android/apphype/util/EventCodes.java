/*
 * Event names read through getEvent; AdRequest maps to an empty string.
 */
package com.beltenor.android.apphype.util;

public enum EventCodes {
	
	Install("install"), Click("click"),  Impression("impression"),AdRequest("");
	
	private String value;
	private EventCodes(String value){
		this.value=value;
	}
	
	public String getEvent(){
		return value;
	}

}
