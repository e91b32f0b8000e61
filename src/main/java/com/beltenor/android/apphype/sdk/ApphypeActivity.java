/*
 * Base full-screen activity that shows one cached ad and reports its lifecycle to the controller
 * and its listener. An intent whose action extra is 1 names a campaign. handleIntent looks the ad
 * up, reports missing or expired ads through onFailedToShow, locks the orientation, then asks the
 * subclass through onPrepared and getContentView before onShow records an impression. onClick
 * records one click and opens the action URL; onHide cleans up and removes the ad.
 */
package com.beltenor.android.apphype.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Connectivity;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;
import com.beltenor.android.apphype.util.Utils;

abstract class ApphypeActivity extends Activity {

	static public interface AdActionListener {
		public void show();

		public void hide();

		public void error();

		public void click();

		public void restart();

		public void completed();
	}

	static public interface AdCallbackStatus {
		public void show();

		public void hide();

		public void error();

		public void click();

		public void restart();

		public void completed();
	}

	protected String adTag;
	protected String currentAdCreativeId;
	protected int adUnit;
	protected Boolean isAdShown;
	protected String promotedPackage;
	protected ApphypeAd currentAd;
	protected String campaignId;
	/**
	 * These flags limit each activity instance to at most one click report and one impression
	 * report.
	 */
	private boolean isClicked = false;
	private boolean isImpression = false;

	ApphypeActivity() {
		adTag = null;
		currentAdCreativeId = null;
		adUnit = 0;
		isAdShown = false;
	}

	// Android 2.2 - API8
	private static final int Froyo = 8;

	// Android 3.0 - API11
	private static final int HoneyComb = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, which is why this
		// comes before handleIntent.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		if (Utils.getSdkVersion() >= HoneyComb) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// If the SDK has not been started, the activity closes without reading its intent.
		if (!AppHype.hasStarted()) {
			finish();
			return;
		}
		Intent intent = getIntent();
		handleIntent(intent);
	}

	/**
	 * Orientation 0 locks portrait and 1 locks landscape. Above API 8 the sensor variants let the
	 * device flip within that orientation. Any other value leaves the orientation free.
	 */
	private void lockCurrentAdOrientation() {
		int orientation = currentAd.getRequiredOrientation();
		switch (orientation) {
		case 0:
			if (Utils.getSdkVersion() > Froyo)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			if (Utils.getSdkVersion() > Froyo)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent keeps getIntent consistent with the newest intent when the
		// instance is reused.
		setIntent(intent);
		handleIntent(intent);
	}

	private void parseContent(Intent intent) {

		// adUnit defaults to 0 when absent; getBaseDir uses it to pick which cache folder to trim.
		adUnit = intent.getIntExtra(Constants.AdUnit.getValue(), 0);
		campaignId = intent.getStringExtra(Constants.CampaignId.getValue());
		currentAd = ApphypeController.getInstance().getAd(campaignId);
	}

	protected void handleIntent(Intent intent) {
		if (intent.getExtras() == null) {
			finish();
			return;
		}
		// Intents whose action is not 1 only register this activity as lastActivity and show
		// nothing.
		if (intent.getExtras().containsKey("action")
				&& intent.getExtras().getInt("action") == 1) {
			parseContent(intent);

			if (currentAd == null || currentAd.isExpired()) {
				if (ApphypeController.apphypeListener != null)
					ApphypeController.apphypeListener
							.onFailedToShow(new AppHypeException(ErrorMsg.AdNotAvailable.getMsg(), ErrorCode.SDKError.getCode(),
									ErrorCode.AdNotFound.getCode()));
				finish();
				return;
			}
			lockCurrentAdOrientation();
			// When a subclass returns false, nothing is shown and the activity stays open without
			// a content view.
			if (onPrepared()) {
				setContentView(getContentView());
				onShow();
			}
		}
		ApphypeController.lastActivity = this;
	}

	public abstract Boolean onPrepared();

	public abstract View getContentView();

	/**
	 * Returns at once when no ad is held, so repeated calls do nothing. Otherwise it notifies the
	 * listener, runs the ad's cleanup, drops the ad from the controller, clears the fields and
	 * finishes.
	 */
	public void onHide() {
		if (currentAd == null) {
			return;
		}

		if (ApphypeController.apphypeListener != null)
			ApphypeController.apphypeListener.onHide(AdCode.getByCode(currentAd
					.getAdCode()));

		try {
			currentAd.cleanup();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ApphypeController.getInstance().removeAd(currentAd);
		currentAd = null;
		currentAdCreativeId = null;
		adTag = null;
		finish();
		ApphypeController.lastActivity = null;
	}

	/**
	 * A click is recorded only while connected and only the first time. When offline nothing
	 * happens, so a later call can still record the click.
	 */
	public void onClick() {
		if (Connectivity.isConnected(this) && (!isClicked)) {

			ApphypeController.getInstance().onRecordClick(
					currentAd.getCampaignId(), currentAd.getGamePackage());
			isClicked = true;
			AppHypeLog.log("AppHype Ad is clicked");
			launchMarketIntent(currentAd.getActionUrl());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Deletes the cache folder for this ad unit, either video or image.
			Utils.trimCache(ApphypeActivity.this, getBaseDir());
			AppHypeLog.log("onDestroy Cache Directory are deleted");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String getBaseDir() {
		if (adUnit == AdCode.Video.getCode()) {
			return getCacheDir() + "/" + DeviceParams.DirVideo.getValue();

		} else {
			return getCacheDir() + "/" + DeviceParams.DirImage.getValue();
		}
	}

	/**
	 * The intent is built and started on the UI thread. REORDER_TO_FRONT brings an existing target
	 * activity forward, and this activity then finishes.
	 */
	private void launchMarketIntent(final String actionUrl) {
		if (Connectivity.isConnected(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(actionUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();

				}
			});

		}
	}

	/**
	 * The impression is recorded only while connected, yet isImpression is set regardless, so an
	 * impression missed offline is not retried by this method. The listener hears onShow on every
	 * call.
	 */
	public void onShow() {
		if (Connectivity.isConnected(this) && (!isImpression)) {
			ApphypeController.getInstance().onRecordImpression(
					currentAd.getCampaignId(), currentAd.getGamePackage());
		}
		isImpression = true;
		currentAd.onImpression();
		if (ApphypeController.apphypeListener != null)
			ApphypeController.apphypeListener.onShow(AdCode
					.getByCode(currentAd.getAdCode()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
