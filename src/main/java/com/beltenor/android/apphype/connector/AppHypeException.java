/*
 * Unchecked exception for the connector that can carry an HTTP status code and an application
 * error code along with the message. Constructors that take no codes leave both at 0, and the
 * setters let a caller fill them in after construction.
 */
package com.beltenor.android.apphype.connector;

public class AppHypeException extends RuntimeException {

	private static final long serialVersionUID = 1624023060254600282L;
	private int httpErrorCode;
	private int appErrorCode;

	public AppHypeException() {
		super();
	}

	/**
	 * Sets both codes but passes no message, so getMessage() returns null.
	 */
	public AppHypeException(int httpCode, int appCode) {
		super();
		httpErrorCode = httpCode;
		appErrorCode=appCode;
	}

	public AppHypeException(String message) {
		super(message);
	}

	public AppHypeException(String message, int httpCode, int appCode) {
		super(message);
		httpErrorCode = httpCode;
		appErrorCode=appCode;
	}

	public AppHypeException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public AppHypeException(Throwable throwable) {
		super(throwable);
	}

	public final int getAppErrorCode() {
		return appErrorCode;
	}

	public final int getHttpErrorCode() {
		return httpErrorCode;
	}

	public final void setAppErrorCode(int appErrorCode) {
		this.appErrorCode = appErrorCode;
	}

	public final void setHttpErrorCode(int httpErrorCode) {
		this.httpErrorCode = httpErrorCode;
	}
	
	
}
