/*
 * Shows a grid of photo thumbnails from the static `photos` array and returns the one the user
 * picks. The static `photos`, `c`, `fb`, `items` and `allFriends` fields must be filled before the
 * activity starts, as GetImagesTask does. Tapping a cell stores its position and runs `run()` on a
 * new thread. `run()` downloads the full image, puts it in ActivityPasser under "image" with a
 * "fromfacebook" flag, and finishes with RESULT_OK. The handler created in `onCreate` carries
 * dialog and finish work back to the UI thread. With no photos, or on back, the friend list is
 * reopened on the calling activity and this activity finishes.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.BitmapUtils;

import greendroid.util.GDUtils;
import greendroid.widget.AsyncImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class FBPicker extends Activity implements Runnable{

	/**
	 * 256 * 16 = 4096-byte buffer for the full-image download stream.
	 */
	private static final int IO_BUFFER_SIZE = 256 * 16;
	private static final String TAG = FBPicker.class.getSimpleName();
	Class<?> nextActivityClass = null;
	/**
	 * `onCreate` reads `length` with no null check, so this must be assigned before the activity
	 * is launched.
	 */
	public static FacebookAuthGetListener.Photo[] photos;
	/**
	 * Placeholder bitmap shared by every grid cell; it is recycled in `onDestroy`.
	 */
	public Bitmap def;
	private ProgressDialog dialog = null;
	/**
	 * Written on the UI thread by the click listener and read by the background thread in `run()`.
	 */
	int selectedPosition;
	Handler handler;
	/**
	 * `getView` appends every view it returns, so a recycled view can appear more than once.
	 * `onDestroy` nulls `mBitmap` after recycling it, which makes a second visit skip that view.
	 */
	public ArrayList<AsyncImageView> imageviews;
	boolean isHoneycomb;
	
	/**
	 * Calling activity; it stays alive after this one finishes and is used to show toasts and the
	 * friend list.
	 */
	public static Activity c;
	public static Facebook fb;
	public static String[] items;
	public static JSONArray allFriends;
	
	
	/**
	 * On OutOfMemoryError it retries with the sample size doubled, e.g. 1 → 2 → 4. Each step
	 * halves the decoded width and height.
	 */
	public static Bitmap getImageFromRes(Context c, int resid, int scale) {
		Log.d(TAG, "getImageFromRes scale = " + scale);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		if (scale != 1) {
			opts.inSampleSize = scale;
		}
		Bitmap bitmap = null;
		System.gc();
		try {
			bitmap = BitmapFactory.decodeResource(c.getResources(),resid, opts);
		} catch (OutOfMemoryError e) {
			bitmap = getImageFromRes(c, resid, scale * 2);
		}
		return bitmap;
	}
    	
	
	public void setNextActivityClass(Class<?> cls){
		nextActivityClass = cls;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// True only on API 11 or later with an xlarge screen layout; the title bar is kept only in
		// that case.
		isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
     		  (getResources().getConfiguration().screenLayout &
     		               Configuration.SCREENLAYOUT_SIZE_MASK) >=
     		                   Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		handler = new Handler();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// `requestFeature` must run before `setContentView`, or the window rejects it.
		if(!isHoneycomb)
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fbpicker);
		
		Log.d(TAG, "photos.length = " + photos.length);
		// With an empty list it shows a toast, reopens the friend chooser on the calling activity
		// and closes this one.
		if(photos.length <= 0){
			this.c.runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(FBPicker.c, FBPicker.c.getString(R.string.no_profile_pics), Toast.LENGTH_SHORT).show();
					GetFriendsTask.showAlert(FBPicker.c, FBPicker.fb, FBPicker.items, FBPicker.allFriends);
				}
			});
			
			finish();
		}
		else{
			def = getImageFromRes(this, R.drawable.defaultloading, 1);
			imageviews = new ArrayList<AsyncImageView>();
			
			GridView gridview = (GridView) findViewById(R.id.gridView1);
			gridview.setAdapter(new ImageAdapter(this));
	
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					
					selectedPosition = position;
					
					// The download runs off the UI thread; only the dialog and finish steps are
					// posted back through `handler`.
					Thread th = new Thread() {
						public void run() {
							FBPicker.this.run();
						}
					};
					th.start();
				}
			});
		}
    }
    
    @Override
	public void run() {
    	
    	handler.post(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(FBPicker.this);
				dialog.setMessage(getString(R.string.loading));
				dialog.show();
			}
		});
    	try {
			// `selectedPosition` indexes the same `photos` array the adapter showed, so the tapped
			// cell maps to its full-size URL.
			URL aURL = new URL(photos[selectedPosition].fullImage);
			BufferedInputStream in = new BufferedInputStream(aURL
					.openStream(), IO_BUFFER_SIZE);
			final Bitmap bmp = BitmapUtils.getImageFromStream(in, 1);
			// Clearing first drops values left by an earlier pick before the new image and flag
			// are stored.
			ActivityPasser.clear();
			ActivityPasser.set("image", bmp);
			ActivityPasser.putBoolean("fromfacebook", true);
			handler.post(new Runnable() {
				public void run() {
					setResult(Activity.RESULT_OK);
					dialog.dismiss();
					dialog = null;
					finish();
				}
			});
		} catch (IOException e) {
			Log.d(TAG, "setOnItemClickListener exception: "
					+ Log.getStackTraceString(e));
			// The error toast goes to the calling activity through `c`, not to this picker.
			GetImagesTask.errorUser(e, c);
			handler.post(new Runnable() {
				public void run() {
					dialog.dismiss();
					dialog = null;
				}
			});
		}
	}
	
    @Override
	protected void onDestroy() {
		// Flushes the image cache used by the AsyncImageViews before their bitmaps are recycled
		// below.
		GDUtils.getImageCache(this).flush();
		if(def != null)
			def.recycle();
		def = null;
		if(imageviews != null){
			for(AsyncImageView aiv : imageviews){
				if(aiv != null)
					if(aiv.mBitmap != null){
						aiv.mBitmap.recycle();
						aiv.mBitmap = null;
					}
			}
		}
		imageviews = null;
		super.onDestroy();
	}
    
    @Override
	public void onBackPressed() {
    	// Back returns to the friend list on the calling activity instead of delivering a result.
    	GetFriendsTask.showAlert(FBPicker.c, FBPicker.fb, FBPicker.items, FBPicker.allFriends);
		finish();		
	}
    
	/**
	 * Each row is one entry of `photos`; `getItem` and `getItemId` both return the position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return photos.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AsyncImageView imageView;
			final AsyncImageView v;
			// A new cell is 130×130 with centre crop and 5 px padding on each side; a recycled one
			// keeps those settings.
			if (convertView == null) {
				imageView = new AsyncImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(130, 130));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(5, 5, 5, 5);
			} else {
				imageView = (AsyncImageView) convertView;
			}
			Log.d(TAG, "position = " + position);
			FacebookAuthGetListener.Photo p = photos[position];
			Log.d(TAG, "photo = " + p);
			
			// The view is paused while its default bitmap and URL are set, then unpaused in a
			// posted runnable. Loading therefore starts on a later UI-thread pass, not inside
			// `getView`.
			imageView.setPaused(true);
			imageView.setDefaultImageBitmap(def);
			imageView.setUrl(p.thumb);
			v = imageView;
			imageView.post(new Runnable(){
				public void run(){
					v.setPaused(false);
				}
			});
			imageviews.add(imageView);
			return imageView;
		}
	}
}
