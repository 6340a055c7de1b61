/*
 * Slides views vertically with a TranslateAnimation. When each animation ends, the view is moved
 * for real by shifting its top and bottom margins, because the animation leaves no lasting offset.
 * The short slidedown and slideup overloads pass one view height and DURATION milliseconds to
 * their full forms. A ViewData kept as a view tag under dataID counts net downward steps. Counting
 * stays off until setDataId supplies a nonzero key, and slideNeutralizeStep reads that count to
 * undo one step.
 */
package com.selverel;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations
{
  static public final class ViewData
  {
    /**
     * Net view-height steps slid down; slideup subtracts, so a negative value means the view sits
     * above where counting began.
     */
    int slideDownCount = 0;
  }
  
  /**
   * Tag key for ViewData; 0 turns counting off, and a nonzero value must be a resource id, as
   * View.setTag(int, Object) requires.
   */
  static public int dataID = 0;
  static public final int DURATION = 250;
  
  /**
   * Creates the ViewData on first access and stores it on the view, so later calls on the same
   * view share one counter; returns null while dataID is 0.
   */
  static public ViewData getViewData(View v)
  {
    ViewData data = null;
    if (dataID != 0)
    {
      data = (ViewData)v.getTag(dataID);
      if (data == null)
      {
        data = new ViewData();
        v.setTag(dataID, data);
      }
    }
    return data;
  }
  
  static public void setDataId(int id) { dataID = id; }
  
  /**
   * Moves one height back toward the uncounted position: a count of 2 triggers slideup and leaves
   * 1, -1 triggers slidedown and leaves 0, and 0 does nothing. It reads the count directly, so
   * dataID must be nonzero.
   */
  static public void slideNeutralizeStep(View v)
  {
    ViewData data = getViewData(v);
    if (data.slideDownCount > 0)
      slideup(v);
    else
    if (data.slideDownCount < 0)
      slidedown(v);
  }
  
  static public int getSlideDownCount(View v)
  {
    ViewData data = getViewData(v);
    return data == null ? 0 : data.slideDownCount;
  }
  
  static public void slidedown(final View v)
  {
    slidedown(v, DURATION);
  }

  static public void slidedown(final View v, int duration)
  {
    slidedown(v, duration, 1.0f, TranslateAnimation.RELATIVE_TO_SELF);
  }
  
  /**
   * toYType sets how amountOfSelf is read: RELATIVE_TO_SELF counts view heights, ABSOLUTE counts
   * pixels; with any other type the animation plays but no margin changes.
   */
  static public void slidedown(final View v, int duration, final float amountOfSelf, final int toYType)
  {
    TranslateAnimation animation=new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF,0.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f,
        TranslateAnimation.RELATIVE_TO_SELF,0.0f,toYType,amountOfSelf);
    animation.setDuration(duration);
    // Fill before but not after: at the end the view drops its translation, and the margin shift
    // in onAnimationEnd keeps it from jumping back.
    animation.setFillEnabled(true);
    animation.setFillAfter(false);
    animation.setFillBefore(true);
    final View theview = v;
    animation.setAnimationListener(
        new Animation.AnimationListener ()
        {
          boolean shouldEnable;
          @Override 
          public void onAnimationStart(Animation animation)
          {
            // The enabled state saved here is restored at the end, so a view that was already
            // disabled stays disabled after the slide.
            shouldEnable=v.isEnabled();
            v.setEnabled(false);
          }
          @Override 
          public void onAnimationRepeat(Animation animation) { }
          @Override 
          public void onAnimationEnd(Animation animation)
          { 
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)theview.getLayoutParams();
            v.setEnabled(shouldEnable);
            if (toYType == TranslateAnimation.RELATIVE_TO_SELF)
            {
              // One pass per started whole step: amountOfSelf 1.0 shifts once by the height, while
              // 1.5 runs for x=0 and x=1 and shifts twice.
              for (int x=0; x<amountOfSelf; x++)
              {
                layout.topMargin += theview.getHeight(); 
                layout.bottomMargin -= theview.getHeight(); 
              }
            } else
            if (toYType == TranslateAnimation.ABSOLUTE)
            {
              layout.topMargin += amountOfSelf; 
              layout.bottomMargin -= amountOfSelf; 
            }
            theview.setLayoutParams(layout);
          } });
    v.startAnimation(animation);
    // The count changes when the animation starts, not when it ends, and only for
    // RELATIVE_TO_SELF; the float is added into an int, so 1.0 adds 1 and 0.5 added to 0 leaves 0.
    if (dataID != 0)
    {
      ViewData data = getViewData(v);
      if (toYType == TranslateAnimation.RELATIVE_TO_SELF)
        data.slideDownCount += amountOfSelf;
    }
  }

  static public void slideup(final View v)
  {
    slideup(v, DURATION);
  }

  static public void slideup(final View v, int duration)
  {
    slideup(v, duration, 1.0f, TranslateAnimation.RELATIVE_TO_SELF);
  }
  
  static public void slideup(final View v, int duration, final Animation.AnimationListener ll)
  {
    slideup(v, duration, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, ll);
  }
  
  static public void slideup(final View v, int duration, final float amountOfSelf, final int toYType)
  {
    slideup(v, duration, amountOfSelf, toYType, null);
  }
  
  /**
   * Mirrors the full slidedown with a negative target but leaves the enabled state alone and
   * relays every callback to animListener. Its onAnimationEnd runs after the layout params are
   * set, so the caller sees the final position.
   */
  static public void slideup(final View v, int duration, final float amountOfSelf, final int toYType, final Animation.AnimationListener animListener)
  {
    TranslateAnimation animation=new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF,0.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f,
        TranslateAnimation.RELATIVE_TO_SELF,0.0f,toYType,-amountOfSelf);
    animation.setDuration(duration);
    animation.setFillEnabled(true);
    animation.setFillAfter(false);
    animation.setFillBefore(true);
    final View theview = v;
    Animation.AnimationListener listener=new Animation.AnimationListener ()
        {
          @Override 
          public void onAnimationStart(Animation animation)
          { 
            if (animListener != null)
              animListener.onAnimationStart(animation);
          }
          @Override 
          public void onAnimationRepeat(Animation animation) 
          { 
            if (animListener != null)
              animListener.onAnimationRepeat(animation);
          }
          @Override 
          public void onAnimationEnd(Animation animation)
          { 
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)theview.getLayoutParams();
            if (toYType == TranslateAnimation.RELATIVE_TO_SELF)
            {
              for (int x=0; x<amountOfSelf; x++)
              {
                layout.topMargin -= theview.getHeight(); 
                layout.bottomMargin += theview.getHeight(); 
              }
            } else
            if (toYType == TranslateAnimation.ABSOLUTE)
            {
              layout.topMargin -= amountOfSelf; 
              layout.bottomMargin += amountOfSelf; 
            }
            theview.setLayoutParams(layout);
            if (animListener != null)
              animListener.onAnimationEnd(animation);
          } };
    animation.setAnimationListener(listener);
    v.startAnimation(animation);
    if (dataID != 0)
    {
      ViewData data = getViewData(v);
      if (toYType == TranslateAnimation.RELATIVE_TO_SELF)
        data.slideDownCount -= amountOfSelf;
    }
  }

}
