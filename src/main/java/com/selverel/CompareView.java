/*
 * Shows a bitmap through the inherited zoom matrix. When no peer view is linked through other, it
 * overlays a centered white guide box for placing a face. The bitmap's fit-to-display scale is set
 * once per bitmap by setUpScale, called from whichever of setBitmap, onSizeChanged or onDraw first
 * sees both a nonzero size and a bitmap. onTouch pushes this view's matrix to the peer. The owner
 * must assign the Activity field context, which the helper text, strings, temp file and the return
 * to MainMenu all use.
 */
package com.selverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.selverel.activities.MainMenu;
import com.selverel.hair.R;
import com.selverel.widgets.ScrollZoomView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the image!
 */
public class CompareView extends ScrollZoomView
{
  public static String TAG = "CompareView";

  public Paint mainPaint;
  public Activity context;
  public Bitmap bmp;
  public CompareView other;
  /**
   * Makes setUpScale apply its scale only once; setBitmap clears it so a new bitmap is fitted
   * afresh.
   */
  public boolean scaleSetup=false;
  
  private int startX;
  private int startY;
  private int endX;
  private int endY;

  /**
   * Guide box in view pixels, computed on the first draw that needs it and then kept, even after a
   * size change.
   */
  public RectF alignRect;
  public Matrix rotateMatrix = new Matrix();
  public Matrix halfMatrix = new Matrix();
  public static double COMPARE_ASPECT_RATIO = 3/2.0;
  
  public CompareView(Context context,AttributeSet attrs)
  {
    super(context, attrs);
    setBackgroundColor(0xff000000);
  }

  public void onDraw(Canvas canvas)
  {
    if (this.isInEditMode())
    {
      canvas.drawRGB(250, 55, 55);
      return;
    }
    if (dispW > 0 && dispH > 0 && bmp != null)
     setUpScale();
    
    if (bmp != null)
    {
      canvas.drawBitmap(bmp, matrix, mainPaint);
      if (other == null)
      {
        Paint p = new Paint();
        p.setColor(0xffffffff);
        p.setAlpha(150);
        p.setDither(true);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(dispW/90);
        // The box spans the width minus a sixteenth on each side, is 1.3 times as tall as it is
        // wide, and is centered vertically. For a 1600 by 2000 view this gives startX 100, endX
        // 1500, width 1400, height 1820, startY 90 and endY 1910.
        if (alignRect == null)
        {
          startX = dispW/16;
          endX = dispW - dispW/16;
          int widthL = endX-startX;
          int heightL = (int)(widthL*1.3);
          startY = dispH/2 - heightL/2;
          endY = dispH/2 + heightL/2;
          alignRect = new RectF(startX, startY, endX, endY);
        }
        canvas.drawRect(alignRect, p);
      }
    }
  }
  
  /**
   * Replaces bmp with a copy turned 90 degrees. A missing bitmap sends the user back to MainMenu
   * and returns false. Running out of memory halves the bitmap through scaleDown and retries, but
   * still returns false, as does an IOException.
   */
  public boolean rotateFace()
  {
    Matrix rotMatrix = new Matrix();
    rotMatrix.postRotate(90);
    try
    {
      if (bmp != null)
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotMatrix, true);
      else
      {
        Toast.makeText(getContext(), context.getString(R.string.picture_error), Toast.LENGTH_SHORT).show();
        exitActivityToMM();
        return false;
      }
    }
    catch (OutOfMemoryError e)
    {
      try
      {
        scaleDown(2);
        rotateFace();
        return false;
      } catch (IOException e1)
      {
        return false;
      }

    }

