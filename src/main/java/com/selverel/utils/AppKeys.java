/*
 * Keeps app-wide settings: a lazily created shared instance holding Facebook, AdMob and Flurry
 * identifiers, and a static application context. setContext must run before getContext or
 * getPackageName. gotoAppStore uses the package name to open the app's store page.
 */
package com.selverel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppKeys {
	private static final String TAG = "AppKeys";
	public String facebookAppId;
	public String admobId;
	public String flurryId;
	public static Context appContext;
	
	static AppKeys mAppKeys = null;
	
	/**
	 * Creates the single instance on first call and returns that same one afterwards.
	 */
	public static AppKeys getShared() {
		if (mAppKeys==null) {
			mAppKeys = new AppKeys();
		}
		return mAppKeys;
	}
	
	public static Context getContext() {
		if (appContext==null) {
			Log.wtf(TAG, "AppKeys.setContext was not called");
		}
		return appContext;
	}
	
	/**
	 * Keeps the application context rather than the given one, so it remains usable after an
	 * activity ends.
	 */
	public static void setContext(Context ctx) {
		appContext=ctx.getApplicationContext();
	}
	
	/**
	 * Throws NullPointerException if setContext was never called, since getContext then returns
	 * null.
	 */
	public static String getPackageName() {
		Context ctx = getContext();
		return ctx.getPackageName();
	}
	
	public static void gotoAppStore(Activity context, String pname) {
		// pname -> package name (ex: com.xxx.yyy)
		String url = "market://details?id=" + pname;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
	
	
	public static void gotoAppStore(Activity context) {
		gotoAppStore(context, getPackageName());
	}
}
