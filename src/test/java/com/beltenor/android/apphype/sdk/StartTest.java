/*
 * Checks what AppHype.intialize does with its inputs. With valid keys and a complete manifest, it
 * starts, keeps the api key in the "apphype" preferences and sends no listener event. A blank api
 * key, a denied network-state permission or an undeclared VideoAdActivity each send an
 * onIntegrationError and leave it unstarted.
 */
package com.beltenor.android.apphype.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Test;

public class StartTest extends SdkTestBase {

	@Test
	public void startWithKeysSavesThemAndStarts() {
		AppHype.setAppHypeListener(events);
		AppHype.intialize(app, "api-key", "secret-key");

		assertTrue(AppHype.hasStarted());
		assertEquals("api-key", app.getSharedPreferences("apphype", 0).getString("apiKey", null));
		assertTrue(events.queue.isEmpty());
	}

	@Test
	public void blankApiKeyIsAnIntegrationError() throws Exception {
		AppHype.setAppHypeListener(events);
		// A lone space must count as blank, not only an empty string.
		AppHype.intialize(app, " ", "secret-key");

		assertTrue(events.next().endsWith("apiKey parameter can not be blank"));
		assertFalse(AppHype.hasStarted());
	}

	@Test
	public void missingPermissionIsAnIntegrationError() throws Exception {
		// Robolectric's shadow makes the permission look absent to the start-up check.
		shadowOf(app).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
		AppHype.setAppHypeListener(events);
		AppHype.intialize(app, "api-key", "secret-key");

		assertEquals("onIntegrationError Required ACCESS_NETWORK_STATE permission not found in manifest.", events.next());
		assertFalse(AppHype.hasStarted());
	}

	@Test
	public void missingAdActivityIsAnIntegrationError() throws Exception {
		// Removing the activity from Robolectric's package manager makes it look undeclared.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, VideoAdActivity.class));
		AppHype.setAppHypeListener(events);
		AppHype.intialize(app, "api-key", "secret-key");

		assertEquals("onIntegrationError Required VideoAdActivity not declared in Manifest, Please add.", events.next());
		assertFalse(AppHype.hasStarted());
	}

	@Test
	public void noEventsAfterReset() {
		AppHype.setAppHypeListener(events);
		AppHype.resetAppHypeListener();
		// After the reset, even a null api key must put nothing in the queue.
		AppHype.intialize(app, null, "secret-key");

		assertTrue(events.queue.isEmpty());
	}
}
