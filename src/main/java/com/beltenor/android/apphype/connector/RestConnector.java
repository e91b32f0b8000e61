/*
 * Sends POST requests to the ad server and returns the response body as a string. executePost
 * builds the full URL from a root fixed at first use, an encoded path and a query string.
 * getPostResponse then sets the headers, sends the body through a new HttpClient and reads the
 * whole reply. Any status other than 200 goes to handleException, which turns it into an
 * AppHypeException. One shared instance holds the root URL and the timeout parameters.
 */
package com.beltenor.android.apphype.connector;

import com.beltenor.android.apphype.util.ErrorCode;
import com.beltenor.android.apphype.util.ErrorMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RestConnector {
	/**
	 * Computed once in the constructor, so Config changes made after the first getInstance call do
	 * not reach requests.
	 */
	private String baseURL;
	private static RestConnector restCon = null;
	private final int TimeOut = 30 * 1000; // 30 seconds connection and socket timeout
	/**
	 * Shared by every client that getHttpClient creates; the timeouts are written to it again
	 * before each request.
	 */
	private HttpParams httpParams = new BasicHttpParams();
	private final String AppFault = "appHypeFault";
	private final String AppErrorCode = "appErrorCode";
	private final String Accept = "accept";
	private final String UserAgent = "user-agent";
	private final String Mobile = "Mobile";
	private final String ContentType = "Content-Type";
	private final int SuccessCode = 200;


	private RestConnector() throws AppHypeException {
		baseURL = Config.getInstance().getProtocol() + Config.getInstance().getBaseURL() + Config.getInstance().getServerName();
	}
	
	public static RestConnector getInstance() throws AppHypeException {
		if (null == restCon) {
			restCon = new RestConnector();
		}
		return restCon;
	}
	
	public String executePost(String path, Hashtable<String, String> queryParams,  String postBody, Hashtable<String, String> headerParams, Hashtable<String, String> formParams) throws Exception {
		String queryStr = buildQueryString(queryParams);
		// URLEncoder encodes for HTML forms, so the result is patched: "ads/load me" encodes to
		// "ads%2Fload+me", and the replacements turn it into "ads/load%20me", which keeps the path
		// slashes and sends spaces as %20.
		path = URLEncoder.encode(path, "UTF-8");
		String postUrl = baseURL+ path.replace("+", "%20").replace("%2F", "/")+queryStr;
		return getPostResponse(postUrl, headerParams, postBody);
	}
	
	private void populateHeaders(HttpRequestBase httpObjRef, Hashtable<String, String> headerParams) {
		httpObjRef.setHeader(ContentType, Config.getInstance().getContentType());
		httpObjRef.setHeader(Accept, Config.getInstance().getAccept());
		httpObjRef.setHeader(UserAgent, Mobile);
		// Caller headers are applied after the defaults, and setHeader replaces an existing value,
		// so a caller can override Content-Type, accept or user-agent. headerParams must not be
		// null, or keySet throws NullPointerException.
		Set<String> keys = headerParams.keySet();
		for (String key: keys) {
			String value =  headerParams.get(key);
			httpObjRef.setHeader(key, value);
		}
	}
	
	public String getPostResponse(String postUrl, Hashtable<String, String> headerParams, String bodyPayLoad) throws Exception {
		HttpClient httpclient = getHttpClient();
		HttpPost httppost = new HttpPost(postUrl);
		populateHeaders(httppost, headerParams);		
		if (null != bodyPayLoad) {
			ByteArrayEntity bodyEntity = new ByteArrayEntity(bodyPayLoad.getBytes("UTF8"));
			httppost.setEntity(bodyEntity);
		}
		HttpResponse response = httpclient.execute(httppost);
		// The body is read before the status check so the error handler can parse it.
		String responseStr = buildResponseFromEntity(response.getEntity());
		if (response.getStatusLine().getStatusCode() != SuccessCode){
			handleException(response, responseStr);
		}
		return  responseStr;
	}
	
	/**
	 * Always throws. A body that is not JSON gives a parsing error carrying the status and reason
	 * phrase. Otherwise appHypeFault.appErrorCode must be present and numeric, or org.json or
	 * Integer.valueOf throws instead. Listed statuses keep the raw body and both codes; any other
	 * status becomes a generic internal error.
	 */
	private void handleException(HttpResponse response, String responseStr) throws Exception {
		JSONObject errResponse = null;
		int httpStatusCode = response.getStatusLine().getStatusCode();
		try {
			errResponse = new JSONObject(responseStr);
		} catch (Exception e) {
			throw  new AppHypeException(ErrorMsg.ParsingError.getMsg()+httpStatusCode+" "+response.getStatusLine().getReasonPhrase());
		}
		int appErrorCode = Integer.valueOf(errResponse.getJSONObject(AppFault).getString(AppErrorCode));
		if (isErrorCodeExist(httpStatusCode)) {
			throw  new AppHypeException(responseStr, httpStatusCode, appErrorCode);
		}
		else {
			throw  new AppHypeException(ErrorMsg.SorryMsg.getMsg(),ErrorCode.InternalError.getCode(),ErrorCode.InternalAppError.getCode());
		}
	}
	
	private boolean isErrorCodeExist(int httpStatusCode) {
		if (httpStatusCode != ErrorCode.NotFound.getCode() && 
				httpStatusCode  != ErrorCode.BadRequest.getCode()  &&
				httpStatusCode  != ErrorCode.UnAuthorize.getCode() &&  
				httpStatusCode  != ErrorCode.HypeError.getCode() &&
				httpStatusCode  != ErrorCode.InternalError.getCode()) {
			return false;
		}
		return true;
	}
	
	public String  buildQueryString(Hashtable<String, String> queryParams) throws UnsupportedEncodingException {
		// Always starts with "?" and ends each pair with "&": {"a":"1"} gives "?a=1&", and null or
		// empty input gives "?". Pair order follows the Hashtable's key order.
		StringBuffer queryString = new StringBuffer("?");

		if (null != queryParams) {
			Set<String> allKeys = queryParams.keySet();
			for (String key: allKeys) {
				String value = queryParams.get(key);
				queryString.append(URLEncoder.encode(key, "UTF-8")+"="+ URLEncoder.encode(value, "UTF-8")+"&");
			}
		}
		return queryString.toString();
	}
	
	private HttpClient getHttpClient() {
		HttpConnectionParams.setConnectionTimeout(httpParams,TimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
		return new DefaultHttpClient(httpParams);
	}
	
	private String buildResponseFromEntity(HttpEntity httpEntity) throws IllegalStateException, IOException { 
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));  
	    StringBuilder builder = new StringBuilder();
	    // readLine strips line terminators, so a multi-line body is joined without separators. The
	    // bytes are decoded with the platform default charset.
	    for (String line = null; (line = reader.readLine()) != null;) {  
		    builder.append(line);  
	    }  
	    return  builder.toString();  
	}
	
}
