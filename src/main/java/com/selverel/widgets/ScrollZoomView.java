/*
 * Lets the user pan with one finger and pinch-zoom with two over content drawn through a Matrix
 * that maps content coordinates to view pixels. onTouchEvent counts fingers, switches between drag
 * and zoom, and post-multiplies translations and scales into that matrix; fixBounds then pulls the
 * content back so it keeps covering the view's centre. setContentSize must supply the content size
 * before fitContents, which onSizeChanged also runs, sets the starting scale and position.
 * Subclasses draw with the matrix and are told of each change through onMatrixChanged.
 */
package com.selverel.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;

public class ScrollZoomView extends View
{
	private static final String TAG = "ScrollZoomView";
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	private static final float ZOOM_THRESHOLD = 10f;

	public int original_bmpW;
	public int original_bmpH;

	public int dispW;
	public int dispH;
	
	public Matrix matrix = new Matrix();
	public Matrix halfMatrix = new Matrix();
	
	/*	
	m[0]	m[1]	m[2]
    m[3]    m[4]    m[5]
    m[6]    m[7]    m[8]

	When the scale is 1, these numbers are (approx)
	1, 0, 
	translate X translate Y
	0, 1, dispW/2 - bitmapW/2, dispH/2 - bitmapH/2
	0, 0
	*/	
	
	protected float scaleFactor;
	
	/**
	 * One of NONE, DRAG or ZOOM; only ACTION_MOVE acts on it.
	 */
	protected int mode = NONE;

	// Remember some things for zooming
	private Vector2D start 	= new Vector2D();
    /**
     * Midpoint between the two fingers at the last zoom step; each scale pivots on it.
     */
    private Vector2D mid 	= new Vector2D();
	boolean needsInvalidate = false;
    /**
     * Finger spacing at the previous zoom step, so each move scales by the ratio since then rather
     * than since the pinch began.
     */
    private float oldDist	= 1f;
    private float newDist	= 1f;
    /**
     * totX, totY and totScale cache the matrix's translation and scale; they are reloaded from the
     * matrix before touch handling and before bounds fixing.
     */
    private float totX 		= 0.0f;
    private float totY 		= 0.0f;
    public float totScale 	= 1.0f;

    public ScrollZoomView(Context context)
	{
		super(context);
		init();
	}

	public ScrollZoomView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public boolean hasMultiTouch = true;
	
	public void init()
	{
		PackageManager pm = this.getContext().getPackageManager();
		// When false, move handling discards large single-step jumps in both drag and zoom.
		hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
		Log.d(TAG, "multitouch = " + hasMultiTouch);
	}

    /**
     * Only records the size; fitContents must run afterwards for it to affect the matrix.
     */
    public void setContentSize(int w, int h)
    {
		original_bmpW = w;
		original_bmpH = h;
    }
    
    public static final int AUTO_FIT_ALL = 3;

    public static final int AUTO_FIT_FILL = 4;

    public static final int AUTO_FIT_HEIGHT = 2;

    public static final int AUTO_FIT_TOP = 5;

    
	public static final int AUTO_FIT_WIDTH = 1;

	/** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)FloatMath.sqrt(x * x + y * y);
    }
    
   /**
    * Writes into a caller-supplied vector, so no object is allocated per move event.
    */
   private void midPoint(Vector2D point, MotionEvent event) {
      float x = event.getX(0) + event.getX(1);
      float y = event.getY(0) + event.getY(1);
      point.set(x / 2, y / 2);
   }
   
   float[] matrixValues = new float[9];
   
   private void makeTotVariablesMoreAccurate()
   {
	   // Index 0 is the x scale and indexes 2 and 5 the x and y translation; reading index 0 as
	   // the zoom holds while the matrix carries only uniform scale and translation.
	   matrix.getValues(matrixValues);
	   totScale = matrixValues[0];
	   totX = matrixValues[2];
	   totY = matrixValues[5];
   }
   
