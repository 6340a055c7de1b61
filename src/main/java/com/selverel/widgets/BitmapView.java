/*
 * Shows one drawable, usually wrapping a bitmap, inside the pan-and-zoom view it extends. onDraw
 * applies the inherited matrix to the canvas, so the drawable sits in content coordinates and the
 * parent's touch handling moves and scales it. setBitmap and setDrawable record the content size
 * and refit it to the view, while changeBitmap swaps the picture and keeps the current matrix. The
 * bmp field mirrors the bitmap the drawable wraps and is cleared when they differ. rotateFace and
 * scaleDown replace bmp in place, retrying with smaller copies when memory runs out.
 */
package com.selverel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.selverel.utils.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapView extends ScrollZoomView
{
	public static String TAG = "CompareView";
	public static double COMPARE_ASPECT_RATIO = 1.5;

	public Bitmap bmp;
	public Drawable drawable;

	public BitmapView(Context context)
	{
		super(context);
		initBitmapView();
	}
	
	public BitmapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initBitmapView();
	}
	
	void initBitmapView()
	{
		setBackgroundColor(Color.BLACK);

		mainPaint = new Paint();
		mainPaint.setFilterBitmap(true);
		mainPaint.setDither(true);
	}
	
	public Paint mainPaint;
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if (isInEditMode())
		{
			canvas.drawRGB(250, 55, 55);
			return;
		}
		
		if (drawable != null)
		{
			// The canvas matrix is saved and restored around the draw, so the zoom matrix affects
			// only the drawable and not later drawing on this canvas.
			canvas.getMatrix(tmpMatrix);
			
			canvas.concat(matrix);

			drawable.draw(canvas);
			
			canvas.setMatrix(tmpMatrix);
		}
	}
	
	Matrix tmpMatrix = new Matrix();
	
	public boolean rotateFace()
	{
		boolean done = false;
		Matrix m = new Matrix();
		m.postRotate(90);

		try
		{
			if (bmp != null)
			{
				// A 90-degree rotation yields a new bitmap with width and height swapped, for
				// example 400x300 becomes 300x400; only bmp is replaced, not the drawable being
				// shown.
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				done = true;
			}
			else
			{
				Toast.makeText(getContext(), getContext().getString(R.string.picture_error), Toast.LENGTH_SHORT).show();
			}
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				// On out-of-memory the bitmap is first re-decoded at half width and height, then
				// the rotation is tried again recursively.
				scaleDown(2);
				done = false;
				rotateFace();
			}
			catch (IOException ioe)
			{
				Log.d(TAG, ioe.getMessage());
			}
		}

		return done;
	}

	public void scaleDown(int s) throws IOException
	{
		Log.d(TAG, "scaleDown = " + s);

		// The bitmap round-trips through a JPEG at quality 75 in app-private storage so it can be
		// decoded again with a sample size; the same file is overwritten on every call.
		FileOutputStream fos = getContext().openFileOutput("resizingTheFace", Context.MODE_PRIVATE);

		bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos);

		fos.close();

		FileInputStream fis = getContext().openFileInput("resizingTheFace");

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A sample size of 2 decodes every second pixel in each direction, so 800x600 comes back
		// as 400x300; each further out-of-memory doubles s.
		options.inSampleSize = s;
		Bitmap bmpTemp;
		try
		{
			bmpTemp = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		}
		catch (OutOfMemoryError e)
		{
			Log.d(TAG, "handled OutOfMemoryError: " + e.getMessage());
			fis.close();
			System.gc();
			scaleDown(s * 2);
			return;
		}

		// bmp is replaced only after a successful decode, and the drawable is left as it was.
		bmp = bmpTemp;
	}

	public boolean scaleSetup = false;
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (isInEditMode())
			return;
	}

	public void setDrawable(Drawable drawable) 
	{ 
		changeDrawable(drawable);
		if (drawable != null)
		{
			// Only a non-null drawable sets the content size and refits, so clearing the view
			// keeps the previous size and matrix.
			setContentSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			fitContents();
		}
	}	
	
	Drawable.Callback drawableCallback;
	
	public Drawable.Callback getDrawableCallBack()
	{
		// Created once and reused, so every drawable set on this view shares one callback that
		// redraws and schedules animation frames on this view.
		if (drawableCallback == null)
		{
			drawableCallback = new Drawable.Callback()
			{
				@Override
				public void unscheduleDrawable(Drawable who, Runnable what)
				{
					// An animated drawable unschedules its pending frame whenever it starts or
					// changes frame.
					removeCallbacks(what);
				}
				
				@Override
				public void scheduleDrawable(Drawable who, Runnable what, long when)
				{
					// when is an uptimeMillis time, not a delay.
					postDelayed(what, when - SystemClock.uptimeMillis());
				}
				
				@Override
				public void invalidateDrawable(Drawable who)
				{
					invalidate();
				}
			};
		}
		return drawableCallback;
	}

	public void changeDrawable(Drawable drawable)
	{
		if (this.drawable != null)
		{ 
			// Detaching the old drawable stops it from invalidating or scheduling frames on this
			// view once it is replaced.
			this.drawable.setCallback(null);
		}
		// bmp is kept only when the new drawable wraps that same bitmap; any other drawable, or
		// null, clears it.
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bmpDraw = (BitmapDrawable)drawable;
			if (bmpDraw.getBitmap() != bmp)
			{
				bmp = null;
			}
		}
		else
		{
			bmp = null;
		}
		this.drawable = drawable;

		if (drawable != null)
		{
			drawable.setCallback(getDrawableCallBack());
			// Bounds at the intrinsic size place the drawable at the content origin, matching the
			// size setDrawable passes to setContentSize.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}

	public void setBitmap(Bitmap bits)
	{
		if (bits == null)
		{
			this.drawable = null;
			this.bmp = null;
			setDrawable(null);
		}
		else
		{
			// bmp is stored before setDrawable so that changeDrawable sees the new BitmapDrawable
			// wraps this same bitmap and keeps it.
			this.bmp = bits;
			setDrawable(new BitmapDrawable(this.bmp));
		}
	}
	
	public void beginChangeBitmap()
	{
		// bmp must not be null; the current drawable still wraps the recycled bitmap until
		// changeBitmap installs a replacement.
		bmp.recycle();
		bmp = null;
	}

	public void finishChangeBitmap(Bitmap bits)
	{
		changeBitmap(bits);
	}

	public void changeBitmap(Bitmap bits)
	{
		// Unlike setBitmap, neither the content size nor the matrix is reset, so pan and zoom
		// carry over; postInvalidate allows calling from a non-UI thread.
		this.bmp = bits;
		changeDrawable(new BitmapDrawable(this.bmp));
		postInvalidate();
	}
	
	public Bitmap getBitmap()
	{
		return bmp;
	}
}
