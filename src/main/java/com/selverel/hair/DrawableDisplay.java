package com.selverel.hair;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.utils.FaceDetectorUtils;

/**
 * Drawable that draws bmp stretched into hairBox, and a touch listener that drags or pinch-scales
 * hairBox while allowmovement is set.
 */
public class DrawableDisplay extends Drawable implements View.OnTouchListener
{

	/**the bitmap which will be displayed within the drawable*/
	public Bitmap bmp=null;
	/**the height of the drawable*/
	float height=-1;
	/**the width of the drawable*/
	float width=-1;
	/**used for touch events and rotations*/
	Matrix matrix;
	/**used for mapping touch events (corrects for rotations)*/
	Matrix inv=new Matrix();
	/**the bitmap may be moved and scaled by touch events*/
	boolean allowmovement=false;
	/**the drawable display is being used to present the background image*/
	boolean isBackground=false;
	/**for testing, to display the rectangle box around the hair*/
	RectF testRect;
	/**the size that the hair drawable can be decreased to*/
	float MINDECREASEFACTOR=2;
	/**the size that the hair drawable can be increased to*/
	float MAXINCREASEFACTOR=2;
	/**the pointer is down or not*/
	boolean isMoving=false;
	/**the drawable display is being used to present the hair*/
	boolean isHair=false;
	/**the drawable display is being used to present the face*/
	boolean isFace=false;
	/**the close button should be shown or not (for deleting a bitmap from the screen)*/
	boolean showCloseBtn=false;
	/**the pointer has tapped on the close button*/
	boolean hoveredCloseBtn=false;
	/**the second pointer is down (used to detect scaling)*/
	boolean pointerDown=false;
	/**various modes for scaling and movement*/
	int DRAG =1;
	int ZOOM=2;
	/**
	 * Pixel thresholds for choosing an axis-locked pinch. If the fingers start under 30 apart in x
	 * and are still under 50 apart in x, the pinch zooms vertically.
	 */
	int VERTZOOMLIMITORIG=30,HORZZOOMLIMITORIG=30,VERTZOOMLIMITAFTER=50,HORZZOOMLIMITAFTER=50;
	/**
	 * An axis-locked zoom is only chosen when the starting finger distance, mapped through inv,
	 * exceeds MINDIST (100). ZOOMNORMAL, ZOOMHORZ and ZOOMVERT are the values zoomMode can hold.
	 */
	int MINDIST=100,ZOOMVERT=2,ZOOMHORZ=1,ZOOMNORMAL=0;
	int mode;
	int zoomMode=ZOOMNORMAL;
	/**the initial location of the pointer push event*/
	Vector2D origPos;
	/**the original rotated rectangle for the hair (before a transformation is applied)*/
	RectF origRect,origRectScale;
	/**the raw position of the pointer when the first pointer is down*/
	Vector2D origPosRaw;
	/**the position of the second finger*/
	Vector2D pointerPosRaw;
	/**the original distance between the two fingers*/
	float origDist;
	/**the resources, can be used to display the close button image*/
	Resources resources;
	/**the tag, used for logging messages*/
	private static final String TAG = "DrawableDisplay";
	/**the components of a face*/
	RectF faceBox,lEyeBox,rEyeBox;
	/**the rectangle bounding the hair*/
	RectF hairBox;
	
	/**the constructor, takes a bitmap, the resources, and the new size (width x height)*/
	public DrawableDisplay(Bitmap bmp, Resources resources, float width, float height)
	{
		super();
		this.bmp=bmp;
		this.resources=resources;
		this.height=height;
		this.width=width;
		// hairBox starts at the bitmap's own size at the origin. It stays there until
		// setHairInitial or a touch replaces it. bmp is dereferenced here, so it must not be null.
		hairBox=new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
	}//end constructor
	
	@Override
	public void draw(Canvas canvas)
	{
		//draws the image as specified by the width and height of the drawable
		if(bmp!=null)
		{
			// With no hairBox the bitmap is drawn unscaled at the origin; otherwise it is
			// stretched to fill hairBox.
			if(hairBox==null)
				canvas.drawBitmap(bmp, 0, 0, null);
			else
				canvas.drawBitmap(bmp, null, hairBox, null);
		}//end if
		//for testing: draw the rectangle bounding the hair on the canvas
		if(testRect!=null)
		{
			// A new Paint is allocated on every draw, but only while testRect is set.
			Paint paint= new Paint();
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(testRect, paint);
		}//end rect
	}//end draw method

