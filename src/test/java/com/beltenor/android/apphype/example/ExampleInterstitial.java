/*
 * Runs one interstitial ad through the public AppHype API. The listener and logs are set before
 * initialize, then the ad is preloaded and shown, and the test waits until the screen Android was
 * asked for has been started. The ad server must then record an impression and a click, and the
 * app must get onHide.
 */
package com.beltenor.android.apphype.example;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.sdk.InterstitialAdActivity;
import com.beltenor.android.apphype.util.AdCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app showing an interstitial ad from the stand-in ad server, under Robolectric:
 * mvn test -Dtest=ExampleInterstitial
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleInterstitial {

	@Test
	public void interstitial() throws Exception {
		ExampleHost app = new ExampleHost();
		AppHype.setAppHypeListener(app);
		AppHype.enableLogs();
		AppHype.intialize(app.activity, ExampleHost.ApiKey, ExampleHost.SecretKey);

		AppHype.preLoadAd(AdCode.Interstitial);
		app.await("onAdAvailable");
		System.out.println("app asks isAvailable(Interstitial): " + AppHype.isAvailable(AdCode.Interstitial));

		AppHype.showAd(app.activity, AdCode.Interstitial);
		Activity screen = app.startRequestedScreen(InterstitialAdActivity.class);
		app.await("onShow");
		// awaitServer skips the server's other requests until one carries this event.
		app.awaitServer("impression");

		// The ad view's child 0 takes the ad tap and child 1 is the close button.
		ViewGroup ad = (ViewGroup) ExampleHost.adView(screen);
		System.out.println("user taps the ad");
		ExampleHost.tap(ad.getChildAt(0));
		app.awaitServer("click");
		System.out.println("user taps the close button");
		ExampleHost.tap(ad.getChildAt(1));
		app.await("onHide");
		app.server.stop();
	}
}
