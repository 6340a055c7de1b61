/*
 * A white FrameLayout stacks three child views (face, then hair, then items, in add order) and
 * drives all their touch handling itself. onInterceptTouchEvent claims every gesture, so children
 * see events only through the calls made in onTouchEvent. In editing mode the items layer is
 * hidden and only the hair drawable may move; otherwise item dragging takes priority over moving
 * the views. setFace must run before setHair or setHair2, and setItems before any non-editing
 * touch.
 */
package com.selverel.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DisplayHolder extends FrameLayout{
	
		public int FACE = 1;
		public int HAIR = 2;
		public int ITEM = 3;
		
		boolean allowmovement=true;
		boolean isEditingMode = false;
		boolean isInitial = true;
		boolean isBackground = false;
		
		MovementView face;
		MovementView hair; 
		MovementViewItems items;
		ItemDisplay itemDisplay;
		
		Bitmap faceBMP;
		Bitmap hairBMP;
		
		int dispH;
		int dispW;

		private static final String TAG = "DisplayHolder";

	public DisplayHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setBackgroundColor(Color.WHITE);
		
		face = new MovementView(getContext(), null);
		hair = new MovementView(getContext(), null);
		items = new MovementViewItems(getContext(), null);	

		addView(face);
		addView(hair);
		addView(items);
		
	
	}
	
	/**
	 * Rebuilds the three child views in the constructor's order, so bitmaps and drawables given to
	 * the old views must be set again.
	 */
	public void restart()
	{

		face = null;
		hair = null;
		items = null;
		removeAllViews();
		
		System.gc();

		
		face = new MovementView(getContext(), null);
		hair = new MovementView(getContext(), null);
		items = new MovementViewItems(getContext(), null);	

		addView(face);
		addView(hair);
		addView(items);	
		
	}
	
	
	public void setItems(Bitmap bmpi)
	{
		items.isItem=true;
		items.setBitmap(bmpi);
		itemDisplay = new ItemDisplay(bmpi , getResources());
		items.setDrawable(itemDisplay);
		items.invalidate();
		
	}
	
	public void setFace(Bitmap bmpf)
	{
		face.isFace=true;
		faceBMP = bmpf;
		face.setBitmap(faceBMP,faceBMP.getWidth(),faceBMP.getHeight());
		face.invalidate();
	}
	public void setHair(Bitmap bmph)
	{
		hair.isHair=true;
		hairBMP =bmph;
		// Hair is sized with the face bitmap's width and height, so faceBMP must already be set or
		// this throws NullPointerException.
		hair.setBitmap(hairBMP,faceBMP.getWidth(),faceBMP.getHeight());
		hair.invalidate();	
	}
	
	public void setHair2(Bitmap bmph)
	{
		hairBMP =bmph;
		hair.setBitmap2(hairBMP,faceBMP.getWidth(),faceBMP.getHeight());
		hair.invalidate();	
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		dispH = yNew;
		dispW = xNew;
	}
	
	public void setmovementpermission(boolean permission)
	{
		this.allowmovement=permission;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{	
		Log.d(TAG,"isHairEdit = "+ isEditingMode+ " allow = " + allowmovement);
			// Cleared on the first touch of any kind, even when movement is not allowed.
			if (hair.isInitial)
			{
				hair.isInitial = false;
				
			}
			if(allowmovement)
			{
				if(isEditingMode)
				{
					items.setVisibility(View.GONE);
					
					// Only hair's drawable may move here, so the hair image shifts inside a fixed
					// view while the face stays put.
					face.setmovementpermission(false);	
					hair.drawable.setmovementpermission(true);
					
					face.drawable.setmovementpermission(false);
					hair.setmovementpermission(false);			

					face.onTouchEvent(event);
					hair.drawable.onTouch(hair, event);
					hair.onTouchEvent(event);
					
					this.invalidate();
					return true;
					
				}
				else
				{
					items.setVisibility(View.VISIBLE);
					face.drawable.setmovementpermission(false);
					hair.drawable.setmovementpermission(false);
					// itemDisplay exists only after setItems, so touching before that throws
					// NullPointerException.
					itemDisplay.setmovementpermission(true);
					
					face.setmovementpermission(true);
					hair.setmovementpermission(true);
					items.setmovementpermission(true);
		  			hair.drawable.onTouch(hair, event);
		  			// The items view's matrix is passed first so the drawable reads this touch
		  			// against the view's current transform.
		  			itemDisplay.setMatrix(items.matrix);
		  			itemDisplay.onTouch(items, event);
		  			// While an item is being dragged, all three views are locked for this event so
		  			// only the item moves.
		  			if(itemDisplay.isMoving)
		  			{
			  			face.setmovementpermission(false);
			  			hair.setmovementpermission(false);
			  			items.setmovementpermission(false);
			  			itemDisplay.invalidateSelf();
		  			}

					face.onTouchEvent(event);
					hair.onTouchEvent(event);			
					items.onTouchEvent(event);
					items.drawable.invalidateSelf();
					items.invalidate();
					this.invalidate();
					return true;
				}
				
			}
			else
			{
				// Because this holder intercepts everything, a false here means no child handles
				// the event either.
				return false;
			}
		
	}

	
	public void resetPositionAll()
	{
		hair.autoFitMethod = ScrollZoomView.AUTO_FIT_ALL;
		face.autoFitMethod = ScrollZoomView.AUTO_FIT_ALL;
		items.autoFitMethod = ScrollZoomView.AUTO_FIT_ALL;
		
		hair.fitContents();
		face.fitContents();
		items.fitContents();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		Log.d(TAG,"intercepted touch " + ev.getActionMasked());
		// Always true, so child views never get touches through normal dispatch.
		return true;
	}


}
