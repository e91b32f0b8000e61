package com.beltenor.android.apphype.connector;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of string request parameters, sent along with
 * requests as a JSON body.
 * */
public class RequestParams {
	/** the concurrent map of parameters */
	private ConcurrentHashMap<String, String> urlParams;

	/**
	 * Constructs a new empty <code>RequestParams</code> instance.
	 */
	public RequestParams() {
		init();
	}

	/**
	 * puts a new key/value parameter string combo into the request
	 */
	public final void put(String key, String value) {
		// ConcurrentHashMap rejects null keys and values, so those pairs are skipped silently.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}

	}

	/**
	 * puts a new key/value parameter int combo into the request
	 */
	public final void put(String key, int value) {
		if (key != null) {
			urlParams.put(key, String.valueOf(value));
		}

	}

	/**
	 * puts all the parameter into the request
	 */
	public final void put(HashMap<String, String> extraParams) {
		// putAll throws NullPointerException if extraParams, or any of its keys or values, is
		// null.
		urlParams.putAll(extraParams);
	}
	
	/** removes  the entry from parameter list
	 * @param key Param name
	 */
	public final void remove(String key) {
		urlParams.remove(key);
	}
	
	/**
	 * @return string for the request body
	 */
	public final String toString() {
		// Every value is written as a JSON string, so put("n", 5) becomes "n":"5". Key order
		// follows the map, not insertion.
		JSONObject obj = new JSONObject();
		try {
		for (ConcurrentHashMap.Entry<String, String> entry : urlParams
				.entrySet()) {
			obj.put(entry.getKey(), entry.getValue());		
		}
		} catch(JSONException e) {
			// The error is only logged, and the entries added so far are still returned.
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void init() {
		urlParams = new ConcurrentHashMap<String, String>();
	}
}
