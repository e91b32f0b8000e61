/*
 * Tests how the SDK reacts to app installs. Each test preloads an interstitial so that the
 * promoted package is saved. It then delivers package-added broadcasts straight to the receivers
 * that the manifest declares. Only a first install of the promoted package should reach the
 * server, carrying the saved campaign, and the saved entry should then be removed. A replacing
 * install or an install of another package must leave the server and the preferences untouched.
 */
package com.beltenor.android.apphype.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.beltenor.android.apphype.util.AdCode;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class InstallTest extends SdkTestBase {

	/**
	 * Android delivers a package's install to the receivers that the manifest declares for it.
	 * (Robolectric's own delivery drops the manifest filter's data scheme, so it matches none.)
	 */
	private void packageAdded(String packageName, boolean replacing) throws Exception {
		// The package: URI carries the package name, as Android's broadcast does, and
		// EXTRA_REPLACING marks an update.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		added.putExtra(Intent.EXTRA_REPLACING, replacing);
		// Each matching receiver is created through its no-argument constructor and called
		// directly on this thread.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, added);
		}
	}

	@Test
	public void installOfAPromotedAppIsPostedWithTheSavedKeys() throws Exception {
		start("secret-key");
		preload(AdCode.Interstitial);
		// The ad load is the first request, and it carries an empty event name.
		received("");

		// Clearing the statics means the install can be matched only from what was saved to
		// preferences.
		freshProcess();
		packageAdded(server.promotedPackage, false);
		JSONObject install = received("install");
		assertEquals(server.promotedPackage, install.getString("campaignPackage"));
		assertEquals("campaign-0", install.getString("campaignId"));

		SharedPreferences prefs = app.getSharedPreferences("apphype", 0);
		// Waits up to 100 polls of 50 ms, about 5 seconds, for the saved creative entry to be
		// removed.
		for (int i = 0; i < 100 && prefs.contains("creative." + server.promotedPackage); i++) {
			Thread.sleep(50);
		}
		assertFalse(prefs.contains("creative." + server.promotedPackage));
	}

	@Test
	public void replacingOrUnpromotedInstallPostsNothing() throws Exception {
		start("secret-key");
		preload(AdCode.Interstitial);
		received("");

		packageAdded(server.promotedPackage, true);
		packageAdded("com.example.other", false);
		// Neither broadcast may bring a request to the server within one second.
		assertNull(server.received.poll(1, TimeUnit.SECONDS));
		assertEquals("campaign-0", app.getSharedPreferences("apphype", 0).getString("creative." + server.promotedPackage, null));
	}
}
