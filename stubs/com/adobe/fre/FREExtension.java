/* Stand-in for the Adobe AIR runtime's FREExtension, which only the AIR runtime ships: the members the extension implements. */
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String extensionId);

	void dispose();

	void initialize();
}
