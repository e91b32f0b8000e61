/* Stand-in for the Adobe AIR runtime's FREFunction, which only the AIR runtime ships: the member the functions implement. */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
