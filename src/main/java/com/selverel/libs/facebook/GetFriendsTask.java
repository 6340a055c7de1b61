/*
 * Background task started after authorization. It requests me/friends, builds a sorted name list
 * headed by "Logout" and "Me", and shows it through `showAlert`; picking an entry starts
 * GetImagesTask. If the response carries an "error" key, it reruns authorization on the UI thread
 * with `retryObject`. `onPostExecute` dismisses the progress dialog.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsTask extends AsyncTask<Void, Void, Void> {
	public Facebook fb;
	public Activity c;
	public Facebook.DialogListener retryObject = null;
	public ProgressDialog diag;
	private static final String TAG = "GetFriendsTask";

	@Override
	protected void onPostExecute(Void params) {
		Log.i("postexec", "postexec");

		if (diag != null)
			diag.dismiss();
		diag = null;
	}

	/**
	 * Example: friends "Zoe" and "Ann" become ["Logout", "Me", "Ann", "Zoe"]. The full
	 * `allFriends` array is passed along so GetImagesTask can map a chosen name back to an id.
	 */
	private void selectFriend() throws JSONException,
			MalformedURLException, IOException {
		String[] items;

		Bundle bund = new Bundle();
		bund.putString("access_token", fb.getAccessToken());
		JSONArray allFriends;
		Log.d(TAG, "before allFriends =");
		String response = fb.request("me/friends", bund);
		JSONObject json_data = new JSONObject(response);
		
		// `opt` returns null when the key is absent, so only a response without "error" is parsed
		// as a friend list.
		if (json_data.opt("error") == null) {
			try {
				allFriends = json_data.getJSONArray("data");
			} catch (JSONException e) {
				Log.e(TAG, response);
				throw e;
			}
			Log.d(TAG, "after allFriends =");
			ArrayList<String> itemsA = new ArrayList<String>(allFriends.length() + 1);
			for (int x = 0; x < allFriends.length(); x++) {
				JSONObject friend = allFriends.getJSONObject(x);
				itemsA.add(friend.getString("name"));
			}
			Collections.sort(itemsA);
			// Inserting at index 0 twice leaves "Logout" first and "Me" second, ahead of the
			// sorted names.
			itemsA.add(0, "Me");
			itemsA.add(0,"Logout");
			items = new String[itemsA.size()];
			itemsA.toArray(items);

			showAlert(c, fb, items, allFriends);
		} else {
			// Signing in may open a dialog, which needs the UI thread.
			if(this.retryObject != null)
				c.runOnUiThread(new Runnable() {
					public void run() {
						fb.authorize(c , new String[] { "user_photos","friends_photos" }, retryObject);
					}
				});
		}
		
	}
	
	
	/**
	 * Static so FBPicker and GetImagesTask can reopen the list from the arrays they kept. The
	 * builder is prepared on the calling thread; creating and showing the dialog is posted to the
	 * UI thread. A click shows a progress dialog and runs GetImagesTask with the chosen index.
	 */
	public static void showAlert(final Activity c, final Facebook fb, final String[] items, final JSONArray allFriends) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(c.getString(R.string.pick_a_friend));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int i) {
				ProgressDialog diag = new ProgressDialog(c);
				diag.setMessage(c.getString(R.string.loading));
				diag.show();
				GetImagesTask giTask = new GetImagesTask();
				giTask.c = c;
				giTask.fb = fb;
				giTask.items = items;
				giTask.i = i;
				giTask.diag = diag;
				giTask.allFriends = allFriends;
				giTask.execute();
			}
		});
		c.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			selectFriend();
		} catch (IOException e) {
			GetImagesTask.errorUser(e, c);
		} catch (JSONException e) {
			GetImagesTask.errorUser(e, c);
		}
		return null;
	}
}
