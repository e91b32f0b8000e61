package com.beltenor.android.apphype.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.connector.RestConnector;
import com.beltenor.android.apphype.util.AdCode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts as a new app process would: the SDK's statics cleared (Robolectric keeps them
 * between tests), the app installed with the permissions its manifest asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Application app;
	protected final Events events = new Events();

	@Before
	public void freshProcess() throws Exception {
		reset(AppHype.class, "enabled", false);
		reset(ApphypeController.class, "mInsntance", null);
		reset(AppHypeClient.class, "mInstance", null);
		reset(RestConnector.class, "restCon", null);
		reset(AdManager.class, "lastDisplayTime", 0L);
		((Map<?, ?>) get(AdManager.class, "ads")).clear();
		((Map<?, ?>) get(AdManager.class, "loadingAds")).clear();
		ApphypeController.started = false;
		ApphypeController.lastActivity = null;
		ApphypeController.apphypeListener = null;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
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
