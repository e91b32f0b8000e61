/*
 * Numeric error codes read through getCode; some reuse HTTP status numbers, others lie between
 * 1413 and 1513, and SDKError is 0.
 */
package com.beltenor.android.apphype.util;

public enum ErrorCode {
	BadRequest(400),UnAuthorize(401),NotFound(404),InternalError(500),
	HypeError(413),InternalAppError(1500),HypeAppError(1413),SDKError(0),
	AlreadyInstalled(1501), AdNotFound(1504),VideoError(1505), ImageError(1506),
	IntegrationError(1510),InternetConnectivty(1513);

	private int code;
	private ErrorCode(int code) {
		this.code=code;
	}
	
	public int getCode(){
		return code;
	}
}
