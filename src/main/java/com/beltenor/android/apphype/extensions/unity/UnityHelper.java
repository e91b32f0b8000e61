/*
 * Bridges the SDK to Unity: static methods called from Unity scripts pass through to AppHype using
 * the current Unity activity, and an instance registered as the SDK listener turns each callback
 * into a text message for a Unity object. Messages take the form event&payload, where the payload
 * is the ad code for show, hide and availability events and the exception message for failures.
 */
package com.beltenor.android.apphype.extensions.unity;

import android.util.Log;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;
import com.unity3d.player.UnityPlayer;

public class UnityHelper implements AppHype.AppHypeListener {

	private final String GameObject = "AppHype";
	private final String MethodName = "receiveMessage";

	public static void intialize(String apiKey, String secretKey) {
		AppHype.intialize(UnityPlayer.currentActivity, apiKey, secretKey);
		// The listener is replaced on every call, even when intialize returned early because the
		// SDK was already started.
		AppHype.setAppHypeListener(new UnityHelper());
	}

	public static void enableLogs() {
		AppHype.enableLogs();
	}

	public static void restrictAd(int maxLaunch) {
		AppHype.restrictAd(maxLaunch);
	}

	public static void preLoadAd(int adCode) {
		AppHype.preLoadAd(AdCode.getByCode(adCode));
	}

	public static void showAd(int adCode) {
		AppHype.showAd(UnityPlayer.currentActivity, AdCode.getByCode(adCode));
	}

	public static boolean isAvailable(int adCode) {
		return AppHype.isAvailable(AdCode.getByCode(adCode));
	}

	private void sendMessage(String event, String msg) {
		// Log.d refuses a null message, which an exception without one gives.
		Log.d("(UNITY)Sending message to unity", String.valueOf(msg));
		// A failure whose exception has no message arrives in Unity as, for example,
		// onFailedToLoad&null.
		UnityPlayer.UnitySendMessage(GameObject, MethodName, event + "&" + msg);

	}

	@Override
	public void onShow(AdCode adCode) {
		sendMessage("onShow", adCode.getCode() + "");

	}

	@Override
	public void onHide(AdCode adCode) {
		sendMessage("onHide", adCode.getCode() + "");
	}

	@Override
	public void onFailedToShow(AppHypeException exception) {
		sendMessage("onFailedToShow", exception.getMessage());

	}

	@Override
	public void onAdAvailable(AdCode adCode) {
		sendMessage("onAdAvailable", adCode.getCode() + "");
	}

	@Override
	public void onFailedToLoad(AppHypeException exception) {
		sendMessage("onFailedToLoad", exception.getMessage());

	}

	@Override
	public void onIntegrationError(AppHypeException exception) {
		sendMessage("onIntegrationError", exception.getMessage());

	}

}
