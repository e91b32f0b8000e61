/*
 * Handles package broadcasts by removing the scheme prefix from the intent data, so scheme:name
 * becomes name, and reports that name to the controller as an install. It skips broadcasts marked
 * as replacing an existing package.
 */
package com.beltenor.android.apphype.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppHypeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
			return;

		String packageName = intent
				.getDataString()
				.replaceFirst(
						new StringBuilder(String.valueOf(intent.getScheme())).append(":")
								.toString(), "");
		if (packageName == null) {
			return;
		}

		ApphypeController.applicationContext = context.getApplicationContext();
		ApphypeController.getInstance().registerInstall(packageName);
	}
}
