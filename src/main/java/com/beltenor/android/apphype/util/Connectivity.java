/*
 * Reports network state from the active NetworkInfo. isConnected gives a yes or no answer,
 * treating a null context or no active network as offline. connectionType names the link as "wifi"
 * or as a mobile subtype label.
 */
package com.beltenor.android.apphype.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
	private static final String Wifi = "wifi";

	/**
	 * Declaration order is the lookup index for mobile subtype numbers, so each constant must keep
	 * its position: subtype 13 selects Lte, and there are 16 entries in all.
	 */
	private static enum ConnectionType {
		Unknown("unKnown"),
		Gprs("gprs"), 
		Edge("edge"), 
		Umts("umts"), 
		Cdma("cdma"), 
		Evdo("evdo"), 
		Endo("endo"), 
		Rtt("rtt"), 
		Hsdpa("hsdpa"), 
		Hsupa("hsupa"), 
		Hspa("hspa"), 
		Iden("iden"), 
		Evdob("evdob"), 
		Lte("lte"), 
		Ehrpd("ehrpd"), 
		Hspap("hspap");
		
		private String type;
		
		private ConnectionType(String type){
			this.type=type;
		}
		
		public String getValue(){
			return type;
		}
	}

	public static boolean isConnected(Context mContext) {
		boolean isConnected = false;
		if (mContext == null) {
			return isConnected;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			isConnected = true;
		}
		return isConnected;
	}

	public static String connectionType(Context mContext) {
		String netType = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return netType;
		}
		
		int type = activeNetInfo.getType();
		int subType = activeNetInfo.getSubtype();
		if (type == ConnectivityManager.TYPE_WIFI) {
			netType = Connectivity.Wifi;
		}
		
		// Subtypes of 16 or more, types that are neither Wi-Fi nor mobile, and a missing active
		// network all return null; the context must not be null here.
		if (type == ConnectivityManager.TYPE_MOBILE && subType < ConnectionType.values().length) {
			netType = ConnectionType.values()[subType].getValue();
		}
		return netType;
	}
}
