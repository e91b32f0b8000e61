/*
 * Fixed message texts returned by getMsg, covering missing manifest entries and permissions,
 * failed requests, unavailable ads and connectivity.
 */
package com.beltenor.android.apphype.util;

/**Error Messages are being logged when some exceptions are occurred.**/
public enum ErrorMsg {
	NoVideo("No Video Url found"),
	WrongConfig("Instance Cannot be created due to wrong config."),
	ParsingError("Parsing error to response"),
	UnknowError("Unknown error"),
	RequestFailed("Ad request failed,Please try again"),
	PackageNotFound("No Capaign App package is found for promotion"),
	SorryMsg("We are sorry, something went wrong on our side."),
	ActivtyVideoNotAdded("Required VideoAdActivity not declared in Manifest, Please add."),
	InternetPerm("Required INTERNET permission not found in manifest."),
	NetworkPerm("Required ACCESS_NETWORK_STATE permission not found in manifest."),
	PhonePerm("Required READ_PHONE_STATE permission not found in manifest."),
	ManifestChecked("Manifest Checked successfully done."),
	ActivtyFullNotAdded("Required FullScreenAdActivity not declared in Manifest, Please add."),
	/**
	 * NullCheck and BlankCheck begin with a space because Utils.throwExceptionIfNullOrBlank
	 * appends them to a parameter name, as in "apiKey parameter can not be null".
	 */
	NullCheck(" parameter can not be null"),	
	BlankCheck(" parameter can not be blank"),
	AlreadyInstalled("Application is already instaleld"),
	AdNotAvailable("Ad is Not Available, Please preLoad it first."),
	ConfigError("SomeThing went wrong in SDK intergration."),
	ConnectionCheck("Please Check your Internet Connection");
	
	
	private String msg;
	
	private ErrorMsg(String msg){
		this.msg=msg;
	}
	
	public String getMsg(){
		return msg;
	}
}
