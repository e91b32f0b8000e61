/*
 * Checks the Unity bridge. Calls enter the SDK through UnityHelper, and events come back as player
 * messages addressed to AppHype.receiveMessage with the body "name&code".
 */
package com.beltenor.android.apphype.extensions.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltenor.android.apphype.sdk.InterstitialAdActivity;
import com.beltenor.android.apphype.sdk.SdkTestBase;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UnityHelperTest extends SdkTestBase {

	private static String next() throws InterruptedException {
		return UnityPlayer.messages.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void callsReachTheSdkAndMessagesComeBack() throws Exception {
		// The message queue is static and outlives each test, so it is emptied first. The helper
		// is also given the host as the player's current activity.
		UnityPlayer.messages.clear();
		UnityPlayer.currentActivity = host;
		UnityHelper.intialize("api-key", "secret-key");
		UnityHelper.enableLogs();
		UnityHelper.preLoadAd(0);
		assertEquals("AppHype.receiveMessage onAdAvailable&0", next());
		assertTrue(UnityHelper.isAvailable(0));

		UnityHelper.showAd(0);
		startRequested(InterstitialAdActivity.class);
		assertEquals("AppHype.receiveMessage onShow&0", next());

		// restrictAd(5) must save the limit under maxLaunch in the "apphype" preferences.
		UnityHelper.restrictAd(5);
		assertEquals(5, app.getSharedPreferences("apphype", 0).getInt("maxLaunch", 0));
	}
}
