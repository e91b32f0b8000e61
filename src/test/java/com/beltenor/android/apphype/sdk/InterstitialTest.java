/*
 * Covers the interstitial path against the ad server. This includes the request fields, show,
 * impression, tap, click, the store intent and close, and each cached icon's colour. It also
 * checks the error codes for offline, wrong-key and already-installed loads, and it tests loads
 * held at the server through a fair semaphore. A fair semaphore lets two loads run side by side,
 * so the test can check that one failure leaves the other load alone. Further tests cover
 * restrictAd across launches and showing without a loaded ad.
 */
package com.beltenor.android.apphype.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.beltenor.android.apphype.util.AdCode;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InterstitialTest extends SdkTestBase {

	/**
	 * Sends only a down event, unlike the examples' tap, which also sends an up.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Adds a launcher activity for the package so that the package manager reports the app as
	 * installed.
	 */
	private void install(String packageName) {
		ComponentName game = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
	}

	/** Waits until so many requests wait at the ad server for the hold. */
	private static Semaphore waiting(Semaphore hold, int requests) throws InterruptedException {
		// getQueueLength counts the server threads blocked on the hold. The loop polls every 10 ms
		// and fails after 2000 tries, about 20 seconds.
		for (int i = 0; hold.getQueueLength() < requests; i++) {
			if (i == 2000) {
				throw new AssertionError(requests + " requests never came to the ad server");
			}
			Thread.sleep(10);
		}
		return hold;
	}

	@Test
	public void preloadShowTapAndClose() throws Exception {
		AppHype.enableLogs();
		start("secret-key");
		preload(AdCode.Interstitial);
		// The first request is the ad load, and its event is empty.
		JSONObject request = received("");
		assertEquals("0", request.getString("adUnit"));
		assertEquals("android", request.getString("os"));
		assertTrue(request.has("deviceWidth"));
		assertTrue(AppHype.isAvailable(AdCode.Interstitial));

		InterstitialAdActivity screen = show(AdCode.Interstitial, InterstitialAdActivity.class);
		assertEquals("onShow Interstitial", events.next());
		assertEquals("campaign-0", received("impression").getString("campaignId"));

		InterstitialWebView adView = (InterstitialWebView) content(screen);
		tap(adView.getChildAt(0));
		assertEquals(server.promotedPackage, received("click").getString("campaignPackage"));
		// The click must open the store's details page for the promoted package.
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=" + server.promotedPackage, view.getDataString());
		assertTrue(ShadowLog.getLogsForTag("Apphype").toString().contains("AppHype Ad is clicked"));

		tap(adView.getChildAt(1));
		assertEquals("onHide Interstitial", events.next());
		// After the ad is closed, the controller no longer holds the campaign and the ad code is
		// no longer available.
		assertNull(ApphypeController.getInstance().getAd("campaign-0"));
		assertFalse(AppHype.isAvailable(AdCode.Interstitial));
	}

	@Test
	public void eachCachedImageIsInItsOwnSlotAndCloseAdHides() throws Exception {
		start("secret-key");
		preload(AdCode.Interstitial);
		InterstitialAdActivity screen = show(AdCode.Interstitial, InterstitialAdActivity.class);
		WebView web = (WebView) ((InterstitialWebView) content(screen)).getChildAt(0);

		List<String> sources = new ArrayList<String>();
		// Collects each img source from the HTML that was loaded into the WebView, in page order.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		while (img.find()) {
			sources.add(img.group(1));
		}
		Color[] iconColours = { Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA };
		// Sources 1 to 4 are checked against the colour each icon was served in; source 0 is not
		// checked.
		for (int i = 1; i <= 4; i++) {
			File cached = new File(sources.get(i).substring("file://".length()));
			assertEquals("icon " + i, iconColours[i - 1].getRGB(), ImageIO.read(cached).getRGB(0, 0));
		}

		assertEquals("onShow Interstitial", events.next());
		AppHype.closeAd();
		assertEquals("onHide Interstitial", events.next());
	}

	@Test
	public void offlinePreloadFails() throws Exception {
		start("secret-key");
		// A null active network makes the SDK treat the device as offline, which it reports with
		// code 1513.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHype.preLoadAd(AdCode.Interstitial);

		assertEquals("onFailedToLoad Please Check your Internet Connection", events.next());
		assertEquals(1513, events.lastError.getAppErrorCode());
	}

	@Test
	public void wrongSecretGivesTheServersFault() throws Exception {
		// The signature does not match the server's key, so the server answers 401 and the SDK
		// reports code 1401.
		start("wrong-secret");
		AppHype.preLoadAd(AdCode.Interstitial);

		assertTrue(events.next().startsWith("onFailedToLoad"));
		assertEquals(401, events.lastError.getHttpErrorCode());
		assertEquals(1401, events.lastError.getAppErrorCode());
	}

	@Test
	public void installedPromotedAppIsNotLoaded() throws Exception {
		install(server.promotedPackage);
		start("secret-key");
		AppHype.preLoadAd(AdCode.Interstitial);

		assertTrue(events.next().startsWith("onFailedToLoad"));
		// The promoted app is already installed, so the load fails with code 1501 and the ad is
		// never made available.
		assertEquals(1501, events.lastError.getAppErrorCode());
		assertFalse(AppHype.isAvailable(AdCode.Interstitial));
	}

	@Test
	public void anInstalledAppInOneAnswerDoesNotFailAnotherLoadingAtOnce() throws Exception {
		install(server.promotedPackage);
		// A fair semaphore with no permits blocks every server request until the test releases
		// one, in arrival order.
		Semaphore hold = server.hold = new Semaphore(0, true);
		start("secret-key");
		AppHype.preLoadAd(AdCode.Interstitial);
		AppHype.preLoadAd(AdCode.Video);
		// Releases only one of the two waiting loads; its answer names the installed package, so
		// that load fails.
		waiting(hold, 2).release(1);
		assertTrue(events.next().startsWith("onFailedToLoad"));
		assertEquals(1501, events.lastError.getAppErrorCode());

		// The server is changed and the hold removed before the second load is released, so the
		// second ad must still become available.
		server.promotedPackage = "com.example.other.game";
		server.hold = null;
		hold.release(1);
		assertTrue(events.next().startsWith("onAdAvailable"));
	}

	@Test
	public void adsWithTwoIconsFailToLoadAndStayUnavailableWhenLoadingAtOnce() throws Exception {
		// Each ad carries two icons, a case the SDK rejects with code 1506.
		server.icons = 2;
		Semaphore hold = server.hold = new Semaphore(0, true);
		start("secret-key");
		AppHype.preLoadAd(AdCode.Interstitial);
		AppHype.preLoadAd(AdCode.Video);
		// the two ad requests, then the two ads' main images, first icons and second icons, side
		// by side
		for (int step = 0; step < 4; step++) {
			// Four steps of two permits let through 8 requests: 2 ad loads, 2 main images, 2 first
			// icons and 2 second icons.
			waiting(hold, 2).release(2);
		}

		for (int i = 0; i < 2; i++) {
			assertTrue(events.next().startsWith("onFailedToLoad"));
			assertEquals(1506, events.lastError.getAppErrorCode());
		}
		assertFalse(AppHype.isAvailable(AdCode.Interstitial));
		assertFalse(AppHype.isAvailable(AdCode.Video));
	}

	@Test
	public void restrictAdWaitsForTheNextLaunch() throws Exception {
		start("secret-key");
		// The limit is set to 1 and a preload follows in the same process.
		AppHype.restrictAd(1);
		AppHype.preLoadAd(AdCode.Interstitial);

		// After a fresh process one preload completes, and the checks after it find no further
		// server request and no queued SDK event.
		freshProcess();
		start("secret-key");
		preload(AdCode.Interstitial);
		received("");
		assertNull(server.received.poll());
		assertTrue(events.queue.isEmpty());
	}

	@Test
	public void showWithoutAdFailsAndASecondShowIsDropped() throws Exception {
		start("secret-key");
		// With nothing preloaded, showAd fails with this message; a second call right after yields
		// no event at all.
		AppHype.showAd(host, AdCode.Interstitial);
		assertEquals("onFailedToShow Ad is Not Available, Please preLoad it first.", events.next());

		AppHype.showAd(host, AdCode.Interstitial);
		assertTrue(events.queue.isEmpty());
	}
}
