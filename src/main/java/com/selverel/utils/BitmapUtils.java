/*
 * Static bitmap helpers for loading images from resources, files and streams. Several of them call
 * System.gc first and, on OutOfMemoryError, either retry at a coarser sample size or return null.
 * The class also combines two bitmaps side by side. It saves a bitmap as a numbered JPEG in
 * external Pictures: saveToPictures fills a SaveImageTask, which writes the file in the
 * background, asks the media scanner to index it through MediaScannerNotifier and then shows a
 * toast naming the result.
 */
package com.selverel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	/**
	 * On OutOfMemoryError it recurses with double the sample size (1, then 2, 4, 8…), each step
	 * quartering the pixel count; the retries have no fixed limit.
	 */
	public static Bitmap getImageFromRes(Context context, int resid, int mDivisions) {
		Bitmap mBitmap;
		Log.d(TAG, "getImageFromRes scale = "+mDivisions);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Config.ARGB_8888;
		if (mDivisions!=1) {
			mOptions.inSampleSize=mDivisions;
		}
		System.gc();
		try {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), resid, mOptions);
		} catch (OutOfMemoryError e) {
			mBitmap = BitmapUtils.getImageFromRes(context, resid, mDivisions*2);
		}
		return mBitmap;
	}
	
	/**
	 * Returns bmp itself when it is already mutable ARGB_8888; otherwise the returned copy
	 * replaces it and the input is recycled, so callers must use only the return value.
	 */
	public static Bitmap makeMutableRGBA(Bitmap bmp) {
		if (!(bmp.isMutable() && bmp.getConfig()==Config.ARGB_8888)) {
			Bitmap old = bmp;
			bmp = old.copy(Config.ARGB_8888, true);
			old.recycle();
		}
		return bmp;
	}
	
	public static Bitmap decodeFile(String filename, Bitmap.Config config, int maxSize) {
		 File f = new File(filename);
		 return decodeFile(f, config, maxSize);
	}
	
	/**
	 * Reads the bounds first, then decodes at a power-of-two sample size; IOException, including a
	 * missing file, becomes a RuntimeException.
	 */
	public static Bitmap decodeFile(File f, Bitmap.Config config, int REQUIRED_SIZE){
	    try {
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
	        FileInputStream in = new FileInputStream(f);
	        BitmapFactory.decodeStream(in,null,o);
	        in.close();

	        //Find the correct scale value. It should be the power of 2.

	        int scale=1;
			// Doubles while both sides still reach REQUIRED_SIZE, so 1600x1200 with 300 stops at
			// scale 8 (200x150), leaving at least one side below the limit.
			while(o.outWidth/scale >= REQUIRED_SIZE && o.outHeight/scale >= REQUIRED_SIZE) {
				scale*=2;
			}

	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        o2.inPreferredConfig = config;
	        in = new FileInputStream(f);
	        Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
	        in.close();
	        return bmp;
	    } catch (IOException e) {
	    	throw new RuntimeException("File not found", e);
	    }
	}
	
	public static Bitmap getMutableImageFromFile(String filename, int mDivisions) {
		Bitmap mBitmap = getImageFromFile(filename, mDivisions);
		return makeMutableRGBA(mBitmap);
	}
	
	/**
	 * Behaves like getImageFromRes but decodes from a file path, with the same doubling retry on
	 * OutOfMemoryError.
	 */
	public static Bitmap getImageFromFile(String filename, int mDivisions) {
		Bitmap mBitmap;
		Log.d(TAG, "getImageFromFile scale = "+mDivisions);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Config.ARGB_8888;
		if (mDivisions!=1) {
			mOptions.inSampleSize=mDivisions;
		}
		System.gc();
		try {
			mBitmap = BitmapFactory.decodeFile(filename, mOptions);
		} catch (OutOfMemoryError e) {
			mBitmap = BitmapUtils.getImageFromFile(filename, mDivisions*2);
		}
		return mBitmap;
	}
	
	/**
	 * Unlike the resource and file loaders, it does not retry on OutOfMemoryError and returns null
	 * instead.
	 */
	public static Bitmap getImageFromStream(InputStream in, int mDivisions) {
		Bitmap mBitmap=null;
		Log.d(TAG, "getImageFromStream scale = "+mDivisions);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Config.ARGB_8888;
		if (mDivisions!=1) {
			mOptions.inSampleSize=mDivisions;
		}
		System.gc();
		try {
			mBitmap = BitmapFactory.decodeStream(in, null, mOptions);
		} catch (OutOfMemoryError e) {
		}
		return mBitmap;
	}
	
	/**
	 * Only outWidth, outHeight and outMimeType are filled; no pixels are allocated.
	 */
	public static BitmapFactory.Options getBitmapDimensions(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		return options;
	}
	
	//tries progressively smaller starts if failed
	public static Bitmap createSideBySide(Bitmap bitmap1, Bitmap bitmap2) {
		Bitmap bmpnew = null;
		// Caps the output height, trying 500 and then 250, since halving again gives 125, which is
		// below 200 and throws OutOfMemoryError.
		int maxsize = 500;
		while (true) {
			int bwidth = bitmap1.getWidth();
			int bheight = bitmap1.getHeight();
			if (maxsize<200) {
				throw(new OutOfMemoryError("Cannot allocate sidebyside"));
			}
			// Keeps the first bitmap's aspect ratio: 800x1000 becomes 400x500, and doubling gives
			// an 800x500 canvas.
			if (bheight>maxsize) {
				double ratio = (double)bwidth/bheight;
				bheight = maxsize;
				bwidth = (int) Math.round(ratio*bheight);				
			}			
			bwidth *= 2; //sidebyside!!!
			System.gc();
			Canvas canvas = null;
			try {
				bmpnew = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bmpnew);
			} catch (OutOfMemoryError e){
				maxsize /= 2;
				continue;
			}
			// Both sources are drawn at their own pixel size, the second starting at half the
			// canvas width.
			canvas.drawBitmap(bitmap1, 0, 0, null);
			canvas.drawBitmap(bitmap2, bwidth / 2, 0, null); 
			return bmpnew;
		}
	}
	
	/**
	 * Connects in its constructor, asks for a scan of the path once connected, and disconnects
	 * when the scan completes.
	 */
	public static class MediaScannerNotifier implements MediaScannerConnectionClient {
		private MediaScannerConnection mConnection;
		private String mPath;
		private String mMimeType;
		
	    public MediaScannerNotifier(Context context, String path, String mimeType) {
	        mPath = path;
	        mMimeType = mimeType;
	        mConnection = new MediaScannerConnection(context, this);
	        mConnection.connect();
	    }
	    public void onMediaScannerConnected() {
	    	mConnection.scanFile(mPath, mMimeType);
		}
	    public void onScanCompleted(String path, Uri uri) {            
	    	mConnection.disconnect();
		}

	};
	
	public static class SaveImageTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				saveImage();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing savedTo is how onPostExecute learns that saving failed.
				savedTo = null;
			}
			return 0;
		}
		
		public String DEFAULT_PIC_NAME="MakeupPhoto";
		public Context context;
		public Bitmap bitmap;
		
		public void saveImage() throws IOException {
			File pictdir, mediastorage, pictfile;
			mediastorage = Environment.getExternalStorageDirectory();
			pictdir = new File(mediastorage.getPath()+"/Pictures/");
			if (!(pictdir.exists() && pictdir.isDirectory()))
				pictdir.mkdirs();
			pictfile = findFileToSave(pictdir, DEFAULT_PIC_NAME, ".jpg");
			// Set before writing, so a failure while writing or closing depends on the catch in
			// doInBackground to clear it.
			savedTo = pictfile;
			Log.d("FinAct", "filepath: "+pictfile.getPath());
			FileOutputStream fos = new FileOutputStream(pictfile);
			bitmap.compress(CompressFormat.JPEG, 80, fos);
			fos.close();
			new MediaScannerNotifier(context, pictfile.getAbsolutePath(), null);
		}
		
		@Override
		protected void onPostExecute(Integer params){
			// savedTo is null when saveImage failed.
			if (savedTo == null) {
				Toast.makeText(context, "File could not be saved.", Toast.LENGTH_SHORT).show();
				return;
			}
			String filename  = savedTo.getName().replace(".jpg","");
			String text="File saved as "+filename+" in Pictures folder.";
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
		
		public File savedTo;
		
		/**
		 * Picks the next free number after the highest numbered match: with MakeupPhoto3.jpg and
		 * MakeupPhoto7.jpg it returns MakeupPhoto8.jpg, and with none, MakeupPhoto1.jpg.
		 */
		public static File findFileToSave(File dir, final String startsWith, final String endsWith) {
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					//only get filename
					int seperatorpos = Math.max(filename.lastIndexOf("/"), filename.lastIndexOf("\\"));
					filename = filename.substring(seperatorpos+1);
					return filename.startsWith(startsWith) && filename.endsWith(endsWith);
				}
			});
			int max=0;
			if (files != null)
				for (File f : files) {
					// Removes prefix and suffix to leave the number; names with non-numeric parts
					// fail parsing and are skipped.
					String name = f.getName().replaceAll("/", "").replaceAll(startsWith, "").replaceAll(endsWith, "");
					int i=0;
					try {
						i = Integer.parseInt(name);
						max = Math.max(max, i);
					} catch(NumberFormatException e){}
				}
			max = max+1;
			File save = new File(dir.getAbsolutePath()+"/"+startsWith+max+endsWith);
			return save;
		}
	}
	
	/**
	 * The fields are filled before execute because doInBackground reads them on the worker thread;
	 * prefix becomes the file name stem.
	 */
	public static void saveToPictures(Activity activity, final Bitmap bmp, final String prefix) {
		SaveImageTask theTask = new SaveImageTask();
		theTask.context = activity;
		theTask.bitmap  = bmp;
		theTask.DEFAULT_PIC_NAME = prefix;
		theTask.execute();
	}
}
