/*
 * Shows one bitmap through a DrawableDisplay that shares this view's pan and zoom matrix, while
 * ScrollZoomView handles scrolling and zooming. Both setBitmap and onSizeChanged pass the bitmap
 * and display sizes to setUpScale, which builds the starting matrix; fixBounds and a redraw
 * follow. Whichever of the two runs last, once both sizes are known, does that setup. onDraw fits
 * the contents on its first pass and afterwards applies the matrix before drawing. Touches reach
 * the parent only while allowmovement is true.
 */
package com.selverel.hair;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.math.Vector2D;

public class MovementView extends ScrollZoomView 
{
	private static final String TAG = "MovementView";         
    public DrawableDisplay drawable;  
    public boolean scaleSetup = false; 
    public Activity context;     
    boolean allowmovement = true;

    /**
     * Cleared by the first onDraw, so the automatic fit runs only once.
     */
    boolean isInitial = true;
    /**
     * isHair and isFace are copied into each new DrawableDisplay in setBitmap, so changing them
     * later does not reach a drawable that already exists.
     */
    boolean isHair = false;
    boolean isFace = false;
    boolean isItem = false;
    boolean isBackground = false;
    boolean isEditingMode = false;
                
    float initialScaleFactor;
    float origDist;
    Vector2D origPos;
    RectF origRect;
    int MENUHEIGHTSCALE = 10;
    
    Context ctx;

    public MovementView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ctx = context;
        this.setBackgroundColor(0);
        matrix.reset();
    }    
    
    @Override
    public void onDraw(Canvas canvas) 
    {    	
    	// The constructor makes the background transparent, so in zoom mode the area outside the
    	// image is painted white.
    	if (isZoom){
    		canvas.drawColor(Color.WHITE);
    	}
    	
        // The first draw runs fitContents once with AUTO_FIT_FILL, then clears isInitial so
        // later draws keep whatever transform the user has set.
        if (isInitial){
            this.autoFitMethod = AUTO_FIT_FILL;
            isInitial = false;
            fitContents();
         }
        
        // Concatenating the matrix first lets the drawable paint in bitmap coordinates while pan
        // and zoom still apply.
        if(drawable != null) {
            canvas.concat(matrix);
            drawable.draw(canvas);
        } 
    }
    
    public boolean setBitmap(Bitmap bits, int width, int height)
    {
    	if (bits != null) 
		{
    		// The drawable is given this view's own matrix object, and scaleSetup is reset below
    		// so setUpScale rebuilds that matrix for the new bitmap.
    		drawable = new DrawableDisplay(bits, getResources(), width, height);
            drawable.isHair = isHair;
            drawable.isFace = isFace;
            drawable.setMatrix(matrix);
    		
    		if(drawable != null)
            {
                drawable.setBounds(0, 0, bits.getWidth(), bits.getHeight());
                scaleSetup = false;
               
                // Before layout dispW and dispH are zero, and setUpScale would divide by them, so
                // scaling waits for onSizeChanged.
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
    
    @Override
    public void setMatrix(Matrix newMatrix){
        // The given matrix is kept by reference, and inv receives its inverse at the same moment.
        this.matrix = newMatrix;
        this.matrix.invert(inv);
    }
    
    public void setBitmap2(Bitmap bits, int width, int height)
    {
		// Swaps the bitmap inside the existing drawable and leaves the matrix alone, so the
		// current pan and zoom are kept; setBitmap must have created the drawable first.
		drawable.bmp = bits;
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
        // Example: a 2000x1000 bitmap on a 1000x1000 display gives wFact 2 and hFact 1. The
        // smaller value, 1, is taken and multiplied by 4, so the matrix scales by 0.25 and the
        // image appears 500x250.
        scaleSetup = true;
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

    Matrix inv = new Matrix();
    boolean isMoving = false;
    boolean isZoom = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	Log.d(TAG, "TranslateBackwards: allowmovement = " + allowmovement + "isBackground = " + isBackground + ", IsHair = " + isHair + ", isFace = " + isFace + ", isEditingMode = " + isEditingMode);

    	// Returning false leaves the event unconsumed; on a down event Android then sends the rest
    	// of that gesture elsewhere, so no pan or zoom starts.
    	if (this.allowmovement == false)
    	{
    		return false;
    	}
    	else
    	{
    		return super.onTouchEvent(event);	
    	}
    	
    	
  
    }
    

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	Log.d(TAG, "ONSIZECHANGED!"); 
        // In the layout editor preview no sizing or scaling is done.
        if( ! isInEditMode()) {
            super.onSizeChanged(w, h, oldw, oldh);

            dispW = w;
            dispH = h;
            
            if(dispW>0 && dispH>0 && drawable != null)
            {
                original_bmpW = drawable.getIntrinsicWidth();
                original_bmpH = drawable.getIntrinsicHeight();
                // After the first setup scaleSetup stays true, so later size changes keep the
                // current matrix and only rerun fixBounds, until a new setBitmap resets the flag.
                setUpScale();
                super.fixBounds();
                invalidate();
            }
        }
    }
}
