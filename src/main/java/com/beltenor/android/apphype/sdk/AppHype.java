package com.beltenor.android.apphype.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Connectivity;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;
import com.beltenor.android.apphype.util.Utils;

import org.json.JSONObject;

/**
 * Public SDK entry point. Every call other than intialize relies on the application context stored
 * during a successful intialize.
 */
public class AppHype {
	private static boolean enabled = false;
	private static final String AppHypeSdk = "Apphype SDK";
	private static final String PermissionInternet = "android.permission.INTERNET";
	private static final String PermissionNetwork = "android.permission.ACCESS_NETWORK_STATE";

	/**
	 * Initializes the SDK with the given API and secret keys. Does nothing if
	 * the SDK has already been started.
	 */
	public static void intialize(Context context, String apiKey, String secretKey) {
		if (hasStarted())
			return;
		try {
			Utils.throwExceptionIfNullOrBlank(context, Constants.CONTEXT.getValue());
			Utils.throwExceptionIfNullOrBlank(apiKey, Constants.ApiKeys.getValue());
			Utils.throwExceptionIfNullOrBlank(secretKey, Constants.SecretKeys.getValue());

			// Missing activities or permissions end setup here with enabled still false, so
			// hasStarted stays false and every show fails.
			if (!isManifestChecked(context))// Configuration Error
				return;

			// Set application context
			ApphypeController.applicationContext = context.getApplicationContext();

			ApphypeController.getInstance().intializeClient(apiKey, secretKey);
			// Each start counts one launch for restrictAd.
			Utils.increamentLaunch(ApphypeController.applicationContext);
			// Set only after the client initialized without throwing.
			enabled = true;
		} catch (AppHypeException e) {
			Log.e("Intialization Error", e.getMessage());
			sendIntegrationError(e.toString());
		}
	}

	public static void setAppHypeListener(AppHypeListener callback) {
		ApphypeController.apphypeListener = callback;
	}

	public static void resetAppHypeListener() {
		ApphypeController.apphypeListener = null;

	}

	private static void sendIntegrationError(String message) {
		if (ApphypeController.apphypeListener != null) {
			ApphypeController.apphypeListener.onIntegrationError(new AppHypeException(message, ErrorCode.SDKError.getCode(), ErrorCode.IntegrationError.getCode()));
		}

	}

	/**
	 * Both ad activities must be declared in the manifest; the first missing one is reported and
	 * setup stops.
	 */
	private static boolean isManifestChecked(Context applicationContext) {
		// Check required Intents
		if (!Utils.isIntentAvailable(applicationContext, VideoAdActivity.class)) {
			Log.d(AppHypeSdk, ErrorMsg.ActivtyVideoNotAdded.getMsg());
			sendIntegrationError(ErrorMsg.ActivtyVideoNotAdded.getMsg());
			return false;
		}
		if (!Utils.isIntentAvailable(applicationContext, InterstitialAdActivity.class)) {
			Log.d(AppHypeSdk, ErrorMsg.ActivtyFullNotAdded.getMsg());
			sendIntegrationError(ErrorMsg.ActivtyFullNotAdded.getMsg());
			return false;
		}

		return checkRequiredPermission(applicationContext);
	}

	/**
	 * Needs INTERNET and ACCESS_NETWORK_STATE; stops at the first one missing.
	 */
	private static boolean checkRequiredPermission(Context mContext) {
		// Check required Permission
		int result = mContext.checkCallingOrSelfPermission(PermissionInternet);
		if (result != PackageManager.PERMISSION_GRANTED) {
			Log.d(AppHypeSdk, ErrorMsg.InternetPerm.getMsg());
			sendIntegrationError(ErrorMsg.InternetPerm.getMsg());
			return false;
		}

		result = mContext.checkCallingOrSelfPermission(PermissionNetwork);
		if (result != PackageManager.PERMISSION_GRANTED) {
			Log.d(AppHypeSdk, ErrorMsg.NetworkPerm.getMsg());
			sendIntegrationError(ErrorMsg.NetworkPerm.getMsg());
			return false;
		}

		Log.d(AppHypeSdk, ErrorMsg.ManifestChecked.getMsg());
		return true;
	}

	/**
	 * Enables SDK logs on the debug console
	 * 
	 */
	public static void enableLogs() {
		AppHypeLog.enableLogs();
	}

	/**
	 * Saves the maximum launch count for ads.
	 * 
	 * @param launchCount
	 *            maximum launch count; ignored unless positive
	 */
	public static void restrictAd(int launchCount) {
		if (launchCount > 0) {
			Utils.saveMaxLaunch(ApphypeController.applicationContext, launchCount);
		}
	}

	/**
	 * Requires both the local flag and a started controller.
	 */
	static Boolean hasStarted() {
		return (enabled && ApphypeController.isStarted());
	}

	// -----------------------AdController API's----------------------------

	/**
	 * Loads next available Ad from server. Note: Use this method during buffer
	 * time of current activity, so that InterstialActivity/VideoActivity
	 * launches instantly.
	 * 
	 */
	public static void preLoadAd(AdCode adCode) {
		// Nothing loads once the launch limit saved by restrictAd blocks ads.
		if (!Utils.isAdLaunch(ApphypeController.applicationContext)) {
			return;
		}
		if (Connectivity.isConnected(ApphypeController.applicationContext)) {
			// false keeps any cached ad, so a fetch starts only when none is cached.
			AdManager.load(adCode.getCode(), false);
		} else {
			if (ApphypeController.apphypeListener != null) {
				ApphypeController.apphypeListener.onFailedToLoad(new AppHypeException(ErrorMsg.ConnectionCheck.getMsg(), ErrorCode.SDKError.getCode(),
						ErrorCode.InternetConnectivty.getCode()));
			}
		}
	}

	/**
	 * Launches Ad at the time of invoking
	 * 
	 */

	public static void showAd(Activity mContext, AdCode adCode) {
		AdManager.show(mContext, adCode.getCode());
	}

	/**
	 * Closes the currently shown Ad
	 * 
	 */
	public static void closeAd() {
		if (ApphypeController.lastActivity != null) {
			ApphypeController.lastActivity.onHide();
		}
	}

	/**
	 * @return Flag if Ad is available for specified adCode.
	 */
	public static boolean isAvailable(AdCode adCode) {
		return AdManager.isAvailable(adCode.getCode());
	}

	/**
	 * Callback method required to be implemented for event notifications
	 */
	public interface AppHypeListener {

		/**
		 * Called when an ad is shown on screen
		 * 
		 * @param adCode
		 *            code of the shown ad
		 */
		public void onShow(AdCode adCode);

		/**
		 * Called when an ad is hidden from screen
		 * 
		 * @param adCode
		 *            code of the hidden ad
		 */
		public void onHide(AdCode adCode);

		/**
		 * 
		 * @param adCode
		 *            Shows when ad is available to launch
		 */
		public void onAdAvailable(AdCode adCode);

		/**
		 * Called when showing an ad fails
		 * 
		 * @param exception
		 *            reason of the failure
		 */
		public void onFailedToShow(AppHypeException exception);

		/**
		 * Called when loading an ad fails
		 * 
		 * @param exception
		 *            reason of the failure
		 */
		public void onFailedToLoad(AppHypeException exception);

		/**
		 * Called on an integration or configuration error
		 * 
		 * @param exception
		 *            reason of the error
		 */
		void onIntegrationError(AppHypeException exception);

	}

	interface AppHypeCallback {
		public void onSuccess(JSONObject response);

		public void onFailure(AppHypeException exception);
	}
}
