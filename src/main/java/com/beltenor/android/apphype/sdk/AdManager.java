/*
 * Keeps one prefetched ad per ad unit and shows it on request. load fetches a campaign through
 * ApphypeController, records its id, then downloads its images on a background thread and reports
 * onAdAvailable or onFailedToLoad. isAvailable peeks at the cache without consuming it, while show
 * consumes the entry and starts the matching ad activity on the UI thread, at most once per five
 * seconds.
 */
package com.beltenor.android.apphype.sdk;

import android.app.Activity;
import android.content.Intent;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.util.AdCode;
import com.beltenor.android.apphype.util.Connectivity;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;
import com.beltenor.android.apphype.util.Utils;

import java.io.File;
import java.util.HashMap;

public class AdManager {
	/**
	 * Maps an ad unit code to the campaign id of its prefetched ad; an entry is dropped when its
	 * images fail, when it is shown, or when the controller no longer knows the campaign.
	 */
	private static volatile HashMap<Integer, String> ads = new HashMap<Integer, String>();
	/**
	 * Only the key matters: a unit is in flight while present, and the fetch response removes it
	 * whatever the outcome.
	 */
	private static volatile HashMap<Integer, Boolean> loadingAds = new HashMap<Integer, Boolean>();
	private static Activity lastActivity;
	private static long lastDisplayTime = 0, minDisplayInterval = 5 * 1000;
	private static final int BufferLen = 1024;

	/**
	 * Reads or consumes the cached campaign id and resolves it to an ad; when either step yields
	 * nothing, the entry is cleared so the next load fetches afresh.
	 */
	private static ApphypeAd getAd(int adUnit, boolean remove) {
		ApphypeAd ad = null;
		String campId;
		if (remove) {
			campId = ads.remove(adUnit);
		} else {
			campId = ads.get(adUnit);
		}
		if (campId != null) {
			ad = ApphypeController.getInstance().getAd(campId);
		}
		if (ad == null) {
			ads.remove(adUnit);
		}
		return ad;
	}

	/**
	 * Starts a fetch only when no usable ad is cached and none is already loading. With remove set,
	 * the cached entry is consumed before the check, forcing a new fetch.
	 */
	static void load(final int adUnit, boolean remove) {
		ApphypeAd ad = getAd(adUnit, remove);
		// A unit already being fetched is not fetched again, even when remove has just cleared its
		// cached entry.
		Boolean loading = loadingAds.containsKey(adUnit);
		if (ad == null && !loading) {
			loadingAds.put(adUnit, true);
			ApphypeController.fetch(adUnit, new ApphypeController.OnFetchResponse() {
				@Override
				public void onFetchResponse(ApphypeAd adObject, int fetchedAdUnit, AppHypeException exception) {
					loadingAds.remove(fetchedAdUnit);
					if (exception != null) {
						if (ApphypeController.apphypeListener != null) {
							ApphypeController.apphypeListener.onFailedToLoad(exception);
						}
					} else {
						// The id is stored before the images download; downloadImage removes it
						// again if the images cannot be saved.
						ads.put(fetchedAdUnit, adObject.getCampaignId());
						downloadImage(adObject, fetchedAdUnit);
					}
				}
			});
		}
	}

