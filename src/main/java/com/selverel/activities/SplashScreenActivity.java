/*
 * Shows a portrait splash image for about three seconds and then opens MainMenu. onCreate starts a
 * background thread that counts up to 3000 ms in 100 ms sleeps. When the wait ends, the thread
 * reads stillRunning: if it is still set, startMM is posted to the UI thread, and if onPause has
 * cleared it, the process is killed. startMM starts MainMenu at most once and finishes this
 * activity. Both image helpers retry on OutOfMemoryError with the sample size doubled, and
 * getBitmap reads its image from a gzip file in the static files array.
 */
package com.selverel.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.selverel.hair.R;
import com.selverel.utils.Flurry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

/*
 * Draws the splash screen, then starts MainMenu after a short delay.
 * If the activity is paused before MainMenu is started, the process is killed.
 */
public class SplashScreenActivity extends Flurry.Activity {
    /**
     * Static and set in onCreate from SDK_INT, so it keeps the last value computed by any
     * instance.
     */
    public static boolean isHoneycomb;
    private static final String TAG="SplashScreenActivity";
    /**
     * Set to true just before the timer thread starts and to false in onPause. The thread reads it
     * after its wait to choose between opening MainMenu and killing the process.
     */
    private boolean stillRunning;
    /**
     * Keeps startMM from running twice, and tells onPause whether leaving this screen is the
     * normal move to MainMenu.
     */
    private boolean startedMM = false;
    public Bitmap bmp;
    public static boolean privateShouldLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Log.d(TAG,"Camera~: this build ver = "+Build.VERSION.SDK_INT+", HoneyComb build = "+android.os.Build.VERSION_CODES.HONEYCOMB);
        // HONEYCOMB is API level 11, so this is true on level 11 and every later level.
        isHoneycomb=Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.HONEYCOMB;
        if(!isHoneycomb){
            getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        }

        //on honeycomb and later, relax the strict mode thread policy
        if(isHoneycomb){    
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .permitAll().build());
        }

        setContentView(R.layout.splash);
        ImageView iv=(ImageView)findViewById(R.id.imageView);
        // A scale of 1 decodes at full size; on OutOfMemoryError, getSplashImage calls itself
        // again with 2, then 4, and so on.
        bmp=getSplashImage(R.drawable.splash_image,1);
        iv.setImageBitmap(bmp);

        Log.d(TAG,"MainMenu onCreate");

        stillRunning=true;
        Thread welcomeThread = 
            new Thread(){
                // Counts the milliseconds slept so far.
                int wait = 0;
                @Override
                public void run()
                {
                    try
                    {
                        super.run();

                        // Thirty sleeps of 100 ms give a delay of about 3000 ms.
                        while(wait <3 * 1000 )
                        {
                            sleep(100);
                            wait += 100;                         
                        }
                    }
                    catch(Exception e)
                    {
                        Process.killProcess(Process.myPid());
                        return;
                    }
                    finally
                    {
                        // startActivity and finish belong on the UI thread, so startMM is posted
                        // there rather than called from this thread.
                        if(stillRunning) runOnUiThread(new Runnable(){
                            @Override
                            public void run() 
                            {
                                startMM();
                            }
                        });
                        else Process.killProcess(Process.myPid());
                    }
                }
            };
            welcomeThread.start();
    }
    public void startMM(){
        if(!startedMM) {
            Log.d(TAG,"starting MainMenu from SplashScreenActivity");
            startedMM=true;
            Intent intent=new Intent(this,MainMenu.class);                  
            startActivity(intent);
            // Finishing removes the splash screen from the back stack, so Back from MainMenu does
            // not come back here.
            finish();
        }
    }
    /**
     * The resid argument is only passed through to the retry; the decoded resource is always
     * splash_image.
     */
    private Bitmap getSplashImage(int resid, int scale)
    {
        Bitmap bitmap=null;
        BitmapFactory.Options opts = 		    	
            new BitmapFactory.Options();
        opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
        // A sample size of 2 halves the width and height, so the bitmap holds a quarter of the
        // pixels.
        if (scale!=1) opts.inSampleSize=scale;  //set sample size
        System.gc(); //garbage collect unused stuff
        try{ 
            bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.splash_image, opts);
        }
        catch(OutOfMemoryError e){  //check to see if there was enough memory
            // Each failure doubles the scale (1, then 2, then 4) and decodes the same resource
            // again.
            bitmap=getSplashImage(resid, scale*2);
        }

        return bitmap;
    }
    public static byte[] waste;
    public static File[] files;
    /**
     * Opens files[idx] as a gzip stream, reads one serialized object and discards it, then decodes
     * a bitmap from the same gzip stream. files must already be set and idx must be in range.
     */
    public static Bitmap getBitmap(int idx, int scale, boolean possibleScale) //a scale of -1 is treated as 1
    {       
        ObjectInputStream objin=null;
        GZIPInputStream gzin=null;
        Bitmap bitmap=null;
        try{
            gzin = new GZIPInputStream(new FileInputStream(files[idx]));
            objin = new ObjectInputStream(gzin);

            // The object's value is not kept; reading it comes before the bitmap decode on gzin.
            objin.readObject();
            System.gc(); System.gc();

            BitmapFactory.Options opts = 		    	
                new BitmapFactory.Options();
            opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
            if (scale==-1) scale=1;
            // At scale 1, inScaled=false keeps the stored pixel size instead of applying density
            // scaling.
            if (scale!=1) opts.inSampleSize=scale;  //set sample size
            else opts.inScaled=false;

            // The decode reads from gzin, not from objin.
            bitmap = BitmapFactory.decodeStream(gzin,null,opts);            

            gzin.close();
            return bitmap;

        }catch(IOException e){
            // IOException and ClassNotFoundException only print a trace; the method then reaches
            // the final return null.
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){  //check to see if there was enough memory
            try {
                // gzin is null if the error happened before the stream was opened.
                if (gzin != null) gzin.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // For example, a failure at scale 1 retries at 2, and a failure there retries at 4.
            return getBitmap(idx,scale*2,possibleScale);  //scaledown by 2x and try again
        }
        return null;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops the timer thread from opening MainMenu after the splash screen has left the
        // foreground.
        stillRunning=false;
        // Once startMM has run, pausing is the normal move to MainMenu and the process is left
        // running.
        if(!startedMM) Process.killProcess(Process.myPid());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // bmp=null sits outside the if, so it runs whether or not a bitmap was recycled.
        if(bmp!=null)bmp.recycle();bmp=null;
        System.gc();
    }
}