   int numberOfTouches = 0;
   /**
    * Each down adds the event's pointer count and each up subtracts it, clamped at zero; one
    * finger down gives 1, a second finger adds 2 for 3, lifting it subtracts 2 for 1, and the last
    * lift reaches 0.
    */
   protected void countTouches(MotionEvent event)
   {
	   switch(event.getAction()&MotionEvent.ACTION_MASK)
      {
	      case MotionEvent.ACTION_DOWN:
	      case MotionEvent.ACTION_POINTER_DOWN:
	    	  Log.d(TAG, "ACTION DOWN");
	    	  numberOfTouches+=event.getPointerCount();
	    	  break;
	      case MotionEvent.ACTION_UP:
	      case MotionEvent.ACTION_POINTER_UP:
	    	  Log.d(TAG, "ACTION UP");
	    	  numberOfTouches-=event.getPointerCount();
	    	  if (numberOfTouches<=0)
	    		  numberOfTouches = 0;
	    	  break;
      }
   }
   
	Vector2D newMid_touchEvent 	= new Vector2D();
	Vector2D start_reuse 	= new Vector2D();

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean matrixChanged = false;

		// Reloading from the matrix first means changes made by setMatrix or fitContents are seen
		// by this gesture.
		makeTotVariablesMoreAccurate();
		// The count decides below whether a lifted finger ends the gesture.
		countTouches(event);

      switch(event.getAction()&MotionEvent.ACTION_MASK)
      {
	      case MotionEvent.ACTION_UP:
	      case MotionEvent.ACTION_POINTER_UP:
	    	  // The gesture ends only when the count reaches zero; lifting one of two fingers
	    	  // keeps the current mode.
	    	  if (numberOfTouches<=0)
	    	  {
	    		  mode = NONE;
	    	  }
	    	  // Clearing start makes the block below re-seed it from this event through
	    	  // start_reuse, so no new vector is allocated.
	    	  start = null;
	    	  break;
      }
      if (start == null)
      {
    	  start = start_reuse;
    	  start.event(event);
      }
      
      switch (event.getAction()&MotionEvent.ACTION_MASK)
      {
      case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist="+oldDist);
			// Fingers 10 px apart or closer do not start a zoom and leave the mode as it was.
			if (oldDist > ZOOM_THRESHOLD)
			{
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode = ZOOM");
			}
			break;
	
         case MotionEvent.ACTION_DOWN:
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode = DRAG");
            mode = DRAG;
            
            break;
         case MotionEvent.ACTION_MOVE:
        	if(mode == DRAG)
            {
        		if(start == null)
        		{
        			start = start_reuse;
        			start.event(event);
        		}
        		
        		// The delta is from the previous move, not the gesture start, because start is
        		// reset to the current point after each step.
        		float dx = event.getX()-start.x;
        		float dy = event.getY()-start.y;
        		float m = dx*dx + dy*dy;
        		
        		// For example dx=50, dy=40 gives 4100, over 3600, so without distinct multitouch
        		// this step moves nothing.
        		if (!hasMultiTouch && m > 60 * 60) 
        		{
        			dx = 0;
        			dy = 0;
        		}
        		
        		totX += dx;
				totY += dy;

        		matrix.postTranslate(dx, dy);
        		matrixChanged = true;
        		// Moves of 1 px or less on both axes change the matrix without requesting a
        		// redraw.
        		if (dx*dx>1 || dy*dy>1) needsInvalidate = true;
        		if (fixBounds()) matrixChanged = true;
        		
				start.set(event.getX(), event.getY());
            }
            else if(mode == ZOOM)
            {
            	if(event.getPointerCount() == 2)
                {
                    newDist = spacing(event);
                    if (newDist > ZOOM_THRESHOLD)
                    {
                    	// Fingers going from 200 to 220 px apart give a scale of 1.1, applied on
                    	// top of the current zoom.
                    	float scale = newDist / oldDist;

                    	// Without distinct multitouch, spreading by more than 30 px in one step,
                    	// or the midpoint moving more than 30 px, cancels that step's scale.
                    	if (!hasMultiTouch && newDist - oldDist > 30)
                    	{
                    		scale = 1;
                    	}
                    	
                    	Vector2D newMid = newMid_touchEvent;
                    	midPoint(newMid, event);
                    	float dx = newMid.x - mid.x;
                    	float dy = newMid.y - mid.y;
                    	float m = dx*dx + dy*dy;
                		
                		if (!hasMultiTouch && m > 30*30)
                		{
                			scale = 1;
                			dx = 0;
                			dy = 0;
                		}
                		
						totScale *= scale; 

                    	// When the new total leaves the range 1/scaleFactor to 4, it is clamped
                    	// and the matrix is not scaled this step, though the midpoint pan below
                    	// still applies; with scaleFactor 2.1 the lowest zoom is about 0.48.
                    	if(totScale < (1/scaleFactor))
                    	{
							totScale = 1/scaleFactor;
                    	}
                    	else if (totScale > 4)
                    	{
                    		totScale = 4;
                    	}
                    	else
                    	{
                    		// Scaling about the previous midpoint keeps the content under the
                    		// fingers in place; the translate that follows tracks the midpoint's
                    		// movement.
                    		matrix.postScale(scale, scale, mid.x, mid.y);
                    		matrixChanged = true;
                    	}
                    	
                    	totX += dx;
                    	totY += dy;
                    	matrix.postTranslate(dx, dy);
                    	needsInvalidate = true;
                    	if (dx*dx>1 || dy*dy>1) needsInvalidate = true;
                    	
                    	oldDist = newDist;
                    	mid.set(newMid);
                    	
                    	if (fixBounds()) matrixChanged = true;
                    }
                }
                else
                {
                	// With other than two pointers, such as after one finger of a pinch lifts, the
                	// gesture continues as a drag from the current point.
                	if(start==null)
						start = start_reuse;
					start.set(event.getX(), event.getY());
                    mode = DRAG;
                    Log.d(TAG, "mode = DRAG");
                }
            }
            break;
      }
      
