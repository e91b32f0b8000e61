/*
 * Tests the AIR extension against the SDK. Before each test a fresh context is bound to the base
 * class's host activity, and it is disposed of afterwards. Functions are called by name, and
 * dispatched events are read as name and detail strings. One test runs load, show and close, then
 * checks that restrictAd saved its limit. The other starts the ad screen for a campaign that was
 * never loaded and expects the failure to come back as an event.
 */
package com.beltenor.android.apphype.extensions.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.sdk.InterstitialAdActivity;
import com.beltenor.android.apphype.sdk.SdkTestBase;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AirExtensionTest extends SdkTestBase {
	private FREContext context;
	private Map<String, FREFunction> functions;

	/** The AIR runtime loads the extension and gives its context the app's activity. */
	@Before
	public void load() {
		AppHypeExtension extension = new AppHypeExtension();
		extension.initialize();
		context = extension.createContext("com.beltenor.apphype");
		context.setActivity(host);
		functions = context.getFunctions();
	}

	@After
	public void unload() {
		context.dispose();
	}

	private FREObject call(String function, FREObject... args) {
		return functions.get(function).call(context, args);
	}

	private String next() throws InterruptedException {
		// poll gives null after 20 seconds, so a missing event fails the assertEquals with null
		// instead of hanging.
		return context.dispatched.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void functionsReachTheSdkAndEventsComeBack() throws Exception {
		call("intialize", FREObject.newObject("api-key"), FREObject.newObject("secret-key"));
		call("enableLogs");
		call("loadAd", FREObject.newObject(0));
		// The event name is matched exactly as the extension dispatches it.
		assertEquals("onAdAvilable 0", next());
		assertTrue(call("isAvailable", FREObject.newObject(0)).getAsBool());

		call("showAd", FREObject.newObject(0));
		startRequested(InterstitialAdActivity.class);
		assertEquals("onShow 0", next());
		call("closeAd");
		assertEquals("onHide 0", next());

		call("restrictAd", FREObject.newObject(5));
		// The limit of 5 is read back from the "apphype" preferences under maxLaunch; the default
		// of 0 makes a missing value fail.
		assertEquals(5, app.getSharedPreferences("apphype", 0).getInt("maxLaunch", 0));
	}

	@Test
	public void aMissingAdOnTheAdScreenIsShowFailed() throws Exception {
		call("intialize", FREObject.newObject("api-key"), FREObject.newObject("secret-key"));
		// The intent carries action 1 and a campaign id that the SDK never loaded, so the screen
		// has no ad to show.
		Intent expired = new Intent(app, InterstitialAdActivity.class).putExtra("action", 1).putExtra("campaignId", "expired");
		Robolectric.buildActivity(InterstitialAdActivity.class, expired).setup();

		assertEquals("onShowFailed Ad is Not Available, Please preLoad it first.", next());
	}
}