	public void setMatrix(Matrix matrix)
	{
		// inv must always be the inverse of matrix, because getDistanceBetweenFingers maps touches
		// through it. Until setMatrix is called, inv is the identity.
		this.matrix=matrix;
		//invert for mapping touch events
		matrix.invert(inv);
	}//end setMatrix

	/**finds the face box in the given bitmap and derives the rectangles
	 * bounding the eyes from it*/ 
	public void getFaceBox(Bitmap face)
	{
		//try to identify a face box. if one is not found, use some default value
		//like a rect bounded by (w/5,h/5) to (4*w/5,4*h/5)
		MFRect tempRect=null;
		// Any exception from the detector is treated like "no face" and leads to the default box
		// below.
		try{
			tempRect=FaceDetectorUtils.findFaceBox(face);
		}catch(Exception e){
		}//end try
		if(tempRect!=null)
		{
			faceBox=new RectF();
			faceBox.top=tempRect.y;
			faceBox.bottom=tempRect.y+tempRect.height;
			faceBox.left = tempRect.x;
			faceBox.right = tempRect.x + tempRect.width;
			
			
			//just some reasonable numbers
			double relEyeStartY=.2857142857142857142857;//2.0/7.0
			double relRightEyeStartX=.6666666666666666666666;//4.0/6.0
			double relEyeEndX=.3333333333333333333333;//2.0/6.0
			double relEyeEndY=8/21.0;
			lEyeBox=new RectF(faceBox.left,
					(float) (faceBox.top+relEyeStartY*(faceBox.bottom-faceBox.top)),
					(float) (faceBox.left+relEyeEndX*(faceBox.right-faceBox.left)),
					(float) (faceBox.top+relEyeEndY*(faceBox.bottom-faceBox.top)));
			
			rEyeBox=new RectF((float) (faceBox.left+relRightEyeStartX*(faceBox.right-faceBox.left)),
					(float) (faceBox.top+relEyeStartY*(faceBox.bottom-faceBox.top)),
					faceBox.right,
					(float) (faceBox.top+relEyeEndY*(faceBox.bottom-faceBox.top)));
			
			//adjust/ set the faceBox to appropriate proportions
			faceBox.left=tempRect.x-(tempRect.width/6.0f);
			faceBox.right=tempRect.x+tempRect.width+(tempRect.width/6.0f);
			
			// The bottom depends on faceBox.width(), which already includes the widening, so this
			// must follow the left/right assignments. Example: width 80 gives bottom y+88. The top
			// is then raised by height/8.
			faceBox.bottom=tempRect.y+(float) (faceBox.width()*1.1);
			faceBox.top=tempRect.y-tempRect.height/8.0f;
			
		}//end if
		else
		{
			//set the faceBox to a default size
			faceBox=new RectF();
			// Fallback uses the middle 3/5 of the intrinsic size. If width/height were never set,
			// these are 0 and every box is empty.
			faceBox.left=getIntrinsicWidth()/5;
			faceBox.right=4*getIntrinsicWidth()/5;
			faceBox.top=getIntrinsicHeight()/5;
			faceBox.bottom=4*getIntrinsicHeight()/5;
			
			//just some reasonable numbers
			double relEyeStartY=.2857142857142857142857;//2.0/7.0
			double relRightEyeStartX=.6666666666666666666666;//4.0/6.0
			double relEyeEndX=.3333333333333333333333;//2.0/6.0
			double relEyeEndY=8/21.0;
			
			lEyeBox=new RectF(faceBox.left,
					(float) (faceBox.top+relEyeStartY*(faceBox.bottom-faceBox.top)),
					(float) (faceBox.left+relEyeEndX*(faceBox.right-faceBox.left)),
					(float) (faceBox.top+relEyeEndY*(faceBox.bottom-faceBox.top)));
			
			rEyeBox=new RectF((float) (faceBox.left+relRightEyeStartX*(faceBox.right-faceBox.left)),
					(float) (faceBox.top+relEyeStartY*(faceBox.bottom-faceBox.top)),
					faceBox.right,
					(float) (faceBox.top+relEyeEndY*(faceBox.bottom-faceBox.top)));
		}//end else
	}//end getFaceBox method

