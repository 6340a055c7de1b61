package com.selverel.hair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;

/**
 * superclass to add pan/zoom capabilities to a canvas view
 */

public class ScrollZoomView extends View {

	private static final String TAG = "ScrollZoomView";
	public Matrix matrix = new Matrix();
	public Matrix halfMatrix = new Matrix();
	protected int mode = NONE;
	private Vector2D start= new Vector2D();
	private Vector2D mid = new Vector2D();
	
	// if event requires view invalidation
	boolean needsInvalidate;

	// Used for zooming
	private float oldDist = 1f;
	private float newDist = 1f;
	protected float scaleFactor;

	// total movements
	private float totX = 0, totY = 0;

	public float totScale = 1;

	// Don't allow drags over 60 px away from down position
	private static final float MAX_DRAG = 60f * 60f;

	// don't allow spacing changes over 30 px away from down position
	private static final float MAX_SPACING = 30f;

	// don't allow mid-finger position changes over 30 px away from down position
	private static final float MAX_MID = 30f * 30f;
	
	public boolean hasMultiTouch = true;

	public int autoFitMethod = AUTO_FIT_FILL;
	public static final int AUTO_FIT_FILL = 4;
	public static final int AUTO_FIT_ALL = 3;
	public static final int AUTO_FIT_WIDTH = 1;
	public static final int AUTO_FIT_HEIGHT = 2;
	public static final int AUTO_FIT_TOP = 5;
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	public int dispW;
	public int dispH;
	public int original_bmpW;
	public int original_bmpH;
	boolean pointerDown = false;

	private static final float ZOOM_THRESHOLD = 10f;
	
	public ScrollZoomView(Context context) {
		super(context);
		init();
	}

