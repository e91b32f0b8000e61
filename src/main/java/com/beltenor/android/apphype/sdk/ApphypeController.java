/*
 * Keeps one shared controller, created lazily by getInstance, that builds device parameters for an
 * ad request, sends them through AppHypeClient and turns a valid response into a video or
 * full-screen ad. Fetched ads are kept in memory by campaign id. The campaign id is also saved in
 * shared preferences under the ad's package, so that registerInstall can later report an install
 * of that package and then drop the entry. The static applicationContext must be set before
 * getInstance first runs, because the constructor reads its cache directory. A client must exist
 * before fetch, since fetchAd does not create one.
 */
package com.beltenor.android.apphype.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.connector.RequestParams;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Connectivity;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;
import com.beltenor.android.apphype.util.EventCodes;
import com.beltenor.android.apphype.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as common controller for AppHype apps. Singleton class.
 *
 */
public class ApphypeController extends Application 
{
	/**
	 * Callback which receives the result of a fetch.
	 * @see {@linkplain ApphypeController#fetch(int, OnFetchResponse)} method.
	 *
	 */
	public interface OnFetchResponse {
		/**
		 * Called with either an ad and a null error, or a null ad and an exception; adUnitFormat
		 * echoes the requested code.
		 */
		void onFetchResponse(ApphypeAd apphypeAd, int adUnitFormat, AppHypeException error);
	}
	/**
	 * Rebuilt from the stored keys by reIntializeClient, but only on the install path.
	 */
	private static AppHypeClient appHypeClient = null;
	static Context applicationContext;
	/**
	 * Set to true once the singleton has been constructed.
	 */
	static Boolean started = false;
	static AppHype.AppHypeListener apphypeListener;
	static ApphypeActivity lastActivity = null;
	
	/**
	 * Keyed by campaign id, so a second ad with the same campaign id replaces the first.
	 */
	private HashMap<String,ApphypeAd> ads = new HashMap<String, ApphypeAd>();
	private static ApphypeController mInstance;
	/**
	 * Prefix of the preference key that maps a package to its campaign id.
	 */
	private final String Creative = "creative.";
	/**
	 * Orientation codes sent in the ad request.
	 */
	private static final int Portrait = 0;
	private static final int Landscape = 1;
	
	private ApphypeController() {
		// Any videos cached earlier are wiped before the controller is marked started.
		clearAndCreateFileCache();
		started = true;
	}
	
	void intializeClient(String apiKey, String secretKey)
    {
    	// The keys are stored before the client is built, so reIntializeClient can rebuild it
    	// later when the static field is null.
    	saveAppKeys(apiKey,secretKey);
		appHypeClient = AppHypeClient.getInstance(apiKey,secretKey);
    }
	

	private void reIntializeClient()
    {
		SharedPreferences myPref = getPreference();
		// Returns null when no keys were ever saved.
		String apiKey = myPref.getString(Constants.ApiKeys.getValue(), null);
		String secretKey = myPref.getString(Constants.SecretKeys.getValue(), null);
		appHypeClient = AppHypeClient.getInstance(apiKey,secretKey);
    }
	
	private void saveAppKeys(String apiKey, String secretKey){
		SharedPreferences myPref = getPreference();
		String apiKeyPref = myPref.getString(Constants.ApiKeys.getValue(), null);
		// Only the first keys are stored; later calls with other keys leave the stored pair as it
		// is, while intializeClient still builds its client from the new ones.
		if(apiKeyPref==null){
			SharedPreferences.Editor edit = myPref.edit();
			edit.putString(Constants.ApiKeys.getValue(), apiKey);
			edit.putString(Constants.SecretKeys.getValue(), secretKey);
			edit.commit();
		}
	}
	