	/**sets the bounding box around the hair
	 * xOffset, yOffset and wMultiplier are used to calculate the distance from the eye locations
	 * 	to the location where the hair will be displayed*/
	public void setHairInitial(float xOffset, float yOffset, float wMultiplier)
	{
		// w spans from the outer edge of the left eye to the outer edge of the right eye.
		// getFaceBox must have run first, or the eye boxes are null.
		float w=rEyeBox.left+rEyeBox.width()-lEyeBox.left;
		
		//compute the position of the rectangle based on the offsets and the wMultiplier
		float x=(float) ((lEyeBox.left+(w/2.0))-((w*wMultiplier)/2.0)+(xOffset*w*wMultiplier/2.0));
		//world coordinates
		float y=(float) (lEyeBox.top-(lEyeBox.left-x)*yOffset-(lEyeBox.top-faceBox.top-86.0f*w/193.0));
		
		// The height follows from the scaled width so the bitmap's aspect ratio is kept.
		w*=wMultiplier;
		float h=(w/bmp.getWidth())*bmp.getHeight();
		
		hairBox=new RectF(x,y,x+w,y+h);
		invalidateSelf();
	}//end set hair initial method
	
	
	@Override
	public int getOpacity() 
	{
		return PixelFormat.TRANSLUCENT;
	}//end getOpacity