    return true;
  }
  
  /**
   * Shrinks bmp by writing it to a private JPEG at quality 75 and decoding with inSampleSize equal
   * to scale, so scale 2 turns 3000 by 4000 into 1500 by 2000. If decoding runs out of memory, it
   * collects garbage and starts again at double the scale, recompressing the unchanged bmp. File
   * IOExceptions go to the caller.
   */
  public void scaleDown(int scale) throws IOException
  {
    FileOutputStream out = context.openFileOutput("resizingTheFace", 0);
    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
    out.close();
    FileInputStream in = context.openFileInput("resizingTheFace");
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    opts.inSampleSize = scale;
    Bitmap bmpTemp;
    try
    {
      bmpTemp = BitmapFactory.decodeStream(in, null, opts);
    in.close();
    }
    catch (OutOfMemoryError e)
    {
      in.close();
      System.gc();
      scaleDown(scale*2);
      return;
    }
    bmp = bmpTemp;
  }


  /**
   * Creates the drawing paint here with filtering and dither, and when context's layout holds the
   * helper panel, starts the fadein animation on it and fills its title and tips.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!this.isInEditMode() )
    {
      mainPaint = new Paint();
      mainPaint.setFilterBitmap(true);
      mainPaint.setDither(true);

      if (context != null)
      {
        View view = context.findViewById(R.id.helperlayout);
        if (view != null)
        {
          view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein));
          ((TextView)context.findViewById(R.id.helper_title)).setText("Position the face in the box");
          TextView helper_text = ((TextView)context.findViewById(R.id.helper_text));
          helper_text.setText(context.getString(R.string.adjust_points_tip_1) + "\n" + context.getString(R.string.adjust_points_tip_2));
        }
      }
    }
  }

  /**
   * The scale is recomputed here only if the view already has a size; otherwise onSizeChanged or
   * onDraw does it later.
   */
  public void setBitmap(Bitmap bits)
  {
    this.bmp = bits;
    scaleSetup = false;

    if (dispW > 0 && dispH > 0 && bmp != null)
    {
      original_bmpW = bmp.getWidth();
      original_bmpH = bmp.getHeight();
      setUpScale();
      super.fixBounds();
      invalidate();
    }
  }

  @Override
  protected void onSizeChanged(int w,int h,int oldw,int oldh)
  {
    if (this.isInEditMode())
      return;
    super.onSizeChanged(w, h, oldw, oldh);
    dispW = w;
    dispH = h;
    if (dispW > 0 && dispH > 0 && bmp != null)
    {
      original_bmpW = bmp.getWidth();
      original_bmpH = bmp.getHeight();
      setUpScale();
      super.fixBounds();
      invalidate();
    }
  }
  
  /**
   * Takes the smaller of the two ratios, then zooms out four times further. A 2000 by 3000 bitmap
   * in a 1000 by 1000 view gives ratios 2.0 and 3.0, so scaleFactor becomes 8.0 and the bitmap
   * draws at 250 by 375.
   */
  public void setUpScale()
  {
    if (!this.scaleSetup)
    {
      this.scaleSetup=true;
      float scaleFactorW =  (float)bmp.getWidth()/dispW;
      float scaleFactorH =  (float)bmp.getHeight()/dispH;
      if (scaleFactorW<scaleFactorH)
        scaleFactor=scaleFactorW;
      else
        scaleFactor=scaleFactorH;
      scaleFactor *= 4; // zoomed out 4x
      matrix.reset();
      matrix.postScale(1/scaleFactor, 1/scaleFactor);
      matrix.postTranslate(0, 0);
      
      halfMatrix.reset();
      halfMatrix.postScale(1/scaleFactor, 1/scaleFactor);
    }    
  }
    
  /**
   * Lets the parent handle the gesture, then gives other this same Matrix object rather than a
   * copy, so the peer shows the same pan and zoom.
   */
  public boolean onTouch(View v, MotionEvent e)
  {
    boolean ret = super.onTouchEvent(e);
    if (other!=null)
    {
      other.matrix=this.matrix;
      other.invalidate();
    }
    return ret;
  }
  
  public void exitActivityToMM()
  {
    // CLEAR_TOP returns to an existing MainMenu in the task and finishes the activities above it.
    Intent intent = new Intent(context, MainMenu.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
    context.finish();
    System.gc();
  }
  
  public void onBackPressed()
  {
    exitActivityToMM();
  }
  
}
