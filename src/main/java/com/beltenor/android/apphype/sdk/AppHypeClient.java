/*
 * Sends signed POST requests for ad events on a background thread and hands the parsed reply to a
 * callback. recordEvent starts a thread that calls connectToServer. connectToServer builds sign
 * parameters (api key, version, timestamp), copies them into the headers, adds the request body
 * only to the signing table, signs that table with the secret key, and posts to the adRequest path
 * plus the event name. The reply is unwrapped to its inner response object; any failure becomes an
 * AppHypeException. The single shared instance holds the keys used for every request.
 */
package com.beltenor.android.apphype.sdk;

import com.beltenor.android.apphype.connector.AppHypeException;
import com.beltenor.android.apphype.connector.RequestParams;
import com.beltenor.android.apphype.connector.RestConnector;
import com.beltenor.android.apphype.util.Constants;
import com.beltenor.android.apphype.util.EventCodes;
import com.beltenor.android.apphype.util.Utils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHypeClient {

	private static AppHypeClient mInstance = null;
	private final String Body = "body";
	private final String Signature = "signature";
	private final String ADRequest = "adRequest/";
	private final String CallBack = "callBack";
	private String apiKey = null;
	private String secretKey = null;

	/**
	 * A fresh table is built per request, so each timestamp is taken at call time. Hashtable
	 * rejects null values, so apiKey must be non-null by the time a request is made.
	 */
	protected Hashtable<String, String> populateSignParams()
			throws JSONException {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(Constants.ApiKeys.getValue(), apiKey);
		params.put(Constants.Version.getValue(), Constants.Alpha.getValue());
		params.put(Constants.TimeStamp.getValue(),
				SignUtils.getUTCFormattedTimestamp());
		return params;
	}

	private AppHypeClient(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	/**
	 * Lazily creates the one shared client; later calls return that client and ignore their key
	 * arguments.
	 */
	public static AppHypeClient getInstance(String apiKey, String secretKey) {
		if (mInstance == null)
			mInstance = new AppHypeClient(apiKey, secretKey);
		return mInstance;
	}

	private JSONObject connectToServer(RequestParams reqParams, String request)
			throws AppHypeException {
		String response = null;
		try {
			System.out.println("###########################");
			Hashtable<String, String> queryParams = new Hashtable<String, String>();
			Hashtable<String, String> headerParams = new Hashtable<String, String>();
			Hashtable<String, String> signParams = populateSignParams();
			// Headers are copied before the body is added, so the signature covers the body while
			// the body travels only as the POST payload, not as a header.
			headerParams.putAll(signParams);
			signParams.put(Body, reqParams.toString());
			System.out.println(signParams.toString());
			String signature = SignUtils.sign(secretKey, signParams);
			headerParams.put(Signature, signature);
			System.out.println(headerParams.toString());
			// queryParams stays empty; the path is adRequest/ followed by the event string from
			// EventCodes.
			response = RestConnector.getInstance().executePost(
					ADRequest + request, queryParams, reqParams.toString(),
					headerParams, signParams);

			System.out.println(response.toString());
			return buildResponseJson(response);
		} catch (AppHypeException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AppHypeException(ex);
		}
	}

	/**
	 * Returns at once and runs the network call on a new thread, so callbacks fire on that thread,
	 * not the caller's. When requireCallBack is true, a missing callback is rejected here before
	 * any thread starts; when it is false, results and errors are dropped.
	 */
	void recordEvent(final RequestParams reqParams, final EventCodes event,
			final boolean requireCallBack, final AppHype.AppHypeCallback callBack)
			throws AppHypeException {

		if (requireCallBack) {
			Utils.throwExceptionIfNullOrBlank(callBack, CallBack);
		}

		Thread th = new Thread() {

			@Override
			public void run() {
				JSONObject responseJson;
				try {
					responseJson = connectToServer(reqParams, event.getEvent());
					if (requireCallBack) {
						callBack.onSuccess(responseJson);
					}
				} catch (AppHypeException ex) {
					if (requireCallBack) {
						callBack.onFailure(ex);
					}
				}
			}

		};
		th.start();

	}

	/**
	 * Expects a JSON shape of apphype then response; a missing level throws JSONException, which
	 * connectToServer wraps in AppHypeException.
	 */
	private JSONObject buildResponseJson(String jsonResponse)
			throws AppHypeException, JSONException {
		JSONObject jsonObj = new JSONObject(jsonResponse);
		JSONObject jsonObjApphype = jsonObj.getJSONObject("apphype");
		return jsonObjApphype.getJSONObject("response");
	}

}
