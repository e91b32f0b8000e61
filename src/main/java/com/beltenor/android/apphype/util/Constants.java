/*
 * Holds fixed strings, each read through getValue. Most are keys for request parameters and stored
 * ad data; a few are literal values, such as the file extension and the "##" separator.
 */
package com.beltenor.android.apphype.util;

/**Names of Constants being used in package **/
public enum Constants {
	ApiKeys("apiKey"),SecretKeys("secretKey"),SdkVersion("sdkVersion"),
	CONTEXT("context"),LogTag("App42"),AdUnit("adUnit"),Video("video"),Interstitial("Interstitial"),Zero("0"),
	TimeStamp("timeStamp"),AdHtml("adHtml"),Success("success"),ActionUrl("actionUrl"),
	CampaignId("campaignId"),CampaignPackage("campaignPackage"),Campaign("campaign"),
	/**
	 * Alpha's "1.0" is what Utils.extraParams sends as the sdkVersion value.
	 */
	CampaignType("campaignType"),Alpha("1.0"),MaxLaunch("maxLaunch"),Launch("launch"),
	RefreshTime("refreshTime"),AllowSkip("allowSkip"),AllowHide("allowHide"),AllowClick("allowClick"),
	LockTime("lockTime"),VideoUrl("url"),Background("background"),Version("version"),
	IsCrossPromo("isCrossPromo"),Cpi("cpi"),ImageName("fullscreen"),Extension(".jpg"),ImageUrl("imageUrl"),
	Separator("##"),Images("images"),IconUrl1("iconUrl1"),IconUrl2("iconUrl2"),
	IconUrl3("iconUrl3"),IconUrl4("iconUrl4");

	private String value;
	private Constants(String value){
		this.value=value;
	}
	
	public String getValue(){
		return value;
	}
}
