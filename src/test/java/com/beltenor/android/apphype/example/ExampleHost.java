package com.beltenor.android.apphype.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.connector.Config;
import com.beltenor.android.apphype.sdk.AppHype;
import com.beltenor.android.apphype.util.AdCode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import adserver.AdServer;

/**
 * The host app's part in the examples: its activity, the stand-in ad server that it talks to, a
 * listener that prints each SDK event, and what Android and the user do (start the screen that
 * the SDK asked for, tap).
 */
class ExampleHost implements AppHype.AppHypeListener {
	static final String ApiKey = "example-api-key";
	static final String SecretKey = "example-secret-key";
	final AdServer server;
	final Activity activity;
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	ExampleHost() throws Exception {
		// Port 0 lets the system pick a free port, and getPort gives the one chosen. The SDK is
		// pointed at that port on the next line.
		server = new AdServer(0, ApiKey, SecretKey).start();
		Config.getInstance().setBaseURL("http://", "127.0.0.1", server.getPort());
		// setup takes the activity through create, start and resume, as a running app's activity
		// would be.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// installing the app grants what its manifest asks for
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
	}

	/** Waits for the SDK event of the given name. */
	void await(String event) throws InterruptedException {
		await(events, event);
	}

	/** Waits for the next event that a listener, the AIR runtime or the Unity player got. */
	static void await(BlockingQueue<String> queue, String event) throws InterruptedException {
		// Only the next event is taken. A different event fails the wait rather than being
		// skipped. The check uses contains, so details such as the ad code may follow the name.
		String next = queue.poll(30, TimeUnit.SECONDS);
		if (next == null || !next.contains(event)) {
			throw new AssertionError("expected " + event + ", got " + next);
		}
	}

	/** Waits until the ad server has got the given event. */
	void awaitServer(String event) throws InterruptedException {
		// Unlike await, requests to other events are skipped until one matches. Each poll waits up
		// to 30 seconds.
		JSONObject request = server.received.poll(30, TimeUnit.SECONDS);
		if (request == null || !event.equals(request.optString("event"))) {
			awaitServer(event);
		}
	}

	/** Starts the screen that the SDK asked Android for, as Android would. */
	<T extends Activity> T startRequestedScreen(Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each call starts the next
		// screen asked for.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static View adView(Activity screen) {
		// The content frame's first child is the view that the screen set as its content.
		return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void tap(View view) {
		// DOWN then UP at (10, 10) in the view's own coordinates make a whole tap, so click
		// handling runs.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private void print(String event) {
		System.out.println("app got " + event);
		// The SDK may call the listener off the test thread. The blocking queue hands each event
		// over to await.
		events.add(event);
	}

	public void onShow(AdCode adCode) {
		print("onShow " + adCode);
	}

	public void onHide(AdCode adCode) {
		print("onHide " + adCode);
	}

	public void onAdAvailable(AdCode adCode) {
		print("onAdAvailable " + adCode);
	}

	public void onFailedToShow(AppHypeException exception) {
		print("onFailedToShow " + exception.getMessage());
	}

	public void onFailedToLoad(AppHypeException exception) {
		print("onFailedToLoad " + exception.getMessage());
	}

	public void onIntegrationError(AppHypeException exception) {
		print("onIntegrationError " + exception.getMessage());
	}
}
