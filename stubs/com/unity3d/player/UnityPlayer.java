/*
 * Stand-in for the Unity engine's UnityPlayer, which only Unity ships: the player's activity, and
 * the message call into the game, which prints and keeps each message.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {
	/**
	 * Unity fills this in; this stub never does.
	 */
	public static Activity currentActivity;
	/** Each message sent, as "gameObject.method message". */
	public static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("Unity message to " + gameObject + "." + method + ": " + message);
		messages.add(gameObject + "." + method + " " + message);
	}
}