	/**
	 * Downloads the main image and four icons into a cache subfolder chosen by ad type; returns
	 * how many icons were saved, counted per ad so that downloads running at once keep apart.
	 */
	private static int saveImage(ApphypeAd adObj) throws Exception {

		File dir = null;
		if (adObj.getAdCode() == AdCode.Video.getCode()) {
			dir = new File(ApphypeController.applicationContext.getCacheDir() + "/" + DeviceParams.DirVideo.getValue());
		} else {
			dir = new File(ApphypeController.applicationContext.getCacheDir() + "/" + DeviceParams.DirImage.getValue());
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int iconCount = 0;
		// A failed main image throws, which the download thread reports as a load failure; icon
		// failures are only counted.
		Utils.downloadImage(adObj.getImageUrl(), getFilePath(adObj, Constants.ImageName.getValue()), dir);
		iconCount += saveIcon(adObj.getIconsUrl().get(0), dir, getFilePath(adObj, Constants.IconUrl1.getValue()));
		iconCount += saveIcon(adObj.getIconsUrl().get(1), dir, getFilePath(adObj, Constants.IconUrl2.getValue()));
		iconCount += saveIcon(adObj.getIconsUrl().get(2), dir, getFilePath(adObj, Constants.IconUrl3.getValue()));
		iconCount += saveIcon(adObj.getIconsUrl().get(3), dir, getFilePath(adObj, Constants.IconUrl4.getValue()));
		return iconCount;
	}

	private static String getFilePath(ApphypeAd adObj, String fileName) {
		// For a file name N, campaign id C and orientation O this yields N_CO followed by the
		// extension, so each campaign and orientation gets its own file.
		return fileName + "_" + adObj.getCampaignId() + adObj.getRequiredOrientation() + Constants.Extension.getValue();
	}

	private static int saveIcon(String imgUrl, File dir, String iconName) {
		try {
			Utils.downloadImage(imgUrl, iconName, dir);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static void downloadImage(final ApphypeAd apphypeAd, final int adUnit) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					int iconCount = saveImage(apphypeAd);
					// For example, two of the four icons saved gives iconCount 2, so the ad is
					// dropped and onFailedToLoad fires; three or four icons count as loaded.
					if (iconCount < 3) {// minimum 3 icons are required
						// An ad without its images is not kept as available.
						ads.remove(adUnit);
						if (ApphypeController.apphypeListener != null) {
							ApphypeController.apphypeListener
									.onFailedToLoad(new AppHypeException(ErrorMsg.RequestFailed.getMsg(), ErrorCode.SDKError.getCode(), ErrorCode.ImageError
											.getCode()));
						}
					} else {
						if (ApphypeController.apphypeListener != null) {
							ApphypeController.apphypeListener.onAdAvailable(AdCode.getByCode(adUnit));
						}
					}
				} catch (Exception e) {
					ads.remove(adUnit);
					if (ApphypeController.apphypeListener != null) {
						ApphypeController.apphypeListener
								.onFailedToLoad(new AppHypeException(e.getMessage(), ErrorCode.SDKError.getCode(), ErrorCode.ImageError.getCode()));
					}
				}

			}
		};
		t.start();

	}

	static boolean isAvailable(int adUnit) {
		// An offline device reports no ad even when one is cached, and the cached entry is left in
		// place.
		if (Connectivity.isConnected(ApphypeController.applicationContext)) {
			ApphypeAd ad = getAd(adUnit, false);
			if (ad != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean isShowRequired(Activity mContext) {
		boolean show = true;
		// Being offline or not yet started reports onFailedToShow; a call within the display
		// interval is refused without any callback.
		if (!Connectivity.isConnected(mContext) || !AppHype.hasStarted()) {
			show = false;
			if (ApphypeController.apphypeListener != null) {
				ApphypeController.apphypeListener
						.onFailedToShow(new AppHypeException(ErrorMsg.ConfigError.getMsg(), ErrorCode.SDKError.getCode(), ErrorCode.IntegrationError.getCode()));
			}
		}
		// For example, after a show at time T, a call at T + 3000 ms fails this check, and one at
		// T + 5000 passes.
		if (System.currentTimeMillis() - lastDisplayTime < minDisplayInterval) {
			show = false;
		}

		return show;
	}

	static void show(final Activity mContext, int adUnit) {

		lastActivity = mContext;
		if (!isShowRequired(mContext)) {
			return;
		}
		// This is set before the ad lookup, so a call that finds no ad still starts a new
		// five-second interval.
		lastDisplayTime = System.currentTimeMillis();

		final ApphypeAd ad = getAd(adUnit, true);
		if (ad == null) {
			if (ApphypeController.apphypeListener != null) {
				ApphypeController.apphypeListener.onFailedToShow(new AppHypeException(ErrorMsg.AdNotAvailable.getMsg(), ErrorCode.SDKError.getCode(),
						ErrorCode.AdNotFound.getCode()));
			}
		} else {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launchAd(ad);
				}
			});

		}
	}

	private static void launchAd(ApphypeAd ad) {
		Intent intent = null;
		// Any code other than video opens the interstitial screen and is passed on as the
		// interstitial code.
		if (ad.getAdCode() == AdCode.Video.getCode()) {
			intent = new Intent(lastActivity, VideoAdActivity.class);
			intent.putExtra(Constants.AdUnit.getValue(), AdCode.Video.getCode());
		} else {
			intent = new Intent(lastActivity, InterstitialAdActivity.class);
			intent.putExtra(Constants.AdUnit.getValue(), AdCode.Interstitial.getCode());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("action", 1);
		intent.putExtra(Constants.CampaignId.getValue(), ad.getCampaignId());
		lastActivity.startActivity(intent);
	}
}
