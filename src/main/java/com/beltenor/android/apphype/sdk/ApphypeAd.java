/*
 * Holds one ad parsed from a server JSON object: campaign and package identifiers, action URL,
 * HTML, optional image and icon URLs, orientation, ad unit code and a time to live. Subclasses
 * supply cleanup for their media. Because the fetch time is stamped when the object is built,
 * isExpired measures the time to live from construction.
 */
package com.beltenor.android.apphype.sdk;

import android.content.Context;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.DeviceParams;
import com.beltenor.android.apphype.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApphypeAd {
	public int getAdCode() {
		return adCode;
	}

	private String gamePackage;
	private String campaignId;
	private String actionUrl;
	private Boolean sentImpression = false;
	private Boolean sentClick = false;

	protected int adOrientation = 0;

	private long ttl = 0;
	/**
	 * Field initializers run before the constructor body, so expiry counts from the moment the
	 * object is created.
	 */
	private long fetchTime = System.currentTimeMillis();

	protected String creativeType;
	private String imageUrl;
	private ArrayList<String> iconsUrl;
	private String htmlData;
	private int adCode;

	public static interface VideoDownloadListener {
		public void success(ApphypeAd currentAd);

		public void failure(AppHypeException ex);
	}

	ArrayList<String> getIconsUrl() {
		return iconsUrl;
	}

	String getHtmlData() {
		return this.htmlData;
	}

	String getImageUrl() {
		return this.imageUrl;
	}

	public void onClick() {
		onClick(null);
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public Boolean onClick(String source) {
		if (this.sentClick) {
			AppHypeLog.log("Already sent click successfully.");
			return true;
		}
		return true;
	}

	abstract void cleanup() throws Exception;

	/**
	 * Only the HTML field is required, and getString throws JSONException when it is absent. Other
	 * fields fall back: orientation to 1, ad unit and refresh time to 0, strings to empty.
	 */
	public ApphypeAd(JSONObject jsonObj) throws Exception, JSONException {
		gamePackage = jsonObj.optString(Constants.CampaignPackage.getValue(),
				"");
		actionUrl = jsonObj.optString(Constants.ActionUrl.getValue(), "");
		campaignId = jsonObj.optString(Constants.CampaignId.getValue(), "");
		creativeType = jsonObj.optString(Constants.CampaignType.getValue(), "");
		htmlData = jsonObj.getString(Constants.AdHtml.getValue());
		adOrientation = jsonObj.optInt(DeviceParams.Orientation.getValue(), 1);
		adCode = jsonObj.optInt(Constants.AdUnit.getValue(), 0);
		ttl = jsonObj.optLong(Constants.RefreshTime.getValue(), 0);
		// refresh time arrives in seconds
		this.ttl = this.ttl * 1000;
		parseImages(jsonObj);

	}

	private void parseImages(JSONObject jsonObj) throws JSONException {
		// Without an images object, imageUrl and iconsUrl stay null rather than empty.
		if (jsonObj.has(Constants.Images.getValue())) {
			JSONObject imageJson = jsonObj.getJSONObject(Constants.Images
					.getValue());
			this.imageUrl = imageJson.optString(Constants.ImageUrl.getValue(),
					"");
			this.iconsUrl = new ArrayList<String>();
			// Icons are stored in the order 1, 2, 3, 4; missing ones are empty strings.
			iconsUrl.add(imageJson
					.optString(Constants.IconUrl1.getValue(), ""));
			iconsUrl.add(imageJson
					.optString(Constants.IconUrl2.getValue(), ""));
			iconsUrl.add(imageJson
					.optString(Constants.IconUrl3.getValue(), ""));
			iconsUrl.add(imageJson
					.optString(Constants.IconUrl4.getValue(), ""));
		}
	}

	public void onImpression() {
		AppHypeLog.log("Already sent impression successfully.");
	}

	String getCampaignId() {
		return campaignId;
	}

	String getGamePackage() {
		return gamePackage;
	}

	String getFormat() {
		return creativeType;
	}

	Boolean hasSentImpression() {
		return sentImpression;
	}

	Boolean hasSentClick() {
		return sentClick;
	}

	/**
	 * A time to live of 0 or less never expires. Example: fetched at 1000 ms with a ttl of 5000
	 * ms, the ad counts as expired from 6001 ms onward.
	 */
	Boolean isExpired() {
		if (this.ttl > 0)
			return (System.currentTimeMillis() > (this.fetchTime + this.ttl));

		return false;
	}

	Boolean isInstalled(Context mContext) {
		return Utils.packageIsInstalled(gamePackage, mContext);
	}

	int getRequiredOrientation() {
		return adOrientation;
	}

}