	/**
	 * @return - returns True if the app is initialized
	 */
	public static Boolean isStarted() {
		return started;
	}
	/**
	 * @param creativeId - The creativeId of the app
	 * @param gamePackage - The package name of the app
	 */
	void onRecordInstall(final String creativeId, final String gamePackage){				
		
			RequestParams requestParams = new RequestParams();
			
			requestParams.put(DeviceParams.Platform.getValue(),Utils.getPlatform());
			requestParams.put(Constants.CampaignId.getValue(),creativeId);
			requestParams.put(Constants.CampaignPackage.getValue(),gamePackage);
			requestParams.put(Utils.extraParams(applicationContext));
			
			// The impression and click paths have no such check.
			if(appHypeClient == null){
				reIntializeClient();
			}
			appHypeClient.recordEvent(requestParams,EventCodes.Install,true,new AppHype.AppHypeCallback()
			{
				@Override
				public void onSuccess(JSONObject response)  {					
					// On success the stored creative is removed, so registerInstall reports that
					// package's install at most once while the entry stays removed.
					removeGamePackageId(gamePackage);
				}					
				@Override
				public void onFailure(AppHypeException appHypeException) {	
				}
			});
	}
	/**
	 * function to record the AdView's impression
	 */
	void onRecordImpression(final String creativeId, final String gamePackage){
		
		RequestParams requestParams = new RequestParams();
		requestParams.put(Constants.CampaignId.getValue(),creativeId);
		requestParams.put(Constants.CampaignPackage.getValue(),gamePackage);
		requestParams.put(Utils.extraParams(applicationContext));
		
		
		// No callback is passed, so the outcome of the request is not observed.
		appHypeClient.recordEvent(requestParams,EventCodes.Impression,false,null);
		
	}
	/**
	 * Function to record the AdView's click
	 */
	void onRecordClick(final String creativeId, final String gamePackage) {		
		
		RequestParams requestParams = new RequestParams();
		requestParams.put(Constants.CampaignId.getValue(),creativeId);
		requestParams.put(Constants.CampaignPackage.getValue(),gamePackage);
		requestParams.put(Utils.extraParams(applicationContext));
		
		
		appHypeClient.recordEvent(requestParams,EventCodes.Click,false,null);
		
	}
	/**
	 * Records an install for the given package if a creative was stored for it.
	 * @param gamePackage - The package name of the installed app
	 */
	void registerInstall(String gamePackage)
	{
		if(applicationContext==null){
			return;
		}
		
		// An entry exists only if putAd stored an ad for this package; with no entry there is
		// nothing to report.
		String creativeId = getCreativeId(gamePackage);
		if(creativeId==null){
			return;
		}
		onRecordInstall(creativeId, gamePackage);
	}
	private String getCreativeId(String packageName){
		
		if(applicationContext==null){
			return null;
		}
		
		if(packageName==null){
			return null;
		}
		
		try{
			SharedPreferences myPref = getPreference();
			// For a package "com.example.game" the key is "creative.com.example.game".
			return myPref.getString(Creative+packageName, null);
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	private SharedPreferences getPreference() {
		return applicationContext.getSharedPreferences(DeviceParams.AppPref.getValue(), MODE_PRIVATE);
	}
	private void removeGamePackageId(String packageName){
		
		if(applicationContext==null){
			return;
		}
		
		if(packageName==null){
			return;
		}
		
		try{
			SharedPreferences myPref = getPreference();
			SharedPreferences.Editor edit = myPref.edit();
			edit.remove(Creative+packageName);
			// Also removes the single last-package entry, whatever package it holds.
			edit.remove(Constants.CampaignPackage.getValue());
			edit.commit();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Client/ Developed app can call this method
	 * Object of this interface must be passed to call this method
	 * @param adUnitFormat
	 * @param paramOnFetchResponse
	 */
	static void fetch(int adUnitFormat,OnFetchResponse paramOnFetchResponse)
	{
		// Creates the singleton on first use, which also clears the video cache.
		getInstance().fetchAd(adUnitFormat, paramOnFetchResponse);
	}
	@SuppressWarnings("static-access")
	private void fetchAd(final int adCode, final OnFetchResponse onFetchCallback)
	{
		// With a null callback no request is sent.
		if(onFetchCallback==null){
			return;
		}
		
		
		final RequestParams requestParams = mInstance.buildRequestParams(adCode);
		
		// The response goes to handleSuccess; a failure is logged and passed to the callback with
		// a null ad.
		appHypeClient.recordEvent(requestParams,EventCodes.AdRequest, true,
		new AppHype.AppHypeCallback()
		{
			@Override
			public void onSuccess(final JSONObject responseAdJson)
			{
				handleSuccess(responseAdJson, adCode, onFetchCallback);
			}
			@Override
			public void onFailure(AppHypeException appHypeException)
			{				
				AppHypeLog.log(appHypeException);
				if(onFetchCallback!=null){
					onFetchCallback.onFetchResponse(null, adCode, appHypeException);
				}
			}
		});		
		
	}
	
	/**
	 * Handles the server response of an ad request and reports the result
	 * to the callback, or an error if the ad can't be used.
	 * @param responseAdJson
	 * @param adCode
	 * @param onFetchCallback
	 */
	private void handleSuccess(final JSONObject responseAdJson, final int adCode, final OnFetchResponse onFetchCallback)
	{		
		ApphypeAd appHypeAd = null;
		Throwable exp = null;
		// Kept per response, so fetches that overlap never see each other's answer.
		boolean isInstalled = false;
		
		try{
			// Throws when success is missing or false, or when the package is absent or empty; the
			// catch below turns this into an InternalAppError.
			mInstance.validateResponse(responseAdJson);
			
			String gamePackage = getAdPackage(responseAdJson);
			// An ad for an app already on the device is not built; the callback gets an
			// AlreadyInstalled error instead.
			if(Utils.packageIsInstalled(gamePackage, applicationContext)){
				isInstalled = true;
			} else {
			
				appHypeAd = getAppHypeAd(responseAdJson, adCode, onFetchCallback);		
				if(appHypeAd!=null){
					// Only an ad whose own code is interstitial is reported here; a video ad is
					// stored and reported by its download listener in buildVideoAd.
					if(appHypeAd.getAdCode() == AdCode.Interstitial.getCode()){
						mInstance.putAd(appHypeAd);
						onFetchCallback.onFetchResponse(appHypeAd, adCode, null);
					}
				}
			}
		} catch(Throwable t) {
			exp = t;
		}
		// Checked in this order: installed package, then any thrown error, then a missing ad.
		if(isInstalled){
			onFetchCallback.onFetchResponse(null, adCode, new AppHypeException(ErrorMsg.UnknowError.getMsg(), ErrorCode.SDKError.getCode(),ErrorCode.AlreadyInstalled.getCode()));
			return;
		}
		
		if(exp!=null){
			onFetchCallback.onFetchResponse(null, adCode, new AppHypeException(exp.getMessage(), ErrorCode.SDKError.getCode(),ErrorCode.InternalAppError.getCode()));
			return;
		} 
		
		if(appHypeAd==null){
			onFetchCallback.onFetchResponse(null, adCode, new AppHypeException(ErrorMsg.UnknowError.getMsg(), ErrorCode.SDKError.getCode(),ErrorCode.AdNotFound.getCode()));
			return;
		}
		// VideoAd callback will handle itself
	}

	
	private String getAdPackage(final JSONObject responseAdJson) throws JSONException
	{
		// Safe to call only after validateResponse, which ensures the key exists and is non-empty.
		return responseAdJson.getString(Constants.CampaignPackage.getValue());
	}
	private ApphypeAd getAppHypeAd(final JSONObject responseAdJson, final int adCode, final OnFetchResponse onFetchCallback) throws Exception
	{
		// A missing campaign type becomes "", so the response is built as a FullScreenAd.
		final String campaignType =  responseAdJson.optString(Constants.CampaignType.getValue(),"");
		
		ApphypeAd appHypeAd = null;
	
		if(campaignType.equals(Constants.Video.getValue()))
		{
			appHypeAd = mInstance.buildVideoAd(responseAdJson,onFetchCallback,adCode);
		}else {
		
			appHypeAd  = new FullScreenAd(responseAdJson);
		}
		return appHypeAd;
	}
	
	private void validateResponse(final JSONObject responseJson) throws AppHypeException, JSONException
	{
		if(
				responseJson.has(Constants.Success.getValue()) && 			// Do we have flag for success
				responseJson.getBoolean(Constants.Success.getValue()) 		// Is it true
		){
			if(responseJson.has(Constants.CampaignPackage.getValue()) 							&& 	// Have package name of Campaign
				!responseJson.isNull(Constants.CampaignPackage.getValue()) 						&& 	// It shouldn't be null
				!responseJson.getString(Constants.CampaignPackage.getValue()).equals("")		//It shouldn't be empty
			)
			{
				
			} else{
				throw new AppHypeException(ErrorMsg.PackageNotFound.getMsg());
			}
		} else {
			throw new AppHypeException(ErrorMsg.RequestFailed.getMsg());
		}
	}
	private ApphypeAd buildVideoAd(JSONObject responseAdJson, final OnFetchResponse onFetchResponse, final int adCode) throws Exception{
		// The ad is returned at once, but it is stored and reported only when the listener's
		// success runs.
		VideoAd videoAd = new VideoAd(applicationContext, responseAdJson, new ApphypeAd.VideoDownloadListener(){
			@Override
			public void success(ApphypeAd appHypeAd) {
				AppHypeLog.log("(FETCH) " + appHypeAd.getCampaignId());
				ApphypeController.getInstance().putAd(appHypeAd);
				onFetchResponse.onFetchResponse(appHypeAd, adCode, null);
			}
			
			@Override
			public void failure(AppHypeException appHypeException) {
				if(onFetchResponse!=null){
					onFetchResponse.onFetchResponse(null, adCode, appHypeException);
				}
			}
		});
		return videoAd;
	}
	/**
	 * This method will build device specific parameters.
	 * @param adCode
	 * @return the request parameters for an ad request
	 */
	@SuppressWarnings("static-access")
	private RequestParams  buildRequestParams(int adCode)
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put(Constants.AdUnit.getValue(),adCode);
		
		DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();						
        requestParams.put(DeviceParams.CONNECTION_TYPE.getValue(),Connectivity.connectionType(applicationContext));
		// Sent as a decimal string; 0 if storage could not be read.
		requestParams.put(DeviceParams.FreeBytes.getValue(),Long.toString(getFreeBytes()));
		
		if(adCode != AdCode.Video.getCode())
		{
			// For example, 1920x1080 gives Landscape (1), while a square 1080x1080 gives Portrait
			// because the width must be strictly larger.
			final int layoutCode = (displayMetrics.widthPixels > displayMetrics.heightPixels) ?
					Landscape : Portrait;		
			requestParams.put(DeviceParams.Orientation.getValue(),layoutCode);
		} else{
			// Video requests always send Landscape, whatever the screen shape.
			requestParams.put(DeviceParams.Orientation.getValue(),Landscape);
		}
		
		
		// Raw pixel sizes are sent whatever orientation code was chosen.
		requestParams.put(DeviceParams.Width.getValue(),displayMetrics.widthPixels);
		requestParams.put(DeviceParams.Height.getValue(),displayMetrics.heightPixels);
		
		
		requestParams.put(Utils.extraParams(applicationContext));
		
		return requestParams;
	}
	/**
	 * returns freeBytesAvailable
	 */
	private long getFreeBytes(){		
		long freeBytesAvailable = 0L;		
		try{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are cast to long first; 4096-byte blocks times 1,000,000 blocks is
			// 4,096,000,000, which would overflow an int product.
			freeBytesAvailable = (long) stat.getBlockSize() *(long)stat.getAvailableBlocks();
		}
		catch(Exception ex){}
		return freeBytesAvailable;
	}
	/**
	 * Deletes and recreates the directory used for caching videos
	 */
	void clearAndCreateFileCache(){
		
		// The path is built outside the try, so a null applicationContext throws from here rather
		// than being caught.
		final String dirPath = applicationContext.getCacheDir()+"/"+DeviceParams.DirVideo.getValue();
		
		try
		{	
			if (new File(dirPath).exists()){
				Utils.deleteDirectory(new File(dirPath));
        	}	
			
			final File destinationDirectory = new File(dirPath);			
	        // The directory is recreated empty after the delete so later video downloads have a
	        // folder to write into.
	        destinationDirectory.mkdirs();
	        destinationDirectory.deleteOnExit();
	        
		}catch(Exception exp){  exp.printStackTrace(); }
	}
	/**
	 * Returns a cached ad only while its package is not installed; once it is installed the ad is
	 * evicted and null is returned.
	 */
	protected ApphypeAd getAd(String campaignId) {
		
		ApphypeAd ad = null;
		try{			
			ad = ads.get(campaignId);
			if(ad==null){
				return null;
			}
			Boolean installed = ad.isInstalled(applicationContext);
			if(installed ==false){
				return ad;
			} else{
				removeAd(ad);
				return null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * Keeps the ad in memory and saves both the package-to-campaign entry and the last fetched
	 * package, which registerInstall and removeGamePackageId rely on.
	 */
	private void putAd(ApphypeAd appHypeAd) {
		
		if(applicationContext==null){
			return;
		}
		
		if(appHypeAd==null){
			return;
		}		
		
		try
		{				
			ads.put(appHypeAd.getCampaignId(), appHypeAd);
			
			String key = Creative+appHypeAd.getGamePackage();
			SharedPreferences myPref = getPreference();								
			SharedPreferences.Editor edit = myPref.edit();
			edit.putString(key, appHypeAd.getCampaignId());
			edit.putString(Constants.CampaignPackage.getValue(), appHypeAd.getGamePackage());
			edit.commit();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Removes only the in-memory entry; the saved preference entries stay.
	 */
	protected void removeAd(ApphypeAd ad) {
		if(ad==null){
			return;
		}
		String campaignId = ad.getCampaignId();
		ads.remove(campaignId);
	}


	/**
	 * Creation is synchronized so that concurrent first calls create a single instance.
	 */
	protected static synchronized ApphypeController getInstance(){
		if(mInstance==null){
			mInstance = new ApphypeController();
		}
		return mInstance;
	}
}
