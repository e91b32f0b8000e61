/* Stand-in for the Adobe AIR runtime's FREObject, which only the AIR runtime ships: a value passed between ActionScript and the extension. */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	/**
	 * A wrong type throws ClassCastException here, where AIR throws FRETypeMismatchException.
	 */
	public int getAsInt() {
		return ((Number) value).intValue();
	}

	public String getAsString() {
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}
}
