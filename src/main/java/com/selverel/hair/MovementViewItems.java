/*
 * Shows one Drawable, either built from a bitmap or passed in, with scrolling and zooming handled
 * by ScrollZoomView. setBitmap, setDrawable and onSizeChanged all lead to setUpScale, which builds
 * the starting matrix once both the content and display sizes are known; fixBounds and a redraw
 * follow. setBitmap2 and setDrawable2 replace the content and skip that setup, so the current pan
 * and zoom remain. The first onDraw fits the contents, and later draws apply the matrix first.
 * Touches reach the parent only while allowmovement is true.
 */
package com.selverel.hair;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MovementViewItems extends ScrollZoomView 
{
	private static final String TAG = "MovementView";         
    public Drawable drawable;  
    public boolean scaleSetup = false; 
    public Activity context;     
    boolean allowmovement = true;

    /**
     * Cleared by the first onDraw, so the automatic fit happens only once.
     */
    boolean isInitial = true;
    boolean isItem = false;
    boolean isFinalize = false;
                
    float initialScaleFactor;
    int MENUHEIGHTSCALE = 10;
    
    Context ctx;

    public MovementViewItems(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        ctx = context;
        this.setBackgroundColor(0);
        matrix.reset();
    }    
    
    @Override
    public void onDraw(Canvas canvas) 
    {    	 
        // The first draw fits the contents once with AUTO_FIT_FILL, and later draws keep the
        // user's pan and zoom.
        if (isInitial){
            // Later draws skip this block and keep whatever transform the user has set by panning
            // and zooming.
            this.autoFitMethod = AUTO_FIT_FILL;
            isInitial = false;
            fitContents();
         }
        
        if(drawable != null) {
            canvas.concat(matrix);
            drawable.draw(canvas);
        } 
    }
    
    /**
     * Sets the same flag as setmovementpermission.
     */
    public void movementpermission(boolean permission){
        allowmovement = permission;
    }
    
    public boolean setBitmap(Bitmap bits)
    {
    	if (bits != null) 
		{
    		// A plain BitmapDrawable is used here, with no shared matrix; placement comes from
    		// concatenating the matrix in onDraw.
    		drawable = new BitmapDrawable(this.getContext().getResources(), bits);

    		if(drawable != null)
            {
                // Bounds equal to the bitmap size make the drawable paint at its natural pixel
                // size, which setUpScale's ratio assumes.
                drawable.setBounds(0, 0, bits.getWidth(), bits.getHeight());
                scaleSetup = false;
               
                // With no measured size yet, scaling is left to onSizeChanged, so a bitmap set
                // before layout is still scaled once the view has a size.
                if(dispW>0 && dispH>0 && drawable != null)  
                {    
                    original_bmpW = bits.getWidth();
                    original_bmpH = bits.getHeight();
                    setUpScale();
                    super.fixBounds();  
                    invalidate();
                }
                return true;
            }   		
		}
    	return false;
    }
    
    public void setDrawable(Drawable inputDrawable){
    	drawable = inputDrawable;
    	// Bounds come from the intrinsic size, which for a drawable with no intrinsic size is -1
    	// and gives an empty area.
    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        scaleSetup = false;
        
        if(dispW>0 && dispH>0 && drawable != null)  
        {    
            original_bmpW = drawable.getIntrinsicWidth();
            original_bmpH = drawable.getIntrinsicHeight();
            setUpScale();
            super.fixBounds();  
            invalidate();
        }    	
    }
    
    public void setDrawable2(Drawable inputDrawable){
    	// Unlike setDrawable, this keeps scaleSetup and the matrix, so the new drawable appears
    	// under the current pan and zoom.
    	drawable = inputDrawable;
		drawable.setBounds(0, 0, inputDrawable.getIntrinsicWidth(), inputDrawable.getIntrinsicHeight());
		invalidate();
    }
    
    public void setBitmap2(Bitmap bits)
    {
    	// Replaces the drawable with a new one and keeps the existing transform.
    	drawable = new BitmapDrawable(this.getContext().getResources(), bits);
		drawable.setBounds(0, 0, bits.getWidth(), bits.getHeight());
		invalidate();
    }

    public boolean getmovementpermission(){

        return allowmovement;
 
    }
    
    public void setmovementpermission(boolean permission){

        allowmovement = permission;

    }

    public void setUpScale() {
        //scales image to ratio of image resolution to display resolution
  
    	if (!scaleSetup){
        scaleSetup = true;
        // Example: a 600x1200 image on a 1200x1200 display gives wFact 0.5 and hFact 1. The
        // smaller value, 0.5, is taken, and times 4 it becomes 2, so the matrix scales by 0.5 and
        // the image appears 300x600.
        float wFact = ((float)drawable.getIntrinsicWidth())/dispW;
        float hFact = ((float)drawable.getIntrinsicHeight())/dispH;
        scaleFactor = (wFact < hFact) ? wFact : hFact;
        
        //the number below is how much the image is zoomed out
        scaleFactor *= 4;
        
        matrix.reset();
        matrix.postScale(1/scaleFactor, 1/scaleFactor);
        matrix.postTranslate(0,0);

    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {    	
    	boolean result = false;
        Log.d(TAG, "movementview allowmovement = " + allowmovement);

    	if (this.allowmovement == true)
    	{
    		// The parent's result is returned as is; while movement is off the method returns
    		// false, and the rest of that gesture is not delivered here.
    		result = super.onTouchEvent(event);
    	}
    	else
    		Log.d(TAG, "movementview didnt move");
    	
    	return result;
  
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	Log.d(TAG, "ONSIZECHANGED!"); 
        // In the layout editor preview no setup runs.
        if( ! isInEditMode()) {
            super.onSizeChanged(w, h, oldw, oldh);

            dispW = w;
            dispH = h;
            
            if(dispW>0 && dispH>0 && drawable != null)
            {
                original_bmpW = drawable.getIntrinsicWidth();
                original_bmpH = drawable.getIntrinsicHeight();
                // scaleSetup is still true after an earlier setup, so a resize only reruns
                // fixBounds unless new content has reset the flag.
                setUpScale();
                super.fixBounds();
                invalidate();
            }
        }    	 
    }
}
