/*
 * Static helpers the SDK uses to describe the device and to run its ad housekeeping. extraParams
 * builds a device-description map once and caches it, pulling the package name, device id,
 * platform, device type, density and last known location from the private helpers below. Other
 * groups handle network and foreground checks, and screen scaling through a density cached in a
 * static field. The rest cover streamed downloads to files, directory deletion, argument checks
 * that raise AppHypeException, and a launch counter kept in a private SharedPreferences file that
 * decides when ads may show.
 */
package com.beltenor.android.apphype.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.beltenor.android.apphype.connector.AppHypeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Utils {

	/**
	 * Sentinel compared with packageName and deviceId. Its text differs from their initial
	 * "unknown", so with a non-null context both getters re-read their value on every call.
	 */
	private static final String Unknown = "unkonwn";
	private static final String AndroidId = "android_id";
	private static final int Eclair = 7;
	private static final int Froyo = 8;
	private final static int videoBuffer = 1024 * 4;
	private final static int imageBuffer = 1024;
	/**
	 * Display density shared by dpToPx and getScaledSize; -1 means not read yet, and any value
	 * above 0 is reused for the rest of the process.
	 */
	private static float density = -1;
	private static String packageName = "unknown";
	public static boolean isFlashApp = false;
	private static String deviceId = "unknown";
	private static HashMap<String, String> deviceParams;

	/**
	 * When the Flash flag is set and the name starts with "air", the first four characters are
	 * dropped, so "air.com.game" becomes "com.game". With a null context the stored name is
	 * returned, subject to the same strip.
	 */
	private static String getPackageName(Context context) {
		if (!packageName.equals(Unknown) && context != null)
			packageName = context.getPackageName();
		if (isFlashApp && packageName.startsWith("air"))
			packageName = packageName.substring(4);
		return packageName;
	}

	/**
	 * Sets a process-wide flag read by getPackageName. Call it before extraParams, because the
	 * cached map keeps whatever package name its first call produced.
	 */
	public static void enableFlashApp() {
		isFlashApp = true;
	}

	/**
	 * Joins Build.PRODUCT and the secure ANDROID_ID with an underscore, so product "foo" and id
	 * "abc12" give "foo_abc12". If either value is null, the previously stored id is kept.
	 */
	public static String getDeviceId(Context context) {
		if (!deviceId.equals(Unknown) && context != null) {
			String product = Build.PRODUCT;
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), AndroidId);
			if (product != null && androidId != null)
				deviceId = product + "_" + androidId;
		}
		return deviceId;
	}

	/**
	 * Parses the string form of the API level; a parse failure or a level below 7 returns false.
	 */
	public static boolean androidVersionSupported() {
		boolean version_CheckOk = false;
		try {
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion >= Eclair)
				version_CheckOk = true;
		} catch (Exception e) {
		}
		return version_CheckOk;
	}

	
	/**
	 * An empty Criteria with enabledOnly false can pick a provider that is switched off, and
	 * getLastKnownLocation may then return null; exceptions propagate to putLocation.
	 */
	private static Location getMyLocation(Context mContext) throws Exception {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, false);
		return locationManager.getLastKnownLocation(provider);
	}
	
	/**
	 * Built only on the first call and then cached, so later calls ignore their context and return
	 * the same mutable map. The first call needs a non-null context, since density is read from
	 * its resources. Country is always sent empty.
	 */
	public static HashMap<String, String> extraParams(Context context) {
		if (deviceParams == null) {
			
			deviceParams = new HashMap<String, String>();
			deviceParams.put(Constants.SdkVersion.getValue(),Constants.Alpha.getValue());
			deviceParams.put(DeviceParams.OS.getValue(),DeviceParams.Android.getValue());
			deviceParams.put(DeviceParams.OsVersion.getValue(),Build.VERSION.SDK);
			deviceParams.put(DeviceParams.AppPackage.getValue(),getPackageName(context));
			putPhoneInfo(deviceParams, context);
			deviceParams.put(DeviceParams.Model.getValue(),Build.MODEL);
			deviceParams.put(DeviceParams.Type.getValue(),getDeviceType(context));
			deviceParams.put(DeviceParams.Platform.getValue(),getPlatform());
			deviceParams.put(DeviceParams.Country.getValue(),"");
			deviceParams.put(DeviceParams.Density.getValue(),context.getResources().getDisplayMetrics().density+"");
			putLocation(deviceParams, context);
		}
		return deviceParams;
	}
	
	/**
	 * Lat and lng are written as empty strings first, so both keys exist even when no location is
	 * known or the lookup throws; every Throwable is caught here.
	 */
	private static void putLocation(HashMap deviceParams, Context mContext) {
		
		deviceParams.put(DeviceParams.Lat.getValue(),"");
		deviceParams.put(DeviceParams.Long.getValue(),"");
		try {
			Location location=getMyLocation(mContext);
			if(location!=null){
				deviceParams.put(DeviceParams.Lat.getValue(),location.getLatitude()+"");
				deviceParams.put(DeviceParams.Long.getValue(),location.getLongitude()+"");
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}
	
	public static String getPlatform(){
		if(isAmazon()) return DeviceParams.Amazon.getValue();
		return DeviceParams.Google.getValue();
	}
	
	private static String getDeviceType(Context mContext){
		if(isTablet(mContext)) return DeviceParams.Tablet.getValue();
		return DeviceParams.Phone.getValue();
	}

	/**
	 * A failure while reading the device id leaves the deviceId key absent instead of aborting
	 * extraParams.
	 */
	private static void putPhoneInfo(HashMap<String, String> deviceParams, Context mContext) {
		
		try {
			deviceParams.put(DeviceParams.DeviceId.getValue(),getDeviceId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Compares Build.MANUFACTURER with "amazon" exactly, case included; every other maker is
	 * reported by getPlatform as "google".
	 */
	public static boolean isAmazon() {
		if (Build.MANUFACTURER.equals(DeviceParams.Amazon.getValue()))
			return true;
		return false;
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
	 * + 0.5 = 8 px.
	 */
	public static int dpToPx(Context mContext, int dp) {
		density = density > 0 ? density : mContext.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Unlike dpToPx this truncates, so 5 at density 1.5 gives 7; it fills the same density cache
	 * if that is still empty.
	 */
	public static int getScaledSize(Context mContext,float value) {
		if (density <=0)
			density = mContext.getResources().getDisplayMetrics().density;
		return (int) (value*density);
	}

	/**
	 * A package counts as installed only if its launch intent resolves to at least one activity,
	 * so apps without a launcher entry report false; any exception also yields false.
	 */
	public static boolean packageIsInstalled(String appPackage,Context mContext) {
		boolean isInstalled = false;
		try {
			PackageManager pManager = mContext.getPackageManager();
			Intent intent = pManager.getLaunchIntentForPackage(appPackage);
			if (intent != null) {
				List<ResolveInfo> list = pManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					isInstalled = true;
				}
			}
		} catch (Exception e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Reads the system airplane-mode setting, treating a missing value as off.
	 */
	private static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}


	/**
	 * True when the active network is connected or still connecting and airplane mode is off; a
	 * null active network gives false.
	 */
	public static boolean isOnline(Context context) {
		
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnectedOrConnecting() && !isAirplaneModeOn(context)) {
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public static boolean isApplicationOnTop(Context context) {
		// Looks for a running process whose name equals the package name and whose importance is
		// foreground. A null process list throws inside the try, and that yields false.
		boolean applicationOnTop = false;
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final String PACKAGE_NAME = context.getApplicationContext()
				.getPackageName();
		try {
			final List<RunningAppProcessInfo> procInfos = activityManager
					.getRunningAppProcesses();
			for (int i = 0; i < procInfos.size(); i++) {
				RunningAppProcessInfo proc = procInfos.get(i);
				if (proc.processName.equals(PACKAGE_NAME) && proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					applicationOnTop = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicationOnTop;
	}

	/**
	 * Copies the URL's stream into filesDir/fileName in 1 KB chunks, replacing any existing file;
	 * network and I/O failures are thrown to the caller.
	 */
	public static void downloadImage(String fromUrl, String fileName, File filesDir)
			throws Exception {
		File file = new File(filesDir, fileName);
		URL url = new URL(fromUrl);
		URLConnection connection = url.openConnection();
		InputStream in = new BufferedInputStream(connection.getInputStream());
		FileOutputStream out = new FileOutputStream(file);
		byte data[] = new byte[imageBuffer];
		int count;
		while ((count = in.read(data)) != -1) {
			out.write(data, 0, count);
		}
		in.close();
		out.close();
	}

	/**
	 * Same copy as downloadImage but with 4 KB chunks; the cast needs an HTTP or HTTPS URL, or a
	 * ClassCastException is thrown.
	 */
	public static void downloadVideo(String fromUrl, String fileName, File filesDir)
			throws Exception {
		File file = new File(filesDir, fileName);
		URL url = new URL(fromUrl);
		HttpURLConnection urlConnection =  (HttpURLConnection)url.openConnection();
		urlConnection.connect();
		InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		FileOutputStream out = new FileOutputStream(file);
		byte data[] = new byte[videoBuffer];
		int count;
		while ((count = in.read(data)) != -1) {
			out.write(data, 0, count);
		}
		in.close();
		out.close();
		if(urlConnection!=null)
			urlConnection.disconnect();
	}
	
	@SuppressLint("NewApi")
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}

	public static boolean isFroyo() {
		if (getSdkVersion() >= Froyo)
			return true;
		return false;
	}

	/**
	 * Large and xlarge screen layouts both count as tablets; normal and small layouts return
	 * false.
	 */
	public static boolean isTablet(Context context) {
		Configuration config = context.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		}
		return false;
	}

	/**
	 * Only the mounted, writable state returns true; read-only media and every other state give
	 * false.
	 */
	public static Boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStorageAvailable = externalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			externalStorageAvailable = externalStorageWriteable = false;
		}
		return (externalStorageAvailable && externalStorageWriteable);

	}
	
	/**
	 * The caller passes the parameter name, which is prefixed to the fixed text, so "apiKey" gives
	 * "apiKey parameter can not be null". Null values, whitespace-only strings and empty
	 * ArrayLists throw; other types and non-empty values pass.
	 */
	public static void throwExceptionIfNullOrBlank(Object object, String message){
		if(object==null){
			throw new AppHypeException(message + ErrorMsg.NullCheck.getMsg());
		}
		if(object instanceof String){
			if(((String)object).trim().equals(""))
				throw new AppHypeException(message + ErrorMsg.BlankCheck.getMsg());
		}
		if(object instanceof ArrayList){
			if(((ArrayList)object).size()==0)
				throw new AppHypeException(message + ErrorMsg.BlankCheck.getMsg());
		}
		
	}

	/**
	 * Ads are allowed once the stored launch count exceeds maxLaunch: maxLaunch 3 with launch 3
	 * gives false, and launch 4 gives true. With nothing stored, the defaults 1 and 0 make it
	 * true.
	 */
	public static boolean isAdLaunch(Context context) {
		if (context == null)
			return false;
		boolean adLaunch = false;
		SharedPreferences pref = getPreference(context);
		int maxLaunch = pref.getInt(Constants.MaxLaunch.getValue(), 0);
		int launch = pref.getInt(Constants.Launch.getValue(), 1);
		if (launch > maxLaunch)
			adLaunch = true;

		return adLaunch;

	}

	/**
	 * Counts only while a positive maxLaunch is saved, or once when no count is stored yet, so
	 * with maxLaunch 0 the count stops at 1. commit writes synchronously before returning.
	 */
	public static void increamentLaunch(Context context) {
		if (context == null)
			return;
		SharedPreferences sp = getPreference(context);
		int maxLaunch = sp.getInt(Constants.MaxLaunch.getValue(), 0);
		int launch = sp.getInt(Constants.Launch.getValue(),0);
		if (launch == 0 || maxLaunch > 0) {

			Editor edit = sp.edit();
			edit.putInt(Constants.Launch.getValue(), ++launch);
			edit.commit();
		}

	}

	/**
	 * Stores the threshold that isAdLaunch compares against and that lets increamentLaunch keep
	 * counting.
	 */
	public static void saveMaxLaunch(Context context, int value) {
		if (context == null)
			return;
		SharedPreferences sp = getPreference(context);
		Editor edit = sp.edit();
		edit.putInt(Constants.MaxLaunch.getValue(), value);
		edit.commit();

	}

	/**
	 * All launch-count methods share this private preferences file, named by DeviceParams.AppPref.
	 */
	private static SharedPreferences getPreference(Context context) {

		return context
				.getSharedPreferences(DeviceParams.AppPref.getValue(), Context.MODE_PRIVATE);
	}

	/**
	 * Deletes children before the directory itself, since a non-empty directory can't be removed;
	 * individual delete results are ignored.
	 */
	public static void deleteDirectory(File file) throws IOException {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteDirectory(child);
			}
		}
		file.delete();
	}

	/**
	 * Removes the whole directory at path, not only its contents. A path that is not a directory
	 * is left alone, and all exceptions are swallowed.
	 */
	public static void trimCache(Context context, String path) {
		try {
			File dir = new File(path);
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Recurses depth first and returns false at the first child that fails, leaving the remaining
	 * entries in place; a plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();

	}
	
	/**
	 * Builds an explicit intent for cls and checks that it resolves to an activity, which requires
	 * that activity to be declared in the app manifest.
	 */
	public static boolean isIntentAvailable(Context context, Class<?> cls)throws AppHypeException{
		PackageManager packageManager = context.getPackageManager();
		boolean isAvailable=false;
		Intent intent = new Intent(context, cls);
		
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			isAvailable=true;
		}
		
		return isAvailable;
	}
	
	
	
}
