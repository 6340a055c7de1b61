/*
 * Uploads a bitmap as a photo to the signed-in Facebook user's photos, with an optional caption,
 * while an optional progress dialog is shown. The caller sets the public fields before executing.
 * onPreExecute records connectivity and shows the dialog. doInBackground encodes the bitmap as PNG
 * and posts it, showing a success toast on the UI thread. onPostExecute or onCancelled then
 * dismisses the dialog, and a failure toast appears unless the post succeeded.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PostImageTask extends AsyncTask<Void, Void, Void> {
	public Bitmap postBitmap=null;
	public Activity c;
	public Facebook fb;
	public ProgressDialog diag;
	/**
	 * When set, an error response starts a new sign-in asking for publish_stream with this
	 * listener instead of giving up.
	 */
	public Facebook.DialogListener retryObject=null;
	/**
	 * Starts true and is cleared only after a response without an error field, so being offline,
	 * an error response or a caught exception each end with the failure toast.
	 */
	boolean failed=true;
	boolean online;
    public String caption=null;
	
	@Override
	protected Void doInBackground(Void... paramsDontUse ) {
		byte[] paramArray = getByteArray();
		if (paramArray!=null) {
			Bundle params = new Bundle();
            if (caption!=null) {
                params.putString("caption", caption);
            }
			Log.d("entered do in Background", "entered do in Background");
			params.putByteArray("picture", paramArray);
			try {
				String response = fb.request("me/photos",
		            params,
		            "POST");
				JSONObject json = new JSONObject(response) ;
				// The request returns its JSON as text, so an error is detected by the presence of
				// an error field rather than by an exception.
				if (json.opt("error")!=null) {
					if (retryObject!=null) {
						// Signing in may open a dialog, which needs the UI thread.
						c.runOnUiThread(new Runnable(){
							public void run() {
								fb.authorize(c, new String[] {"publish_stream"}, retryObject);
							}
						});
					}
				} else {
					c.runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(c, c.getString(R.string.image_posted_to_facebook), Toast.LENGTH_SHORT).show();
						}
					});
					this.failed=false;
				}				
			} catch (Exception e) {
				GetImagesTask.errorUser(e, c);
			} catch (OutOfMemoryError erre) {
				GetImagesTask.errorUser(erre, c);
			}
		}
		return null;
	}

	private byte[] getByteArray() {
		try {
			// Set in onPreExecute, which AsyncTask runs before doInBackground, so it is ready
			// here; offline yields null and no request is made.
			if (online) {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				postBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
				byte[] ret = bao.toByteArray();
				bao.close();
				return ret;
			} else {
				return null;
			}
		} catch (IOException e) {
			Log.d("PIT", e.getMessage());
		} catch (OutOfMemoryError e) {}
		return null;
	}
	
    @Override
    protected void onPreExecute() {
    	// Checked here because the offline toast needs the UI thread.
    	online=DeviceInfo.isInternetConnected(c);
    	if (diag!=null) {
    		diag.show();
    	}
    }
    

    @Override
    protected void onCancelled() {
    	if (diag!=null) {
    		diag.dismiss();
    	}
    	diag=null;
    }
    
    
    @Override
    protected void onPostExecute(Void params) {
    	Log.i("postexec","postexec");    	
    	if (diag!=null) {
    		diag.dismiss();
    	}
		diag=null;
		// Drops the reference so the bitmap can be collected once the upload is over.
		postBitmap=null;
		if (this.failed) {
			Toast.makeText(c, R.string.facebook_upload_fail, Toast.LENGTH_SHORT).show();
		}
    }
    
}
