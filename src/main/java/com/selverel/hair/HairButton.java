package com.selverel.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Rounded preset button that draws a face picture, a hair overlay and, once highlighted, a
 * highlight image.
 */
public class HairButton extends Drawable
{

	/**the bitmap which will be displayed within the drawable*/
	Bitmap picture;
	/**the height of the drawable*/
	int height;
	/**the width of the drawable*/
	int width;
	/**the context of the drawable*/
	Context context;
	/**use for highlighting the preset color*/
	boolean highlight;
	/**the overlay image (preview image)*/
	Bitmap overlay;
	/**the overlay image for highlighting the image*/
	Bitmap btnHighlight;
	/**the tag, used for logging*/
	private static final String TAG = "HairButton";
	
	public HairButton(Bitmap picture, Context context, Bitmap overlay, Bitmap btnHighlight)
	{
		super();
		highlight=false;
		this.picture=picture;
		this.overlay=overlay;
		this.btnHighlight=btnHighlight;
	}//end constructor for HairButton

	@Override
	public void draw(Canvas canvas)
	{
		Paint paint= new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(100);
		int width=getBounds().right-getBounds().left;
		int height=getBounds().bottom-getBounds().top;
		int x=getBounds().left;
		int y=getBounds().top;

		//stretch the image to the correct size
		Bitmap tempPict = picture;
		try
		{
			// Replaces picture with a copy scaled to the bounds on every draw. On OutOfMemoryError
			// the previous bitmap is kept.
			picture=Bitmap.createScaledBitmap(picture, width, height, true);
		}catch (OutOfMemoryError e) {
			
			picture = tempPict;
		}
		
		
		RectF buttonRect=new RectF(x,y,x+width,y+height);
		
		Path path=new Path();
		if(buttonRect !=null)
		{
			// Corner radius 10 for the clip applied below.
			path.addRoundRect(buttonRect, 10, 10, Path.Direction.CW);
			path.close();
		}//end if
		//intersect the path for the clip
		canvas.clipPath(path, Region.Op.INTERSECT);
		
		//draw the preset face preview
		canvas.drawBitmap(picture, x, y, paint);
		
		//draw the preset overlay (hair preview)
		canvas.drawBitmap(overlay, null, new RectF(x,y,x+picture.getWidth(),y+picture.getHeight()), null); 
		if(highlight)
			canvas.drawBitmap(btnHighlight, x, y, paint);
	}//end draw method


	@Override
	public boolean onStateChange(int[] state)
	{
		// Any state change turns the highlight on; nothing here turns it off.
		highlight=true;
		invalidateSelf();
		return true;
	}//end onStateChange method
	
	
	@Override
	public void setAlpha(int alpha)
	{
		
	}//end setAlpha method

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		
	}//end setColorFilter

	@Override
	public int getOpacity() 
	{
		return PixelFormat.TRANSLUCENT;
	}//end getOpacity

	/**
	 * Follows picture, which draw may already have rescaled to the bounds.
	 */
	@Override
	public int getIntrinsicHeight() 
	{
		//return the height of the bitmap
		return picture.getHeight();
	}//end getIntrinsicHeight

	@Override
	public int getIntrinsicWidth() 
	{
		//return the width of the bitmap
		return picture.getWidth();
	}//end getIntrinsicWidth method
	
	public int getMinHeight() {
		//return the height of the bitmap
		return picture.getHeight();
	}//end getMinHeight

	public int getMinWidth() 
	{
		//return the width of the bitmap
		return picture.getWidth();
	}//end getMinWidth method
}//end HairButton class
