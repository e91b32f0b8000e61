/*
 * Holds process-wide connection settings in one lazily created instance. RestConnector joins
 * protocol, base URL and server name into its request root, and reads the content and accept types
 * when it sets each request's headers.
 */
package com.beltenor.android.apphype.connector;

import com.beltenor.android.apphype.util.ErrorMsg;

public final class Config {
	
	private static Config config;
	private String protocol = "http://";
	private String baseURL ="api.adserver.example/";
	private String serverName="hype/1.0/";
	private String contentType = "application/json",acceptType = "application/json"; 
	private Config() {
	}
	
	/**
	 * The instance is created on the first call and reused after that, so a setter called through
	 * any reference changes what every later reader sees.
	 */
	public static Config getInstance() {
		if (null == config) {
			try {
				config = new Config();
			} catch (AppHypeException e) {
				throw new AppHypeException(ErrorMsg.WrongConfig.getMsg());
			}
		}
		return config;
	}
	
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getServerName() {
		return serverName;
	}

	public void setBaseURL(String protocol, String baseUrl, Integer port) {
		this.protocol = protocol;
		this.baseURL = baseUrl + ":" + port + "/";
	}

	public String getBaseURL() {
		return baseURL;
	}
	
	public void setContentType(String type) {
		contentType = type;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public void setAccept(String type) {
		acceptType = type;
	}
	
	public String getAccept() {
		return acceptType;
	}
}
