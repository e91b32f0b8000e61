/*
 * Drives one interstitial ad through the AIR extension by calling its functions by name, as the
 * runtime would. After each step it waits for the event that the extension dispatches back through
 * its context. The calls follow the SDK's order: initialize with the keys, load code 0, wait for
 * availability, show, start the requested screen, then close. Events are matched by substring, so
 * the names are written exactly as the extension dispatches them.
 */
package com.beltenor.android.apphype.example;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.beltenor.android.apphype.extensions.air.AppHypeExtension;
import com.beltenor.android.apphype.sdk.InterstitialAdActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An Adobe AIR app using the extension, with the stand-in AIR runtime doing the runtime's part,
 * under Robolectric: mvn test -Dtest=ExampleAir
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAir {
	private FREContext context;
	private Map<String, FREFunction> functions;

	/**
	 * Looks the function up by name in the map that the context returned; an unknown name yields
	 * null and a NullPointerException.
	 */
	private FREObject call(String function, FREObject... args) {
		System.out.println("AIR app calls " + function);
		return functions.get(function).call(context, args);
	}

	@Test
	public void air() throws Exception {
		ExampleHost app = new ExampleHost();
		// the runtime loads the extension and gives its context the app's activity
		AppHypeExtension extension = new AppHypeExtension();
		extension.initialize();
		context = extension.createContext("com.beltenor.apphype");
		context.setActivity(app.activity);
		functions = context.getFunctions();

		// Both arguments are wrapped as FREObjects, the way the runtime passes values to extension
		// functions.
		call("intialize", FREObject.newObject(ExampleHost.ApiKey), FREObject.newObject(ExampleHost.SecretKey));
		call("enableLogs");
		call("loadAd", FREObject.newObject(0));
		ExampleHost.await(context.dispatched, "onAdAvilable");
		System.out.println("isAvailable(0) returned " + call("isAvailable", FREObject.newObject(0)).getAsBool());
		call("showAd", FREObject.newObject(0));
		// Robolectric does not start activities on its own, so the intent that showAd requested is
		// built here into the ad screen, which then dispatches onShow.
		app.startRequestedScreen(InterstitialAdActivity.class);
		ExampleHost.await(context.dispatched, "onShow");
		call("closeAd");
		ExampleHost.await(context.dispatched, "onHide");
		// Disposes of the context before stopping the server, which releases the server's port for
		// later tests.
		context.dispose();
		app.server.stop();
	}
}
