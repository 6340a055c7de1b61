/*
 * Handles one entry chosen in the friend list. "Me" loads your own albums, "Logout" signs out, and
 * any other label is matched by name in `allFriends` to get the friend's id. Among the albums, the
 * first of type "profile" is used: its photos fill the static FBPicker fields, and FBPicker is
 * started for a result with `REQUEST_CODE`. If no album has type "profile", or there are no
 * albums, a toast is shown and the friend list reopens.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImagesTask extends AsyncTask<Void, Void, Void> {
	public Facebook fb;
	public Activity c;
	public ProgressDialog diag;
	public String[] items;
	public JSONArray allFriends;
	public int i;
	/**
	 * Built from the profile album's photos and then published as `FBPicker.photos`.
	 */
	public FacebookAuthGetListener.Photo[] urls;
	private static final String TAG = "GetImagesTask";

	/**
	 * An fid of 0 selects the me/albums path; any other value requests that user's albums.
	 */
	private void findFriendsImages(long fid) throws JSONException,
			MalformedURLException, IOException {
		Log.d(TAG, "GetImagesTask findFriendsImages" + fid);
		Bundle bund = new Bundle();
		bund.putString("access_token", fb.getAccessToken());
		JSONArray allAlbums;
		if (fid == 0) {
			allAlbums = new JSONObject(fb.request("me/albums", bund))
					.getJSONArray("data");
		} else {
			allAlbums = new JSONObject(fb.request(fid + "/albums", bund))
					.getJSONArray("data");
		}
		Log.d(TAG, "allAlbums.length() = " + allAlbums.length());

		if (allAlbums.length() > 0) {

			for (int x = 0; x < allAlbums.length(); x++) {

				JSONObject album = allAlbums.getJSONObject(x);

				// The first "profile" album wins. The return skips the remaining albums and the
				// no-albums message below.
				if (album.getString("type").equals("profile")) {

					long aid = album.getLong("id");
					findImagesInAlbum(aid);
					return;
				}
			}

			// Reached when albums exist but none has type "profile"; the message is the same as in
			// the empty case.
			this.c.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GetImagesTask.this.c,
							GetImagesTask.this.c.getString(R.string.no_albums),
							Toast.LENGTH_SHORT).show();
					GetFriendsTask.showAlert(GetImagesTask.this.c,
							GetImagesTask.this.fb, GetImagesTask.this.items,
							GetImagesTask.this.allFriends);
				}
			});
			return;
		} else {
			this.c.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GetImagesTask.this.c,
							GetImagesTask.this.c.getString(R.string.no_albums),
							Toast.LENGTH_SHORT).show();
					GetFriendsTask.showAlert(GetImagesTask.this.c,
							GetImagesTask.this.fb, GetImagesTask.this.items,
							GetImagesTask.this.allFriends);
				}
			});
			return;
		}

	}

	private void findImagesInAlbum(long aid) throws MalformedURLException,
			JSONException, IOException {
		Log.d(TAG, "GetImagesTaskfindImagesInAlbum" + aid);
		Bundle bund = new Bundle();
		bund.putString("access_token", fb.getAccessToken());
		// Asks for up to 100 photos in one request; only that first response's "data" array is
		// read.
		bund.putString("limit", "100");
		JSONArray allPhotos = new JSONObject(fb.request(aid + "/photos", bund))
				.getJSONArray("data");
		// Sized to the response. An empty album gives a zero-length array, which makes FBPicker
		// show its no-pictures toast and reopen the list.
		urls = new FacebookAuthGetListener.Photo[allPhotos.length()];
		for (int x = 0; x < allPhotos.length(); x++) {
			JSONObject jsonPhoto = allPhotos.getJSONObject(x);
			FacebookAuthGetListener.Photo photo = new FacebookAuthGetListener.Photo();
			photo.fullImage = jsonPhoto.getString("source");
			photo.thumb = jsonPhoto.getString("picture");
			urls[x] = photo;
		}

		// These statics must be set before the activity starts, because FBPicker reads them in
		// `onCreate`.
		FBPicker.photos = urls;
		FBPicker.c = this.c;
		FBPicker.fb = this.fb;
		FBPicker.items = this.items;
		FBPicker.allFriends = this.allFriends;
		this.c.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is dismissed before the picker opens; `onPostExecute` skips it once
				// this runnable has nulled the field.
				if (diag != null)
					diag.dismiss();
				diag = null;
				c.startActivityForResult(new Intent(c, FBPicker.class),
						FacebookHelper.REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onPostExecute(Void params) {
		Log.i("postexec", "postexec");

		if (diag != null)
			diag.dismiss();
		diag = null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Labels are compared against the list built in GetFriendsTask. For friends, the first
			// entry in `allFriends` with an equal name supplies the id.
			if (items[i].equals("Me")) {
				findFriendsImages(0);

			} else if (items[i].equals("Logout")) {
				// logout
				FacebookHelper.logoutFacebook(fb, c);
			} else {
				for (int x = 0; x < allFriends.length(); x++) {
					JSONObject friend = allFriends.getJSONObject(x);
					if (items[i].equals(friend.getString("name"))) {
						long fid = friend.getLong("id");
						findFriendsImages(fid);
						break;
					}
				}
			}

		} catch (IOException e) {
			errorUser(e, c);
		} catch (JSONException e) {
			errorUser(e, c);
		}
		return null;
	}

	/**
	 * Logs the stack trace when one is given and posts the toast to the activity's UI thread, so
	 * it can be called from background threads.
	 */
	public static void errorUser(Throwable e, final Activity c) {
		if (e != null) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		c.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "Error connecting to the internet");
				Toast.makeText(c, c.getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
