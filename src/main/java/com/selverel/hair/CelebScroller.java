package com.selverel.hair;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;

public class CelebScroller extends Drawable implements View.OnTouchListener
{
	private static String TAG = "CelebScroller";
	
	//the bitmaps to hold
	Bitmap[] bitmaps;
	//the padding between the cells
	float PADDING = 3f;
	//the number of columns to have
	int NUMCOLUMNS = 4;
	//the number of rows to have
	int numRows;
	//the width of a column
	float btnWidth;
	//the height of a row
	float btnHeight;
	//the max number of elements that are allowed to be showing
	int numCelebsShown;
	//the original y position of an event
	float origY = 0;
	//the number of move events that have occurred
	float eventMoveCounter = 0;
	int COUNTERUPDATELIMIT = 10;
	//the currently first element on the top left
	int pos0 = 0;
	//the maximum number of move events in between down and up
	int MAXMOVEEVENTSINBETWEEN = 20;
	//the distance from the touch down point that still counts as a tap
	int TOUCHDOWNSENSITIVITY = 20;
	
	//the touch down origin coordinate
	Vector2D touchDown;
	//the index of the last tapped image
	int touchedIndex =999;
	
	//an array of the original positions
	Vector2D[] placementPositions;
		
	//the size of the drawable
	int width;
	int height;
	
	public CelebScroller(int width, int height, Bitmap[] bitmaps)
	{
		//initialize things
		this.width = width;
		this.height = height;
		this.bitmaps=bitmaps;
		
		//set helper variables
		findDimensions();
		
		//process inputs
		cropBitmaps();
		
		//get positions
		updateDrawPositions(0);
	}
	
	/**
	 * calculates the size of a cell and the number of rows that fit
	 */
	public void findDimensions()
	{
		// Five paddings span the four-column row: one on each side and three between cells.
		// Changing NUMCOLUMNS without changing this 5 leaves the row width wrong.
		btnWidth = (width - 5*PADDING)/NUMCOLUMNS;
		// Rows are counted against the cell width, so cells come out close to square. If the
		// height is less than one cell width this is 0, and the next line divides by zero.
		numRows = (int) (((float)height)/btnWidth);
		// Cell height is stretched so that numRows cells plus numRows+1 paddings fill the height
		// exactly. Example: a 300x400 area gives btnWidth 71.25, 5 rows and btnHeight 76.4.
		btnHeight = (height-(numRows+1)*PADDING)/numRows;
		numCelebsShown = numRows * NUMCOLUMNS;

		// This must run after numRows and numCelebsShown are set, because the array size depends
		// on them.
		calculateOriginalPositions();
	}
	
	
	public void cropBitmaps()
	{
		//scale each bitmap
		for(int i=0 ; i < bitmaps.length;i++)
		{
			Bitmap bmp;
			if(bitmaps[i]!=null)
			{
	
				float w = bitmaps[i].getWidth();
				float h = bitmaps[i].getHeight();
	
				float scaleVal;
	
				//scale so that the bitmap covers the whole cell, since we're just gonna crop it
				if ((w/btnWidth)<(h/btnHeight))
					scaleVal = w/btnWidth;
				else scaleVal = h/btnHeight;
				w = w/scaleVal;
				h = h/scaleVal;
				// Truncating to int can drop the scaled side up to one pixel below the cell size,
				// so the crop rectangle can overhang by that pixel.
				bitmaps[i] = Bitmap.createScaledBitmap(bitmaps[i], (int)w, (int)h,true);
				
				//crop the bitmap to make it take up exactly the area 
				bmp = Bitmap.createBitmap((int)btnWidth,(int) btnHeight, Bitmap.Config.ARGB_8888);
				Canvas bmpCanvas = new Canvas(bmp);
				
				Rect cropPosition = new Rect((int)((w-btnWidth)/2),(int)((h-btnHeight)/2) 
						,(int)((w-btnWidth)/2+btnWidth),(int)((h-btnHeight)/2+btnHeight));
				RectF placement = new RectF(0, 0, btnWidth, btnHeight);
				
				bmpCanvas.drawBitmap(bitmaps[i], cropPosition, placement	, null);
				
				// The scaled copy is released right after it is drawn into the cropped cell. The
				// input array is overwritten in place, so the caller's array ends up holding the
				// cropped bitmaps.
				bitmaps[i].recycle();
				bitmaps[i] = bmp;
			}
			else
			{
				// A null entry is replaced by a blank white cell, so draw never meets a null
				// bitmap.
				bmp = Bitmap.createBitmap((int)btnWidth,(int) btnHeight, Bitmap.Config.ARGB_8888);
				Canvas bmpCanvas = new Canvas(bmp);
				bmpCanvas.drawColor(Color.WHITE);
				bitmaps[i] = bmp;
				
			}

		}	
	}
	
	
	/**
	 * sets the original UI position values for all the celebs, this means 
	 * that the first few off-view images are set to height below the draw area
	 */
	public void calculateOriginalPositions()
	{
		// The extra NUMCOLUMNS slots hold one more row that starts at the bottom edge. It slides
		// into view while scrolling.
		placementPositions = new Vector2D[numCelebsShown + NUMCOLUMNS];
		
		//calculate positions
		for(int i=0; i<numRows ; i++)
		{
			for(int j=0; j<NUMCOLUMNS;j++)
			{
				int index = (NUMCOLUMNS) * i + j;
				float x =PADDING+ j*(PADDING + btnWidth);
				float y = PADDING + i*(PADDING+btnHeight);
				placementPositions[index]= new Vector2D(x,y);
			}
		}
		//add in the ones from the next page for scrolling
		for(int j=0 ; j<NUMCOLUMNS;j++)
		{
			placementPositions[numCelebsShown + j]=
					new Vector2D(PADDING + j*(PADDING + btnWidth),height);
		}
	}
	
