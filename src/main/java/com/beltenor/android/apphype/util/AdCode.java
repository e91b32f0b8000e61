/*
 * Maps ad kinds to integer codes; the static block indexes them at class load, so getByCode
 * returns the matching constant, or null for an unknown code.
 */
package com.beltenor.android.apphype.util;

import java.util.HashMap;
import java.util.Map;

public enum AdCode {
	Video(1),Interstitial(0);
	private int code;
	private static final  Map<Integer, AdCode> codeMap = new HashMap<Integer, AdCode>();
	
	static {
		for (AdCode adcode : AdCode.values()) {
			codeMap.put(adcode.getCode(), adcode);
		}
	}
	
	private AdCode(int code) {
		this.code=code;
	}
	
	public int getCode(){
		return this.code;
	}
	
	/** Get Ad code by providing codeNumber **/
	public static AdCode getByCode(int code){ return codeMap.get(code); }
}