	@Override
	public void setAlpha(int alpha)
	{
		
	}//end setAlpha method

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		
	}//end setColorFilter

	@Override
	public int getIntrinsicHeight() 
	{
		// -1 is the "unset" sentinel, reported as 0.
		if(height==-1)
		{
			//no height was set
			return 0;
		}//end if
		else
		{ 
			//otherwise, return the height of the new drawable
			return (int) height;
		}//end else
	}//end getIntrinsicHeight

	@Override
	public int getIntrinsicWidth() 
	{
		if(width==-1)
		{
			//no width was set
			return 0;
		}//end if
		else
		{
			//otherwise return the width of the drawable
			return (int) width;
		}//end else
	}//end getIntrinsicWidth method

	public int getMinHeight() {

		if(height==-1)
		{	
			//no height was set
			return 0;
		}//end if
		else
		{ 
			return (int) height;
		}//end else
	}//end getMinHeight

	public int getMinWidth() 
	{
		if(width==-1)
		{
			//no width was set
			return 0;
		}//end if
		else
		{
			//otherwise return the width of the drawable
			return (int) width;
		}//end else
	}//end getMinWidth method
	
	/**set if the hair or face can be moved, if it should display the box or not*/
	public void setmovementpermission(boolean set)
	{
		//allow or forbid moving the face or hair
		allowmovement=set;
	}//end setmovementpermission

	//================================= this section is for handling the touch events ===================================
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		float x=event.getX();
		float y=event.getY();
		// Returns true even when movement is off, so the event is consumed and not passed on.
		if(!allowmovement)
		{
			return true;
		}//end if

		// ACTION_MASK strips the pointer index bits so multi-touch actions match the cases.
		switch(event.getAction()&MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_MOVE:
			// The second finger is detected on the first MOVE with two or more pointers. Only a
			// drag already in progress turns into a pinch; otherwise the event is declined.
			if(event.getPointerCount()>=2&&!pointerDown)
			{
				if(isMoving)
				{
					Log.d(TAG, "touchitems: pointer down");
					pointerDown=true;
					mode = ZOOM; 
					origDist=getDistanceBetweenFingers(event);
					pointerPosRaw=new Vector2D(event.getX(1), event.getY(1));
					// origRectScale refers to the same object as hairBox here, not a copy.
					origRectScale=hairBox;
					break;
				}
				else{
					return false;
				}//end if else
			}//end if
			else if(mode==ZOOM&&event.getPointerCount()<=1&&pointerDown)
			{
				// Dropping back to one finger ends the gesture. isMoving is false, so further
				// moves are ignored until a new ACTION_DOWN.
				Log.d(TAG, "touchitems: pointer up");
				pointerDown=false;
				isMoving=false;
				mode=DRAG;
				zoomMode=ZOOMNORMAL;
				break;
			}
			if(isMoving)
			{
				//drag or scale the box (if applicable)
				if(mode==DRAG)
				{
					//drag the box
					//create a new rectangle for applying the translation
					Vector2D now=new Vector2D(x,y);
					//find the translation vector
					now.sub(origPos);
					// Translates a copy of the drag-start rect by the total offset from origPos.
					// The move is therefore absolute, not accumulated per event.
					RectF temp=translate(new RectF(origRect),now.x,now.y);
					origRectScale=translate(origRectScale, now.x, now.y);
					hairBox=temp;
					invalidateSelf();
				}//end if
				else if(mode==ZOOM)
				{
					//scale the box
					RectF temp=scale(origRectScale,event);
					origRect=scale(origRect,event);
					hairBox=temp;
					invalidateSelf();
				}//end else 
			}//end else if
			break;
			//pointer up, action up
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "touchitems: up");
			isMoving=false;
			pointerDown=false;
			zoomMode=ZOOMNORMAL;
			//called when the last pointer rises
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerDown=false;
			isMoving=false;
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "touchitems: down");
			showCloseBtn=false;
			mode=DRAG;
			invalidateSelf();
			//the first press starts the box movement
			origPos=new Vector2D(x,y);
			origPosRaw=new Vector2D(event.getX(), event.getY());
			// origRect refers to the same object as hairBox. DRAG copies it before translating, so
			// the start box is not changed by the drag.
			origRect=hairBox;
			origRectScale=new RectF();
			isMoving=true;
			break;
		}//end switch
		return true;
	}//end onTouch method

	/**translates the rectangle given by the amounts xAmt and yAmt, returns the new translated rectangle
	 */
	public RectF translate(RectF rect, float xAmt, float yAmt)
	{
		// Modifies the given rect in place and returns that same object.
		rect.left+=xAmt;
		rect.right+=xAmt;
		rect.top+=yAmt;
		rect.bottom+=yAmt;
		return rect;
	}//end translate method

	/**scale method for when movement begins*/
	public RectF scale(RectF rect, MotionEvent event)
	{
		//setup the new rect
		RectF returnRect;
		//get the position of the second finger
		Vector2D nowPointerPos=new Vector2D(event.getX(1), event.getY(1));
		//get the position of the first finger
		Vector2D nowPos=new Vector2D(event.getX(),event.getY());
		float oldXDiff=Math.abs(pointerPosRaw.x-origPosRaw.x);
		float oldYDiff=Math.abs(pointerPosRaw.y-origPosRaw.y);
		float newXDiff=Math.abs(nowPointerPos.x-nowPos.x);
		float newYDiff=Math.abs(nowPointerPos.y-nowPos.y);
		// The zoom axis is chosen on the first scale call of a pinch and kept until ACTION_UP
		// resets zoomMode.
		if(zoomMode==ZOOMNORMAL)
		{
			//determine if we should zoom horizontall or vertically or normally
			if(oldXDiff<VERTZOOMLIMITORIG&&newXDiff<VERTZOOMLIMITAFTER&&origDist>MINDIST)
			{
				zoomMode=ZOOMVERT;
				//zoom vertically
				returnRect=vertZoom(rect,event);
				//just increase or decrease the height based on the press/drag
			}//end if vertzoom is appropriate
			else if(oldYDiff<VERTZOOMLIMITORIG&&newYDiff<HORZZOOMLIMITAFTER&&origDist>MINDIST)
			{
				zoomMode=ZOOMHORZ;
				returnRect=horzZoom(rect,event);
			}//end if horzzoom is appropriate
			else
			{
				//normal zoom
				returnRect=normalZoom(rect,event);
			}//end else normal zoom
		}//end if first press
		else
		{
			if(zoomMode==ZOOMHORZ)
			{
				returnRect=horzZoom(rect, event);
			}//end 
			else if(zoomMode==ZOOMVERT)
			{
				returnRect =vertZoom(rect, event);
			}
			else
				returnRect=normalZoom(rect, event);
		}//end else not first press
		return returnRect;
	}//end scale
	

	public RectF normalZoom(RectF rect, MotionEvent event)
	{
		float distance=getDistanceBetweenFingers(event);
		// The factor is relative to the finger distance at pinch start and is applied to the rect
		// passed in.
		float scaleFactor = (distance / origDist);
		float newWidth=rect.width()*scaleFactor;
		float newHeight=rect.height()*scaleFactor;
		// Limits are relative to the current hairBox: from half its size to twice its size. When
		// either limit is hit, both dimensions take hairBox's proportions.
		float bitmapWidth=hairBox.width();
		float bitmapHeight=hairBox.height();
		if(newWidth>MAXINCREASEFACTOR*bitmapWidth)
		{
			//too big, reset to MAX
			newWidth=MAXINCREASEFACTOR*bitmapWidth;
			newHeight=MAXINCREASEFACTOR*bitmapHeight;
		}//end if
		else if(newWidth<bitmapWidth/MINDECREASEFACTOR)
		{
			//too small, reset to MIN
			newWidth=bitmapWidth/MINDECREASEFACTOR;
			newHeight=bitmapHeight/MINDECREASEFACTOR;
		}//end else if
		else if(newHeight>MAXINCREASEFACTOR*bitmapHeight)
		{
			//reset to max
			newWidth=MAXINCREASEFACTOR*bitmapWidth;
			newHeight=MAXINCREASEFACTOR*bitmapHeight;
		}//end else if
		else if(newHeight<bitmapHeight/MINDECREASEFACTOR)
		{
			newWidth=bitmapWidth/MINDECREASEFACTOR;
			newHeight=bitmapHeight/MINDECREASEFACTOR;
		}//end else if
		RectF returnRect=new RectF();
		// Grows or shrinks symmetrically about the rect's centre.
		returnRect.left=rect.left-(newWidth-rect.width())/2.0f;
		returnRect.right=rect.right+(newWidth-rect.width())/2.0f;
		returnRect.top=rect.top-(newHeight-rect.height())/2.0f;
		returnRect.bottom=rect.bottom+(newHeight-rect.height())/2.0f;
		return returnRect;
	}//end normalZoom method

	/**zooms vertically*/
	public RectF vertZoom(RectF rect, MotionEvent event)
	{
		float distance=getDistanceBetweenFingers(event);
		float scaleFactor = (distance / origDist);
		float newHeight=rect.height()*scaleFactor;
		float bitmapHeight=hairBox.height();
		if(newHeight>MAXINCREASEFACTOR*bitmapHeight)
		{
			//too big, reset to MAX
			newHeight=MAXINCREASEFACTOR*bitmapHeight;
		}//end if
		else if(newHeight<bitmapHeight/MINDECREASEFACTOR)
		{
			//too small, reset to MIN
			newHeight=bitmapHeight/MINDECREASEFACTOR;
		}//end else if
		RectF returnRect=new RectF();
		//just change the top and bottom members of the rectangle (adjust for the new height)
		returnRect.left=rect.left;
		returnRect.right=rect.right;
		// Only the height changes, split evenly above and below.
		returnRect.top=rect.top-(newHeight-rect.height())/2.0f;
		returnRect.bottom=rect.bottom+(newHeight-rect.height())/2.0f;
		return returnRect;
	}//end vertZoom

	/**zooms horizontally*/
	public RectF horzZoom(RectF rect, MotionEvent event)
	{
		float distance=getDistanceBetweenFingers(event);
		float scaleFactor = (distance / origDist);
		float newWidth=rect.width()*scaleFactor;
		float bitmapWidth=hairBox.width();
		if(newWidth>MAXINCREASEFACTOR*bitmapWidth)
		{
			//too big, reset to MAX
			newWidth=MAXINCREASEFACTOR*bitmapWidth;
		}//end if
		else if(newWidth<bitmapWidth/MINDECREASEFACTOR)
		{
			//too small, reset to MIN
			newWidth=bitmapWidth/MINDECREASEFACTOR;
		}//end else if
		RectF returnRect=new RectF();
		//just change the left and right members of the rectangle (adjust for the new width)
		returnRect.left=rect.left-(newWidth-rect.width())/2.0f;
		// Only the width changes, split evenly left and right.
		returnRect.right=rect.right+(newWidth-rect.width())/2.0f;
		returnRect.top=rect.top;
		returnRect.bottom=rect.bottom;
		return returnRect;
	}//end horzZoom
	
	/**returns the distance between the two fingers, mapped through the inverted manipulation matrix*/
	public float getDistanceBetweenFingers(MotionEvent event)
	{
		// Both fingers are mapped through inv so the distance is measured in untransformed
		// coordinates, independent of the display matrix.
		float[] tempNums=new float[]{event.getX(),event.getY(),
				event.getX(1),event.getY(1)};
				inv.mapPoints(tempNums);
				//copy the "raw" according to the inverted matrix
				Vector2D firstFinger=new Vector2D(tempNums[0],tempNums[1]);
				Vector2D secondFinger=new Vector2D(tempNums[2],tempNums[3]);
				Log.d(TAG, "ITEMS~: firstFinger = "+ firstFinger +", secondFinger = "+ secondFinger);
				//the difference of the two vectors should give a vector that points from
				//one to the other
				secondFinger.sub(firstFinger);
				//return the length of this vector
				Log.d(TAG,"ITEMS~: distance = "+secondFinger.length());
				return secondFinger.length(); 
	}//end getDistanceBetweenFingers method
	
	//================================= end touch event section ===================================
	

}//end DrawableDisplay class