	public ScrollZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		PackageManager pm = getContext().getPackageManager();
		hasMultiTouch = pm
				.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
		Log.d(TAG, "multitouch = " + hasMultiTouch);
	}

	public void setContentSize(int w, int h) {
		original_bmpW = w;
		original_bmpH = h;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(Vector2D point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f,y/ 2f);
	}

	float[] matrixValues = new float[9];

	private void makeTotVariablesMoreAccurate() {
		float vals[] = this.matrixValues;
		matrix.getValues(vals); 
		totScale = vals[0];
		totX = vals[2];
		totY = vals[5];
	}
	
	int numberOfTouches = 0;
	protected void countTouches(MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, "ACTION DOWN");
			numberOfTouches += event.getPointerCount();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, "ACTION UP");
			numberOfTouches -= event.getPointerCount();
			if (numberOfTouches <= 0) numberOfTouches = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
	}

	Vector2D newMid_touchEvent = new Vector2D();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean matrixChanged = false;
		makeTotVariablesMoreAccurate();
		countTouches(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Re-read translation and scale from the matrix on every event so totX, totY and totScale
		// never drift from what is actually drawn. This assumes no rotation or skew, since index 0
		// is the x scale only then.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Mode drops to NONE only once countTouches, run above, has brought the count to zero,
			// so lifting one finger of two keeps the gesture alive.
			if (numberOfTouches <= 0) mode = NONE;
			// Clearing start forces it to be re-seeded below, so the next move measures from a
			// fresh point rather than the lifted finger.
			start = null;
			break;
		}
		if (start==null) {
			start = start_reuse;
			start.event(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode = DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			pointerDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// pointerDown latches the start of a two-finger gesture so oldDist and mid are taken
			// once, not on every move. It resets on any up event.
			if (event.getPointerCount() >= 2 && !pointerDown) {
				pointerDown = true;
				oldDist = spacing(event);
				Log.d(TAG, "oldDist=" + oldDist);
				// Fingers closer than ZOOM_THRESHOLD (10 px) are treated as one touch and do not
				// start a zoom.
				if (oldDist > ZOOM_THRESHOLD) {
					midPoint(mid, event);
					mode = ZOOM;
					Log.d(TAG, "mode = ZOOM");
				}
			} else if (mode == DRAG) {
				if (start == null) {
					start = start_reuse;
					start.event(event);
				}
				float evX = event.getX(), evY = event.getY();

				// calculate delta
				float dX = evX - start.x;
				float dY = evY - start.y;

				// don't allow drags too far away
				float fdragSq = dX * dX + dY * dY;
				// Range checks run only on devices without distinct multitouch, where a sudden
				// jump between reports is taken as noise. MAX_DRAG is squared (3600), so it is
				// compared against the squared distance.
				if (!hasMultiTouch && (fdragSq > MAX_DRAG)) {
					dX = dY = 0f; // kill the scroll
				}

				totX += dX;
				totY += dY;

				// apply translation
				matrix.postTranslate(dX, dY);
				matrixChanged = true;

				// see if we need to redraw
				if ((dX * dX) > 1f || (dY * dY) > 1f) {
					needsInvalidate = true;
				}

				if (fixBounds()) matrixChanged = true;

				// set start to new values to continue calculation of delta
				start.set(event.getX(), event.getY());
			} else if (mode == ZOOM) {
				// only allow 2 fingered zooming
				if (event.getPointerCount() == 2) {
					newDist = spacing(event);
					// also don't allow one-finger zooming.. 
					if (newDist > ZOOM_THRESHOLD) {
						// find scale factor
						float scale = (newDist / oldDist);
						if (!hasMultiTouch && (Math.abs(newDist - oldDist) > MAX_SPACING)) {
							scale = 1f; // kill the scaling
						}

						// get midpoint values
						Vector2D newMid = newMid_touchEvent;
						midPoint(newMid, event);
						float dX = newMid.x - mid.x;
						float dY = newMid.y - mid.y;

						// don't allow midpoint moves too far away
						// kill the scale and the translation
						float fMidPointSq = dX * dX + dY * dY;
						if (!hasMultiTouch && fMidPointSq > MAX_MID) {
							scale = 1f; // kill the scale
							dX = dY = 0; // kill the translate
						}

						// store the new total scale
						totScale *= scale;
						
						// if out of scale bounds...
						float minScale = 0.5f / scaleFactor;
						float maxScale = 4f;
						// When clamped, totScale holds the limit but the matrix is not scaled.
						// makeTotVariablesMoreAccurate then reloads the true value on the next
						// event.
						if (totScale < minScale) {
							totScale = minScale;
						} else if (totScale > maxScale) {
							totScale = maxScale;
						}
						else { //if we are within scale bounds
							//apply the new scale
							matrix.postScale(scale, scale, mid.x , mid.y);
							matrixChanged = true;
						}
							
						// apply translation
						totX += dX;
						totY += dY;
						matrix.postTranslate(dX, dY);
						needsInvalidate = true;

						// see if we need to redraw
						if ((dX * dX) > 1f || (dY * dY) > 1f) {
							needsInvalidate = true;
						}
						oldDist = newDist;

						mid.set(newMid);
						if (fixBounds())
							matrixChanged = true;
					}
				} else {
					// A zoom that drops to one pointer falls back to dragging from the current
					// position, so the view does not jump.
					if (start == null) {
						start = start_reuse;
					}
					start.set(event.getX(), event.getY());
					Log.d(TAG, "mode = DRAG");
					mode = DRAG;
				}
			}
			break;
		}
		if (matrixChanged) onMatrixChanged();
		if (needsInvalidate) {
			postInvalidate();
		}
		needsInvalidate = false;
		return true; // indicate event was handled
	}
	
	public void onMatrixChanged() {
		
	}

	/**
	 * ensure valid scroll positioning by manually checking
	 * scroll extremes and correcting accordingly.
	 * @return true if we had to correct the bounds
	 */
	public boolean fixBounds() {
		// Bounds allow half the display past each image edge, so any image point can reach the
		// view centre. Only translation is corrected here; scale is never changed.
		boolean matrixChanged = false;
		makeTotVariablesMoreAccurate();
		
		// set to the bounds of the scaled bitmap
		final int bmpW = (int) (original_bmpW * totScale);
		final int bmpH = (int) (original_bmpH * totScale);

		// x stuff
		final float nTotX = 0 - totX;
		if (totX > dispW / 2) {
			matrix.postTranslate((0 - totX) + dispW / 2, 0.0f);
			totX = 0 + dispW / 2;
			matrixChanged = true;
		}
		if (((dispW / 2) + nTotX) > (bmpW)) {
			matrix.postTranslate(((dispW / 2) + nTotX) - (bmpW), 0.0f);
			totX = bmpW + dispW / 2;
			matrixChanged = true;
		}

		// y stuff
		if (((dispH / 2) + (0 - totY)) > bmpH) { // bottom position of
			// canvas region >
			// bottom position of
			// image
			matrix.postTranslate(0.0f, ((dispH / 2) + (0 - totY)) - (bmpH));
			totY = -(bmpH - dispH / 2);
			matrixChanged = true;
		}
		if (totY > dispH / 2) {
			matrix.postTranslate(0.0f, dispH / 2 - totY);
			totY = 0 + dispH / 2;
			matrixChanged = true;
		}
		return matrixChanged;
	}
	
	public void ensurePointInView(Vector2D point) {
		ensurePointInView(point.x, point.y);
	}

	// ensure the given point is in the viewport
	public void ensurePointInView(float x, float y) {
		boolean matrixChanged = false;
		// map the point
		float[] arr = new float[]{x, y};
		// Maps content coordinates to view coordinates through the current matrix before comparing
		// them with the view rectangle 0..dispW, 0..dispH.
		matrix.mapPoints(arr);
		x = arr[0];
		y = arr[1];
		
		// get the viewport
		float topLeftX = 0, topLeftY = 0;
		float bottomRightX = topLeftX + dispW, bottomRightY = topLeftY + dispH;
		Log.d(TAG, "viewport: " + topLeftX + ", " + topLeftY + ", " + bottomRightX + ", " + bottomRightY + "     " + x + ", " + y);
		
		// scroll if necessary
		if (x < topLeftX) {
			matrix.postTranslate(topLeftX - x, 0f);
			Log.d(TAG, "viewport ensure in view: x < topLeftX");
			matrixChanged = true;
		}
		else if (x > bottomRightX) {
			matrix.postTranslate(bottomRightX - x, 0f);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: x > bottomRightX");
		}
		if (y < topLeftY) {
			matrix.postTranslate(0f, topLeftY - y);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: y < topLeftY");
		}
		else if (y > bottomRightY) {
			matrix.postTranslate(0f, bottomRightY - y);
			matrixChanged = true;
			Log.d(TAG, "viewport ensure in view: y > bottomRightY");
		}
		if (matrixChanged) onMatrixChanged();
	}

	private Vector2D start_reuse = new Vector2D();
	
	public float getZoom() {
		return totScale;
	}
	
	/**
	 * get matrix to fit the contents to the dimensions of the view
	 */
	public void fitContents() {
		final float fscaleFactorW = ((float) original_bmpW / (float) dispW) ;
		final float fscaleFactorH = (float) original_bmpH
				/ (float) dispH;

		if (autoFitMethod == AUTO_FIT_FILL)
			scaleFactor = (fscaleFactorW<fscaleFactorH?fscaleFactorW:fscaleFactorH); // fit smallest side
		else if (autoFitMethod == AUTO_FIT_ALL)
			scaleFactor = (fscaleFactorW>fscaleFactorH?fscaleFactorW:fscaleFactorH); // fit largest side
		else if (autoFitMethod == AUTO_FIT_WIDTH)
			scaleFactor = fscaleFactorW; // fit x
		else if (autoFitMethod == AUTO_FIT_HEIGHT)
			scaleFactor = fscaleFactorH; // fit y
		else if (autoFitMethod == AUTO_FIT_TOP)
			scaleFactor = fscaleFactorW; // x 100% and no padding

		Log.d(TAG, "setUpScale scaleFactorW = " + fscaleFactorW);
		Log.d(TAG, "setUpScale scaleFactorH = " + fscaleFactorH);
		Log.d(TAG, "setUpScale scaleFactor = " + scaleFactor);
		this.matrix.reset();
		this.matrix.postScale(1f / scaleFactor, 1f / scaleFactor);
		if (autoFitMethod == AUTO_FIT_TOP) 
			this.matrix.postTranslate(0, 0);
		else 
			this.matrix.postTranslate((dispW - ((float) original_bmpW / scaleFactor)) / 2,
					(dispH - ((float) original_bmpH / scaleFactor)) / 2);
		fixBounds(); 
		onMatrixChanged();
		invalidate();
		needsInvalidate = false;
		// After fitting, scaleFactor is overwritten to feed the zoom-out limit in onTouchEvent,
		// not the fit itself.
		scaleFactor = (fscaleFactorW>fscaleFactorH?fscaleFactorW:fscaleFactorH);
		scaleFactor *= 1.05;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// In the layout editor, sizing and fitting are skipped entirely.
		if (isInEditMode()) return;
		super.onSizeChanged(w, h, oldw, oldh);
		dispW = w;
		dispH = h;
		// The fit is skipped for zero sizes to avoid dividing by zero in fitContents.
		if (dispW > 0 && dispH > 0) fitContents();
	}
	
	public void setMatrix(Matrix newMatrix) {
		// An equal matrix causes no callback or redraw.
		if (!newMatrix.equals(matrix)) {
			matrix.set(newMatrix);
			onMatrixChanged();
			invalidate();
		}
	}
}
