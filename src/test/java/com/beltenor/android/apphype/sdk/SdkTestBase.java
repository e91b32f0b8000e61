package com.beltenor.android.apphype.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.connector.Config;
import com.beltenor.android.apphype.connector.RestConnector;
import com.beltenor.android.apphype.util.AdCode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Each test starts as a new app process would: the SDK's statics cleared (Robolectric keeps them
 * between tests), the app installed with the permissions its manifest asks for, and the SDK
 * pointed at a stand-in ad server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Application app;
	protected final Events events = new Events();
	protected AdServer server;
	protected Activity host;

	@Before
	public void freshProcess() throws Exception {
		// Robolectric keeps statics between tests. Fields are found by declared name, so renaming
		// one in the SDK breaks every test here.
		reset(AppHype.class, "enabled", false);
		reset(ApphypeController.class, "mInstance", null);
		reset(AppHypeClient.class, "mInstance", null);
		reset(ApphypeController.class, "appHypeClient", null);
		reset(RestConnector.class, "restCon", null);
		reset(AdManager.class, "lastDisplayTime", 0L);
		((Map<?, ?>) get(AdManager.class, "ads")).clear();
		((Map<?, ?>) get(AdManager.class, "loadingAds")).clear();
		// These are assigned directly; the fields above are set through reflection.
		ApphypeController.started = false;
		ApphypeController.lastActivity = null;
		ApphypeController.apphypeListener = null;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		// JUnit makes a new test object per test, so each test gets its own server. A later
		// freshProcess call in the same test keeps that server and what it received.
		if (server == null) {
			server = new AdServer(0, "api-key", "secret-key").start();
		}
		// Points the SDK at this server's port, which the system chose freely.
		Config.getInstance().setBaseURL("http://", "127.0.0.1", server.getPort());
		// The screen that ad calls get as their activity, built as a running app's would be.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void start(String secretKey) {
		AppHype.setAppHypeListener(events);
		AppHype.intialize(host, "api-key", secretKey);
	}

	/** Preloads an ad of the code and waits until the SDK says it is available. */
	protected void preload(AdCode adCode) throws Exception {
		// Any other first event, such as a load failure, fails the test with that event as the
		// message.
		AppHype.preLoadAd(adCode);
		String event = events.next();
		if (!event.equals("onAdAvailable " + adCode)) {
			throw new AssertionError(event);
		}
	}

	/** Shows the ad and starts the screen that showAd asked Android for, as Android would. */
	protected <T extends Activity> T show(AdCode adCode, Class<T> screen) {
		AppHype.showAd(host, adCode);
		return startRequested(screen);
	}

	protected <T extends Activity> T startRequested(Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each call starts the next
		// screen asked for.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The next request that the ad server accepted, which must be to the given event. */
	protected JSONObject received(String event) throws Exception {
		// Requests must come in the expected order: the next one must be to the event, and none is
		// skipped. The wait gives up after 20 seconds.
		JSONObject request = server.received.poll(20, TimeUnit.SECONDS);
		if (request == null || !request.getString("event").equals(event)) {
			throw new AssertionError("expected " + event + ", ad server got " + request);
		}
		return request;
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets private fields be read and set.
		field.setAccessible(true);
		return field.get(null);
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Keeps each SDK event as "name detail", in the order the SDK sent them. */
	protected static class Events implements AppHype.AppHypeListener {
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		/**
		 * The SDK's callback thread writes it before queuing the event. The test reads it after
		 * next() returns that event.
		 */
		volatile AppHypeException lastError;

		String next() throws InterruptedException {
			String event = queue.poll(20, TimeUnit.SECONDS);
			if (event == null) {
				throw new AssertionError("no SDK event came");
			}
			return event;
		}

		private void error(String name, AppHypeException e) {
			lastError = e;
			// The message follows the name, so tests can compare the whole line.
			queue.add(name + " " + e.getMessage());
		}

		public void onShow(AdCode adCode) {
			queue.add("onShow " + adCode);
		}

		public void onHide(AdCode adCode) {
			queue.add("onHide " + adCode);
		}

		public void onAdAvailable(AdCode adCode) {
			queue.add("onAdAvailable " + adCode);
		}

		public void onFailedToShow(AppHypeException e) {
			error("onFailedToShow", e);
		}

		public void onFailedToLoad(AppHypeException e) {
			error("onFailedToLoad", e);
		}

		public void onIntegrationError(AppHypeException e) {
			error("onIntegrationError", e);
		}
	}
}
