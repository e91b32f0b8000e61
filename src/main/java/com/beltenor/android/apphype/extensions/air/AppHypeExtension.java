/*
 * AIR entry point that creates one shared extension context and calls Utils.enableFlashApp when it
 * first creates it.
 */
package com.beltenor.android.apphype.extensions.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.beltenor.android.apphype.util.AppHypeLog;
import com.beltenor.android.apphype.util.Utils;

public class AppHypeExtension  implements FREExtension {

	public static FREContext context;
	/**
	 * Returns the existing context for any extensionId. After dispose clears the field, the next
	 * call builds a new context and calls Utils.enableFlashApp again.
	 */
	@Override
	public FREContext createContext(String extensionId) {
		AppHypeLog.log("AppHypeExtension extensionId: "+extensionId);
		if(context == null){
			context =new AppHypeExtensionContext();
			Utils.enableFlashApp();
		}
		return context;
	}

	@Override
	public void dispose() {
		context = null;		
	}

	@Override
	public void initialize() {
		AppHypeLog.log("AppHypeExtension.initialize");
		
	}
	
	
}
