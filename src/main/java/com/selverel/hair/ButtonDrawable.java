/*
 * Draws a button background whose fill fades between baseColor and toColor as the pressed state
 * changes. onStateChange records the pressed flag. Each draw measures elapsed time in drawBegin,
 * paints in defaultDraw, then calls drawEnd. drawEnd moves pressedAlpha toward 1 while the button
 * is pressed, or toward 0 once it is released. It keeps invalidating the drawable until the value
 * settles, which drives the fade one frame at a time.
 */
package com.selverel.hair;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selverel.utils.Timer;

public class ButtonDrawable extends Drawable {

    private static final String TAG = "BarDrawable";
    public boolean bPressed = false;
    /**
     * While this is true, drawBegin uses the real time since the last draw. Otherwise it uses a
     * fixed 1/60 s, so the first frame after an idle spell does not jump by the whole idle time.
     */
    public boolean animating = false;
    protected boolean drawDefault;
    Timer dtTimer = new Timer();
    public double draw_dt;
    RectF boundRect = new RectF();
    Paint paint = new Paint();
    /**
     * Fade position, kept between 0 and 1 by drawEnd.
     */
    double pressedAlpha = 0;

    public int baseColor = 0;
    public int toColor = 0x7094A5EB;
    /**
     * Blends each of the four bytes separately: an alpha of 0 gives v0 and 256 gives v1. For
     * example, bytes 0x00 and 0xFF at alpha 128 give (0*128 + 255*128)/256 = 127.
     */
    int mix(int v0, int v1, int alpha){
        int ialpha=256-alpha;
        int r = (((0x0000ff & (v0)) * ialpha + (0x0000ff & (v1)) * alpha) / 256);
        int g = (((0x0000ff & (v0>>>8)) * ialpha + (0x0000ff & (v1>>>8)) * alpha) / 256);
        int b = (((0x0000ff & (v0>>>16)) * ialpha + (0x0000ff & (v1>>>16)) * alpha) / 256);
        int a =(((0x0000ff & (v0>>>24)) * ialpha + (0x0000ff & (v1>>>24)) * alpha) / 256);
        if(r>255) {r=255;} if(g>255) {g=255;} if(b>255) {b=255;}
        if(a>255) {a=255;} if(a<0) {a=0;} 
        return r|(g<<8)|(b<<16)|(a<<24);
    }
    //call begin to get time dt since last update
    public double drawBegin(){  //return dt time
        double dt = (animating? dtTimer.seconds() : 1./60.);
        draw_dt = dt;
        dtTimer.start();
        return dt;
    }
    public void drawEnd(boolean needsUpdate){
        double newPressedAlpha = pressedAlpha;
        // The press fades in over 1/8 s (a rate of 8 per second), and the release fades out over
        // 1/4 s.
        if( bPressed)    newPressedAlpha += draw_dt*8;
        else        newPressedAlpha -= draw_dt*4;
        if(newPressedAlpha > 1) newPressedAlpha = 1;
        if(newPressedAlpha < 0) newPressedAlpha = 0;
        if(newPressedAlpha != pressedAlpha){
            needsUpdate = true;
            pressedAlpha = newPressedAlpha;
        }
        // invalidateSelf leads to another draw and another drawEnd. This repeats until
        // pressedAlpha reaches 0 or 1 and no caller asked for an update.
        if(needsUpdate){
            animating = true;
            invalidateSelf();
        }
        else    animating = false;
    }
    public int borderRadius = -1;
    public int getBorderRadius(){
        // With no radius set, the default is one tenth of the height with a floor of 3 px: a
        // height of 50 gives 5, and a height of 20 gives 2, which becomes 3.
        if(borderRadius < 0){
            Rect bounds = this.getBounds();
            int rad = bounds.height() / 10;
            if(rad < 3) rad = 3;
            return rad;
        }
        else return borderRadius;
    }
    public void setBorderRadius(int rad){
        borderRadius = rad;
    }
    /**
     * Returns the same RectF every time, and both this method and defaultDraw overwrite it.
     */
    public RectF getBoundsF(){
        boundRect.set(getBounds());
        return boundRect;
    }

    public void defaultDraw(Canvas canvas) {        
        int radius = getBorderRadius();
        Rect bounds = getBounds();
        boundRect.set(bounds);

        // Below 0.1 the button counts as unpressed. At 0.5 the mix alpha is round(128.0) = 128,
        // halfway between the two colors.
        if(pressedAlpha >= .1){
            paint.setColor(mix(baseColor, toColor, (int)Math.round(256.*pressedAlpha)));
            if(radius > 0) canvas.drawRoundRect(boundRect, radius, radius, paint);
            else           canvas.drawRect(boundRect,paint);
        }
        else if( (baseColor & 0xff000000) != 0){
            paint.setColor(baseColor);
            if(radius > 0) canvas.drawRoundRect(boundRect, radius,radius, paint);
            else           canvas.drawRect(boundRect,paint);
        }

    }

    @Override
    public void draw(Canvas canvas) {    
        drawBegin();
        defaultDraw(canvas);
        drawEnd(false);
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
    @Override
    public boolean isStateful(){
        // Returning true makes the framework pass state changes to onStateChange.
        return true;
    }
    @Override
    public boolean onStateChange(int [] stateSet){
        Log.d(TAG, "state changed");
        boolean needsInvalidate = false;
        boolean pressed = false;
        for(int i : stateSet){
            if(i==android.R.attr.state_pressed) pressed = true;
        }
        if(pressed != bPressed){
            // On release, the fade starts from at least 0.8, so even a tap shorter than the
            // fade-in shows a fade-out of about 0.8/4 = 0.2 s.
            if(bPressed && pressedAlpha < .8) pressedAlpha = .8;
            bPressed = pressed;
            needsInvalidate = true;
        }
        if(needsInvalidate){
            invalidateSelf();
        }
        // Tells the caller whether the drawable's look changed.
        return needsInvalidate;
    }
}