      // onMatrixChanged runs at most once per event and after bounds are fixed, so listeners see
      // the final matrix.
      if (matrixChanged)
      {
    	  onMatrixChanged();
      }
      if (needsInvalidate) postInvalidate();
      needsInvalidate = false;
      
      return true;
    }
	
	public void onMatrixChanged()
	{
		
	}
	
	/**
	 * Keeps the x translation between dispW/2 - bmpW and dispW/2, and y likewise, so the view's
	 * centre stays over the content. For dispW=800 and bmpW=1000 the range is -600 to 400; at
	 * totX=-700 the content is shifted right by 400+700-1000 = 100. Returns whether it moved
	 * anything.
	 */
	public boolean fixBounds()
	{
		boolean matrixChanged = false;
		
		makeTotVariablesMoreAccurate();
		
		// Content size in view pixels at the current zoom, truncated to whole pixels.
		int bmpW = (int)(original_bmpW*totScale);
		int bmpH = (int)(original_bmpH*totScale);
		
		// fix bounds
		float nTotX = -totX;
		if (totX > dispW/2)
		{
			matrix.postTranslate(-totX+dispW/2, 0);
			totX = dispW/2;
			matrixChanged = true;
		}	
		if (dispW/2 + nTotX > bmpW)
		{
			matrix.postTranslate((dispW/2 + nTotX) - bmpW, 0);
			totX = dispW/2 - bmpW;
			matrixChanged = true;
		}
		
		float nTotY = -totY;
		if (dispH/2 + nTotY > bmpH)
		{
			matrix.postTranslate(0, (dispH/2 + nTotY) - bmpH);
			totY = -(bmpH-dispH/2);
			matrixChanged = true;
		}
		if (totY > dispH/2)
		{
			matrix.postTranslate(0, dispH/2-totY);
			totY = dispH/2;
			matrixChanged = true;
		}
		
		return matrixChanged;
	}
	
	public void ensurePointInView(Vector2D vec)
	{
		ensurePointInView(vec.x, vec.y);
	}
	
	/**
	 * x and y are content coordinates; they are mapped through the matrix to view pixels, and the
	 * content is panned only enough to bring the point onto the nearest view edge, so a point
	 * mapped to x = -30 is shifted right by 30 to sit at x = 0.
	 */
	public void ensurePointInView(float x, float y)
	{
		float[] arr = {x, y};
		boolean matrixChanged = false;
		
		matrix.mapPoints(arr);
		x = arr[0];
		y = arr[1];
		
		float topLeftX = 0;
		float topLeftY = 0;
		float bottomRightX = topLeftX + dispW;
		float bottomRightY = topLeftY + dispH;
		
		Log.d(TAG, "viewport: " + topLeftX + ", " + topLeftY + ", " + bottomRightX + ", " + bottomRightY +
				"     " + x + ", " + y);
		
		if (x < topLeftX)
		{
			matrix.postTranslate(topLeftX - x, 0);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: x < topLeftX");
		}
		else if (x > bottomRightX)
		{
			matrix.postTranslate(bottomRightX - x, 0);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: x > bottomRightX");
		}
		if (y < topLeftY)
		{
			matrix.postTranslate(0, topLeftY - y);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: y < topLeftY");
		}
		else if (y > bottomRightY)
		{
			matrix.postTranslate(0, bottomRightY - y);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: y > bottomRightY");
		}
		
		if (matrixChanged)
		{
			onMatrixChanged();
			invalidate();
		}
	}

	public float getZoom()
	{
		return totScale;
	}
	
	public int autoFitMethod = AUTO_FIT_FILL;

	/**
	 * Needs non-zero dispW and dispH. scaleFactorW and scaleFactorH are content pixels per view
	 * pixel; FILL takes the smaller so the content covers the view, ALL the larger so all of it
	 * shows, and TOP uses the width ratio anchored at the top-left.
	 */
	public void fitContents()
	{
		float scaleFactorW = (float)original_bmpW/dispW;
		float scaleFactorH = (float)original_bmpH/dispH;

		if (autoFitMethod == AUTO_FIT_FILL)
		{
			scaleFactor = (scaleFactorW < scaleFactorH ? scaleFactorW : scaleFactorH);
		}
		else if (autoFitMethod == AUTO_FIT_ALL)
		{
			scaleFactor = (scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH);
		}
		else if (autoFitMethod == AUTO_FIT_WIDTH)
		{
			scaleFactor = scaleFactorW;
		}
		else if (autoFitMethod == AUTO_FIT_HEIGHT)
		{
			scaleFactor = scaleFactorH;
		}
		else if (autoFitMethod == AUTO_FIT_TOP)
		{
			scaleFactor = scaleFactorW;
		}

		Log.d(TAG, "setUpScale scaleFactorW = " + scaleFactorW);
		Log.d(TAG, "setUpScale scaleFactorH = " + scaleFactorH);
		Log.d(TAG, "setUpScale scaleFactor = " + scaleFactor);

		matrix.reset();
		// For content 2000x1000 in a 1000x1000 view, FILL gives scaleFactor 1 and an x offset of
		// -500, while ALL gives scale 0.5, a 1000x500 image and a y offset of 250.
		matrix.postScale(1/scaleFactor, 1/scaleFactor);

		if (autoFitMethod == AUTO_FIT_TOP)
		{
			matrix.postTranslate(0, 0);
		}
		else
		{
			matrix.postTranslate((dispW - original_bmpW/scaleFactor) / 2.0f, (dispH - original_bmpH/scaleFactor) / 2.0f);
		}
		
		// Bounds are fixed before onMatrixChanged so subclasses hear about the clamped matrix.
		fixBounds();
		
		onMatrixChanged();
	    
		invalidate();
		// invalidate was already called, so any pending flag from touch handling is dropped.
		needsInvalidate  = false;
		
		// the fit-all factor sets the lowest zoom allowed while pinching
		scaleFactor = scaleFactorW > scaleFactorH ? scaleFactorW : scaleFactorH;
		// with a small extra margin
		scaleFactor *= 1.05;
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// In edit mode neither the size nor the fit is updated; every other resize with a non-zero
		// size refits the content and discards the user's pan and zoom.
		if (!isInEditMode())
		{
			super.onSizeChanged(w, h, oldw, oldh);
			dispW = w;
			dispH = h;
			if (dispW > 0 && dispH > 0)
			{
				fitContents();
			}
		}
	}
	
	public void setMatrix(Matrix matrix)
	{
		// The equality check ends the exchange between two synced views: after one copies its
		// matrix into the other, the other's onMatrixChanged copies back an equal matrix and stops
		// here.
		if (!matrix.equals(this.matrix))
		{
			this.matrix.set(matrix);
			onMatrixChanged();
			invalidate();
		}
	}
}
