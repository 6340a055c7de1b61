/*
 * Supplies picker drawables from an array of raw resource ids. getDrawable chooses a downsampling
 * factor from the screen density, decodes through getBitmap, and wraps the result with the
 * optional factory or a plain BitmapDrawable. setResources and setImages must both be called
 * before any bitmap is requested.
 */
package com.selverel.libs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.selverel.libs.activities.ModelPickerActivity;

import java.io.IOException;
import java.io.InputStream;

public class ModelResourceAdapter extends ModelPickerActivity.ModelPickerAdapter
{
	private static final String TAG = "ModelResourceAdapter";

	//models
	public int[] imageIDs = null;
	Resources resources;

	public void setResources(Resources res) {
		resources = res;
	}

	public void setImages(int [] images) {
		this.imageIDs = images;
	}

	@Override
	public int getCount() {
		// Reads the id array directly, so setImages must run first.
		return imageIDs.length;
	}

	/**
	 *  a simple wrapper around BitmapFactory.decodeStream on a raw resource that
	 *  tries to help with recycling as much as possible
	 */
	public Bitmap getBitmap(int position, int scale) {
		// Accepted sample sizes run from 1 up to 4,194,304; anything else throws.
		if (scale <= 0)
			throw new RuntimeException("Scale is invalid = " + scale);
		if (scale > 1024 * 1024 * 4) //4 meg
			throw new RuntimeException("scale is unreasonably big = " + scale);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = null;
		opts.inSampleSize = scale;
		opts.inScaled = false;

		System.gc();		
		Bitmap bitmap = null;
		try
		{
			int id = imageIDs[position];
			
			if ( resources == null )
				Log.wtf(TAG, "resources not set");

			InputStream is = resources.openRawResource(id);
			bitmap = BitmapFactory.decodeStream(is, null, opts);	            		
			is.close();
		} catch(OutOfMemoryError e) { /*IGNORE*/ }
		catch(IOException e) { /*IGNORE*/ }

		return bitmap;
	}	
	
	/**
	 *  a simple wrapper around BitmapFactory.decodeResource that
	 *  tries to help with recycling as much as possible
	 */
	@Override
	public Bitmap getBitmapUnscaled(int position){
		// Decodes at full resolution in ARGB_8888 with no density scaling; returns null if memory
		// runs out.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = 1;
		opts.inScaled = false;
		
		System.gc();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(resources,imageIDs[position],opts);
		} catch(OutOfMemoryError e) { /*IGNORE*/ }
				
		return bitmap;
	}

	@Override
	public void deleteModel(int index) {
		
	}
	
	/**
	 * Persists between calls, so a density not listed below keeps the previous value, starting at
	 * 5.
	 */
	int SCALE = 5;

	@Override
	public Drawable getDrawable(int position) {
		//pick the sample size from the screen density
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;      

		// Lower densities get coarser sampling: extra-high density uses 2, halving width and
		// height, while low and medium use 5.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW: SCALE = 5; break;
		case DisplayMetrics.DENSITY_MEDIUM: SCALE = 5; break;
		case DisplayMetrics.DENSITY_HIGH: SCALE = 3; break;
		case DisplayMetrics.DENSITY_XHIGH: SCALE = 2; break;
		}
		
		Bitmap bmp = getBitmap(position, SCALE);
		
		// When a factory is set, it decides how the bitmap is wrapped.
		if ( this.factory != null ) {
			return factory.createDrawable(bmp);
		}
		else {
			return new BitmapDrawable(bmp);	
		}
	}
	
	public ModelPickerActivity.DrawableFactory factory;
}
