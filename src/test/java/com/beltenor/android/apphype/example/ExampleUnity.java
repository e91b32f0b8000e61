package com.beltenor.android.apphype.example;

import android.view.ViewGroup;

import com.beltenor.android.apphype.extensions.unity.UnityHelper;
import com.beltenor.android.apphype.sdk.InterstitialAdActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Unity game using the bridge, with the stand-in UnityPlayer doing the player's part, under
 * Robolectric: mvn test -Dtest=ExampleUnity
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleUnity {

	@Test
	public void unity() throws Exception {
		ExampleHost app = new ExampleHost();
		// the player runs the game in its activity
		UnityPlayer.currentActivity = app.activity;

		// UnityHelper takes no activity. It uses UnityPlayer.currentActivity, which is set above.
		UnityHelper.intialize(ExampleHost.ApiKey, ExampleHost.SecretKey);
		UnityHelper.enableLogs();
		UnityHelper.preLoadAd(0);
		// Messages are matched with contains. Each one carries the event and the ad code joined by
		// '&'.
		ExampleHost.await(UnityPlayer.messages, "onAdAvailable&0");
		System.out.println("game asks isAvailable(0): " + UnityHelper.isAvailable(0));
		UnityHelper.showAd(0);
		// showAd only asks Android for the ad screen. Starting it here brings onShow.
		InterstitialAdActivity screen = app.startRequestedScreen(InterstitialAdActivity.class);
		ExampleHost.await(UnityPlayer.messages, "onShow&0");
		System.out.println("user taps the close button");
		// Child 1 of the ad view is its close button.
		ExampleHost.tap(((ViewGroup) ExampleHost.adView(screen)).getChildAt(1));
		ExampleHost.await(UnityPlayer.messages, "onHide&0");
		app.server.stop();
	}
}
