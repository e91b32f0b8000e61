/* Stand-in for the Unity engine's UnityPlayer, which only Unity ships: the player's activity and the message call into the game. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("Unity message to " + gameObject + "." + method + ": " + message);
	}
}
