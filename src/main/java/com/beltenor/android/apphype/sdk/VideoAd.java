/*
 * Builds a video ad from server JSON and downloads its video file in the background. The
 * constructor reads the playback flags from the nested video object and, when that object has a
 * URL, starts a worker thread that saves the file into the app cache directory. The worker then
 * reports success or failure to the supplied listener. The getters pass the flags, the cached path
 * and a streaming Uri to the screen that plays the ad, and cleanup deletes the cached file.
 */
package com.beltenor.android.apphype.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;
import com.beltenor.android.apphype.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class VideoAd extends ApphypeAd{
	private String videoUrl;
	private int lockoutTime = 0;
	private boolean allowSkip = true;
	private boolean allowHide = false;
	private boolean allowClick = true;
	private boolean postFullScreen = false;
	private String cachedVideoPath = null;
	/**
	 * Skip lockout in milliseconds, used when the video object has no lock-time key: a missing key
	 * gives 5000, so skip appears after five seconds.
	 */
	private final int DefLockTime = 5000;
	private static final int BufferLen = 4096;
	private VideoDownloadListener videoFetchListener = null;
	   
	/**
	 * Creates a {@link com.beltenor.android.apphype.sdk.VideoAd} object from {@link org.json.JSONObject}
	 * @param options - JSONObject containing {@link com.beltenor.android.apphype.sdk.VideoAd} data
	 */
	public VideoAd(JSONObject options) throws JSONException, Exception {
		super(options);
	}
	
	/**
	 * Initializes a {@link com.beltenor.android.apphype.sdk.VideoAd} object from given data.
	 * @param context - an Android Context
	 * @param data - data returned from server.
	 * @param downloadListener - a listener to notify when video has finished downloading
	 */
	public VideoAd(Context context, JSONObject data, VideoDownloadListener downloadListener) throws Exception, JSONException {
		// Common initialization
		this(data);
		
		// Set before downloadVideo runs, because the worker thread calls this listener when it
		// finishes.
		videoFetchListener = downloadListener;
		
		// If the interstitial has html properties, add it.
		if (data.has(Constants.AdHtml.getValue())){
			// Only the presence of the key matters, and its value is not read; it makes the
			// activity switch to the HTML screen after the video.
			postFullScreen = true;
		}
		
		// Now intialize video properties
		if (data.has(Constants.Video.getValue())){
			JSONObject videoObject = data.getJSONObject(Constants.Video.getValue());
			setVideoProperties(videoObject);
			if(videoObject.has(Constants.VideoUrl.getValue())){
				videoUrl = videoObject.getString(Constants.VideoUrl.getValue());
				// The download runs on its own thread, so the listener may be called after the
				// constructor has returned.
				downloadVideo();
			}
			// A video object without a URL key fails construction, while data with no video key at
			// all leaves videoUrl null and raises nothing.
			if(videoUrl == null){
				throw new Exception(ErrorMsg.NoVideo.getMsg());
			}
		}
	}
	
	private void setVideoProperties(JSONObject data){
		lockoutTime = data.optInt(Constants.LockTime.getValue(), DefLockTime);
		// Each flag falls back to its field's current value, so missing keys keep skip on, hide
		// off and click on.
		allowSkip = data.optBoolean(Constants.AllowSkip.getValue(), allowSkip);
		allowHide = data.optBoolean(Constants.AllowHide.getValue(), allowHide);
		allowClick = data.optBoolean(Constants.AllowClick.getValue(), allowClick);
	}

	public Boolean allowSkip(){
		return allowSkip;
	}
	
	public Boolean allowHide(){
		return allowHide;
	}
	
	public Boolean allowClick(){
		return allowClick;
	}
	
	public int getSkipLockoutTime(){
		return lockoutTime;
	}
	
	public Boolean showPostFullScreen(){
		return postFullScreen;
	}
	
	public String getCachedPath(){
		return cachedVideoPath;
	}
	
	public Uri getStreamingUri(){
		Uri videoUri = null; 
        // An empty URL returns null instead of a Uri parsed from an empty string.
        if (videoUrl.length() > 0) {
        	videoUri = Uri.parse(videoUrl);
        }
        return videoUri;
	}
	
	private void saveVideo() throws Exception{	
		// Create required directories, if not already present!
		File cacheDir = new File(ApphypeController.applicationContext.getCacheDir() + "/" + DeviceParams.DirVideo.getValue() + "/" + Constants.Video.getValue());
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		
		// Save video to disk
		String filename = (Constants.Video.getValue() + "-" + getCampaignId() + ".mp4");
		Utils.downloadVideo(videoUrl, filename, cacheDir);
		// Set only after the download call returns without throwing, so a failed download leaves
		// the path null and cleanup deletes nothing.
		cachedVideoPath = cacheDir.getAbsolutePath() + "/" + filename;
		AppHypeLog.debug(cachedVideoPath);
	}

	void downloadVideo() {
		new Thread(new Runnable() {
			public void run() {
				// Attaches a Looper to this new thread, because the listener callbacks run here
				// and not on the main thread.
				Looper.prepare();
				try {
					saveVideo();
					videoFetchListener.success(VideoAd.this);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from saving is reported as an SDK error with the video-error
					// subcode.
					videoFetchListener.failure(new AppHypeException(e.getMessage(), ErrorCode.SDKError.getCode(), ErrorCode.VideoError.getCode()));
				}
			}
		}).start();
	}
	
	void cleanup() throws Exception {
		AppHypeLog.log("(CLEANUP) " + getCampaignId());
		// A null path or a missing file is not an error; only a failed delete throws.
		if (cachedVideoPath != null) {
			// cachedVideoPath is already absolute
			File savedVideo = new File(cachedVideoPath);
			if (savedVideo.exists()){
				boolean result = savedVideo.delete();
				if (!result) {
					throw new Exception("Failed to delete file!");
				}
			}
		}
	}

}
