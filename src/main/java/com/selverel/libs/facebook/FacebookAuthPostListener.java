/*
 * Authorization callback for uploading. The caller sets `postBitmap` and `postCaption` before
 * authorizing. On success with a bitmap present, it saves the session and hands the bitmap,
 * caption and itself as `retryObject` to a PostImageTask. A null bitmap shows the upload-failure
 * toast instead.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookAuthPostListener implements Facebook.DialogListener {
	private Facebook fb;
	private Activity c;
	private static final String TAG = "FacebookAuthPostListener";
	public Bitmap postBitmap = null;
	public String postCaption = null;

	public FacebookAuthPostListener(Activity context, Facebook facebook) {
		this.fb = facebook;
		this.c = context;
	}

	public void onComplete(Bundle values) {
		if (postBitmap == null) {
			Toast.makeText(c, c.getString(R.string.facebook_upload_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			Log.d(TAG, "facebook.authorize onComplete");
			FacebookHelper.saveFacebookSession(fb);
			Log.d(TAG, "facebook save session Complete");

			final PostImageTask pit = new PostImageTask();

			Log.d(TAG, "facebook new post image task");
			pit.caption = postCaption;
			pit.fb = fb;
			pit.c = c;
			pit.postBitmap = postBitmap;
			pit.retryObject = this;
			// Cleared once handed over, so a later `onComplete` without a new bitmap shows the
			// failure toast rather than uploading again.
			postBitmap = null;
			// The dialog is created but not shown here; PostImageTask receives it in that state.
			final ProgressDialog diag = new ProgressDialog(c);
			diag.setMessage("Uploading ...");
			pit.diag = diag;
			pit.execute();
		}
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