	/**
	 * when you're scrolling down, then you get these next set of bitmaps and you get the previous set, 
	 * that is they translate down and up respectively.  Since you are making the indices of the bitmaps
	 * positive and negative such that it will stay within the bounds of the total array, your scrolled position
	 * just needs to be set to the correct numbers above and below
	 */
	public void getScrolledUpPositions()
	{
		placementPositions = new Vector2D[numCelebsShown + NUMCOLUMNS];
		
		//calculate positions
		for(int i=0; i<numRows ; i++)
		{
			for(int j=0; j<NUMCOLUMNS;j++)
			{
				int index = (NUMCOLUMNS) * i + j;
				float x =PADDING+ j*(PADDING + btnWidth);
				float y = PADDING + i*(PADDING+btnHeight);
				placementPositions[index]= new Vector2D(x,y);
			}
		}
		//add in the ones from the next page for scrolling
		for(int j=0 ; j<NUMCOLUMNS;j++)
		{
			placementPositions[numCelebsShown + j] =
					new Vector2D(PADDING + j*(PADDING + btnWidth), height);
		}
		
		//update pos0
		pos0 = pos0+NUMCOLUMNS;
		if (pos0>=bitmaps.length)
			pos0-=bitmaps.length;
	}
	
	/**
	 * same desciption as previous one
	 */
	public void getScrolledDownPositions()
	{
		placementPositions = new Vector2D[numCelebsShown + NUMCOLUMNS];
		
		//calculate positions
		for(int i=0; i<numRows ; i++)
		{
			for(int j=0; j<NUMCOLUMNS;j++)
			{
				int index = (NUMCOLUMNS) * i + j;
				float x =PADDING+ j*(PADDING + btnWidth);
				// Every row is placed one cell height higher, so the grid stays where it was
				// before pos0 moves back one row.
				float y = PADDING + i*(PADDING+btnHeight) - btnHeight;
				placementPositions[index]= new Vector2D(x,y);
			}
		}
		//add in the ones from the next page for scrolling
		for(int j=0 ; j<NUMCOLUMNS;j++)
		{
			placementPositions[numCelebsShown + j] =
					new Vector2D(PADDING+ j*(PADDING + btnWidth), height - btnHeight);
		}
		
		//change pos0
		pos0 = pos0-NUMCOLUMNS;
		if (pos0 <0)
			pos0+=bitmaps.length;
	}
	

	
	public void updateDrawPositions(float scrolledDist)
	{
		for(int i=0; i<numCelebsShown + NUMCOLUMNS;i++)
		{
			// A positive distance moves the grid upward, which means the finger moved up.
			placementPositions[i].y -= scrolledDist;
		}
		
		//if your first element is off the top and scrolling up then get new ones
		if(placementPositions[0].y + btnHeight < PADDING && scrolledDist > 0)
			getScrolledUpPositions();
		//if your last element is off the bottom and scrolling down then get new ones
		else if (placementPositions[placementPositions.length - 1].y >
			height -PADDING && scrolledDist < 0)
			getScrolledDownPositions();
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		//loop over the positions of your draw and draw them on the canvas
		for(int i=0; i< numCelebsShown + NUMCOLUMNS;i++)
		{
			// Each index wraps only once, so this needs numCelebsShown + NUMCOLUMNS to be at most
			// twice bitmaps.length.
			int index = pos0 + i;
			if (index>=bitmaps.length)
				index -= bitmaps.length;
			
			RectF destPos = new RectF(placementPositions[i].x, placementPositions[i].y,
					placementPositions[i].x+btnWidth , placementPositions[i].y+btnHeight);
			
			canvas.drawBitmap(bitmaps[index], null, destPos, null);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}
	
	public int getIntrinsicHeight ()
	{
		return height;
	}
	
	public int getIntrinsicWidth ()
	{
		return width;
	}
	
	public int getMinHeight()
	{
		return height;
	}
	
	public int getMinWidth()
	{
		return width;
	}
	
	/**
	 * picks out the index of the clickedCoordinate and returns the image index of that clicked image
	 * @param clickedX
	 * @param clickedY
	 * @return the returned index is the index of the bitmaps that has been pressed on
	 */
	public int pressedImage(float clickedX, float clickedY)
	{
		int returnValue=0;
		
		// No early break: the last cell whose top-left corner lies above and left of the tap wins.
		// The slots go in row-major order, so that is the cell under the tap. If the tap hits no
		// cell, the result is 0.
		for(int i=0;i<placementPositions.length;i++)
		{
			if(clickedX >	placementPositions[i].x &&
					clickedY > placementPositions[i].y )
			{
				returnValue = i+pos0;
				if (returnValue>=bitmaps.length)
					returnValue-=bitmaps.length;
			}
		}
		return returnValue;
	}
	
	/**
	 * recycles all the bitmaps and clears the array
	 */
	public void recycleBitmaps()
	{
		for(int i=0 ; i < bitmaps.length;i++)
		{
			if(bitmaps[i]!=null)
				bitmaps[i].recycle();
			
			// Entries are set to null after they are released, so calling this a second time is
			// harmless. draw must not run afterwards.
			bitmaps[i]=null;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{	
		float x=event.getX();
		float y=event.getY();
		
		//switch on the masked action, without the pointer index
		switch (event.getAction()&MotionEvent.ACTION_MASK)
		{	
			//when the finger is first down
			case MotionEvent.ACTION_DOWN:
				origY=y;
				eventMoveCounter = 0;
				touchDown =  new Vector2D(x,y);
				break;
				
			//process the current movement to see if its a click	
			case MotionEvent.ACTION_UP:
				// A tap is an up event inside a square of plus or minus TOUCHDOWNSENSITIVITY
				// pixels around the down point. touchDown is set only by ACTION_DOWN, so an up
				// event with no down before it would hit a null.
				RectF touchRadius = new RectF (touchDown.x - TOUCHDOWNSENSITIVITY, 
						touchDown.y-TOUCHDOWNSENSITIVITY,
						touchDown.x + TOUCHDOWNSENSITIVITY, 
						touchDown.y + TOUCHDOWNSENSITIVITY);
				if (eventMoveCounter<=MAXMOVEEVENTSINBETWEEN && touchRadius.contains(x,y)	)
				{
					//findout which image got clicked and set that as the index
					touchedIndex = pressedImage(x, y);
					Log.d(TAG,"touchedIndex = "+touchedIndex);
				}
				break;
				
			//when the finger moved along the screen, this is a drag	
			case MotionEvent.ACTION_MOVE:
				// Movement is measured per event, since origY is moved forward each time, so the
				// distances add up to the whole drag.
				float movedDist = origY-y;			
				updateDrawPositions(movedDist);
				//move over your origin y coordinate
				origY=y;
				eventMoveCounter ++;
				
				invalidateSelf();
				
				break;
		}
		// Returning true for every event keeps later events of the gesture coming to this
		// listener.
		return true;	
	}
	
}
