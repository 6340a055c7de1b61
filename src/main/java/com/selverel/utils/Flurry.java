/*
 * Wraps Flurry analytics session start and end. The id is set with setId or, on the first start,
 * read from AppKeys' shared settings; while no id is known, start and end do nothing. Sessions can
 * be tied to activities either through a chain runnable passed to ActivityRunChain or by extending
 * the nested Activity class, which also stops handling input while finishing.
 */
package com.selverel.utils;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;

public class Flurry {

    public static final String TAG = "FlurryHelper";
    
    static String flurryID = null;
    
    public static void setId(String id) {
        flurryID = id;
    }
    
    public static void start(Context cx) {
        // The shared id is read only while none is stored, so an id given earlier through setId
        // wins.
        if(flurryID==null) flurryID = AppKeys.getShared().flurryId;
        if(flurryID!=null) FlurryAgent.onStartSession( cx, flurryID );
    }
    
    public static void end(Context cx) {
        if(flurryID!=null) FlurryAgent.onEndSession( cx );
    }

    // ** for use with chain run thing **
    static ActivityRunChain.ChainRunnable chainRun=null;
    
    public static void initChainRun() {
        chainRun = new ActivityRunChain.ChainRunnable() {
                @Override
                public void onStart(android.app.Activity a) {
                    Flurry.start(a);
                }
                @Override
                public void onStop(android.app.Activity a) {
                    Flurry.end(a);
                }
            };
    }
    
    /**
     * The runnable is created on first request and the same instance is returned afterwards.
     */
    public static ActivityRunChain.ChainRunnable getActivityRun() {
        if( chainRun==null ) initChainRun();
        return chainRun;
    }

    public static class Activity extends android.app.Activity {
        public void onStart() {
            super.onStart();
            Flurry.start(this);
            Log.d(TAG,"flurry started");
        }
        public void onStop() {
            super.onStop();
            Flurry.end(this);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent pEvent) {
            // Touch events are dropped once the activity is finishing and reported as unhandled;
            // the trackball and generic motion overrides below do the same.
            if (!this.isFinishing())
                return super.dispatchTouchEvent(pEvent);
            return false;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent ev) {
            if (!this.isFinishing())
                return super.dispatchTrackballEvent(ev);
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent ev) {
            if (!this.isFinishing())
                return super.dispatchGenericMotionEvent(ev);
            return false;
        }
    }
}
