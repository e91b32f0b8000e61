/*
 * Builds the request signature by copying the params into a TreeMap so the names come in sorted
 * order, joining each name and value with no separator, signing the string's UTF-8 bytes with
 * HmacSHA1 under the secret key and Base64-encoding the result. A separate helper formats the
 * current time as a UTC timestamp with milliseconds.
 */
package com.beltenor.android.apphype.sdk;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: an HmacSHA1, keyed with the secret key, over every param name and value in name
 * order, Base64-encoded.
 */
class SignUtils {

	private static final String Algorithm = "HmacSHA1";
	private static final String TimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * A new SimpleDateFormat is made on each call because the class is not thread-safe. The UTC
	 * zone keeps the time in step with the literal Z suffix.
	 */
	static String getUTCFormattedTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat(TimeFormat, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	static String sign(String secretKey, Hashtable<String, String> params) throws Exception {
		StringBuilder data = new StringBuilder();
		// The TreeMap orders entries by name whatever the Hashtable's own order is, so {b=2, a=1}
		// always gives the string a1b2.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			data.append(entry.getKey()).append(entry.getValue());
		}
		Mac mac = Mac.getInstance(Algorithm);
		mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), Algorithm));
		// NO_WRAP keeps the encoded signature on one line with no trailing newline.
		return Base64.encodeToString(mac.doFinal(data.toString().getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
