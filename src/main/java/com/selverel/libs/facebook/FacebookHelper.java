/*
 * Keeps one shared Facebook instance, built lazily from the app id in AppKeys. The session is
 * restored from the "facebook" SharedPreferences keys `access_token` and `access_expires`, which
 * `saveFacebookSession` writes and `logoutFacebook` clears.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;
import com.selverel.utils.AppKeys;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHelper {
	/**
	 * Request code passed to `startActivityForResult` when GetImagesTask launches FBPicker.
	 */
	public static int REQUEST_CODE = 37;
	
	public static Context apContext;
	
	public static void setAppId(String appId) {
		AppKeys.getShared().facebookAppId = appId;
	}

	public static void setContext(Context context){
		// Stores the application context rather than the given one, so the static field never
		// holds an Activity.
		apContext = context.getApplicationContext();
	}
 	
	public static Facebook getNewFacebook() {
		setContext(AppKeys.getContext());
		Facebook fb = new Facebook(AppKeys.getShared().facebookAppId);
		return fb;
	}
	
	public static Facebook facebook = null;

	/**
	 * The first call builds the instance and restores the saved session. Later calls return that
	 * same object until `logoutFacebook` sets it to null.
	 */
	public static Facebook getFacebook() {
		if (facebook == null) {
			facebook = getNewFacebook();
			setFacebookSession(facebook);

		}
		return facebook;
	}
	
	public static boolean facebookLoaded(){
		if (facebook == null) {
			return false;
		}
		return true;
	}
	
	public static void setFacebookSession(Facebook facebook){
		// Restores only when the current session is invalid. A missing token (null) or an expiry
		// of 0 leaves that field of the instance unchanged.
		if (!facebook.isSessionValid()) {
			if (apContext == null) {
				setContext(AppKeys.getContext());
			}
			SharedPreferences mPrefs = apContext.getSharedPreferences(
					"facebook", 0);
			String access_token = mPrefs.getString("access_token", null);
			long expires = mPrefs.getLong("access_expires", 0);

			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}
		}
	}
	
	/**
	 * `apContext` must already be set, through `setContext`, `getNewFacebook` or
	 * `setFacebookSession`.
	 */
	public static SharedPreferences getPrefs(){
		SharedPreferences mPrefs = apContext.getSharedPreferences(
				"facebook", 0);
		return mPrefs;
	}
	
	public static Editor getPrefsEditor(){
		return getPrefs().edit();
	}

	public static void saveFacebookSession(Facebook facebook){
		Editor editor = getPrefsEditor();
		editor.putString("access_token", facebook.getAccessToken());
		editor.putLong("access_expires", facebook.getAccessExpires());
		editor.commit();
	}
	
	/**
	 * Logout exceptions are ignored; the stored token is wiped either way. Dropping the shared
	 * instance makes the next `getFacebook` build a fresh one.
	 */
	public static void logoutFacebook(Facebook fb, Activity a) {
		try {
			fb.logout(a);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		Editor editor = FacebookHelper.getPrefsEditor();
		editor.putString("access_token", null);
		editor.putLong("access_expires", 0);
		editor.commit();
		facebook = null;
	}
}
