/*
 * A DialogListener whose four callbacks only write a log line. It suits calls that require a
 * listener but need no reaction.
 */
package com.selverel.libs.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookEmptyListener implements Facebook.DialogListener {
	private static final String TAG = "FacebookListener";
	
	public FacebookEmptyListener() {
	}

	public void onComplete(Bundle values) {
		Log.d(TAG, "facebook.authorize onComplete");
	}

	public void onFacebookError(FacebookError error) {
		Log.d(TAG, "facebook.authorize onFacebookError");
	}

	public void onError(DialogError e) {
		Log.d(TAG, "facebook.authorize onError");
	}

	public void onCancel() {
		Log.d(TAG, "facebook.authorize onCancel");
	}
}
