/*
 * Authorization callback for the photo-picking flow. On success it saves the token through
 * FacebookHelper, shows a progress dialog and starts a GetFriendsTask. It passes itself as
 * `retryObject`, so the task can rerun authorization with this same listener if the friends
 * request comes back with an error. Errors show the internet-error toast; cancel only logs.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.Serializable;

public class FacebookAuthGetListener implements Facebook.DialogListener {
	private Facebook fb;
	private Activity c;
	private static final String TAG = "FacebookAuthGetListener";

	public FacebookAuthGetListener(Activity context, Facebook facebook) {
		this.fb = facebook;
		this.c = context;
		Log.d(TAG, "context = " + context);
	}

	public void onComplete(Bundle values) {
		Log.d(TAG, "facebook.authorize onComplete");
		FacebookHelper.saveFacebookSession(fb);
		final ProgressDialog diag = new ProgressDialog(c);
		diag.setMessage("Loading ...");
		diag.show();
		final GetFriendsTask gfTask = new GetFriendsTask();
		gfTask.c = this.c;
		gfTask.fb = this.fb;
		gfTask.diag = diag;
		gfTask.retryObject = this;
		gfTask.execute();

	}
	
	/**
	 * URL pair for one photo: `thumb` is loaded into the picker grid and `fullImage` is downloaded
	 * when the user picks it.
	 */
	public static class Photo implements Serializable{
		private static final long serialVersionUID = -186037446430984878L;
		public String fullImage;
		public String thumb;
	}

	public void onFacebookError(FacebookError error) {
		Log.d(TAG, "facebook.authorize onFacebookError");
		GetImagesTask.errorUser(error, c);
	}

	public void onError(DialogError e) {
		Log.d(TAG, "facebook.authorize onError");
		GetImagesTask.errorUser(e, c);
	}

	public void onCancel() {
		Log.d(TAG, "facebook.authorize onCancel");
	}
}
