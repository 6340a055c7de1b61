/*
 * Offers the ways to get a starting image: a model picker, Facebook, the photo album, or the phone
 * camera. It then routes each result onward. Most choices are handed to Config.run, runInt and
 * runBoolean with the integer codes declared here, so the host app can supply a layout, pick the
 * model activity, or take over navigation. An image is put in ActivityPasser under "image", and a
 * model choice under "model" and "private", before the next screen starts, so nextActivityClass
 * has to be set through setNextActivityClass before an image result arrives. Request codes are the
 * ordinals of Requests.
 */
package com.selverel.libs.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.android.Facebook;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.facebook.FacebookAuthGetListener;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.Flurry;

public class PhotoSelectActivity
    extends Flurry.Activity
{	
	public PhotoSelectActivity()
	{
	}

    /**
     * Static and shared by every instance; onModelButton falls back to it when Config does not
     * return a class.
     */
    public static void setModelActivityClass(Class<?> cls) {
        Log.d(TAG, "setModelActivityClass " + cls);
        modelActivityClass = cls;
    }
    

    public static void setNextActivityClass(Class<?> cls) {
        nextActivityClass =  cls;
    }

///////////////////////////////////////////////////////////////////////////////
// CALLBACKS and MEMBER VARIABLES
//
	private static final String TAG = "PhotoSelectActivity";
	
	/**
	 * Ordinals Camera=0, Model=1 and Album=2 are used as startActivityForResult request codes.
	 */
	public enum Requests
    {
        Camera, 
        Model, 
        Album
    };
    public enum Results
    {
        Bitmap
    };
	
	PhoneCameraHelper phoneCamHelper = null;
    /**
     * Codes passed to Config calls; GET_LAYOUT returns a layout id, or 0 for the built-in one.
     */
    public static final int GET_LAYOUT = 9;
    public static final int MODEL_SELECT = 1;
    public static final int CAMERA_SELECT = 2;
    public static final int FACEBOOK_SELECT = 3;
    public static final int ALBUM_SELECT = 4;
    public static final int PICTURE_CHOSEN = 5;//return this in a config run to stop the default nextActivity button
    public static final int PUBLIC_MODEL_CHOSEN = 6;
    public static final int PRIVATE_MODEL_CHOSEN = 7;
    public static Class<?> modelActivityClass=null;
    
    public static Class<?> nextActivityClass = null;
    
    public boolean customLayout = false;
    
    static private String APP_NAME;
 
    /**
     * Sizes button text by screen density, only for the built-in layout. For example, 240 dpi
     * gives 30 and 120 dpi gives 24, while every other density falls to 27. Buttons absent from
     * the layout are skipped by the null checks.
     */
    void basicInit() {
    	if (!customLayout) {
        	DisplayMetrics metrics = new DisplayMetrics();
        	int fontSize =27;
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	switch(metrics.densityDpi){
        	case DisplayMetrics.DENSITY_LOW:
        	    // This is for 120 dpi
        		fontSize = 24;
        	    break;
        	case DisplayMetrics.DENSITY_HIGH:
        	    // This is for 240 dpi
        		fontSize = 30;
        	    break;
        	default:
        		fontSize = 27;
        	    // this is for medium dpi and others..  approx 160 dpi
        	}
    		Button modelB = (Button)findViewById(R.id.modelBut);
    		Button fbB = (Button)findViewById(R.id.fbBut);
    		Button albumB = (Button)findViewById(R.id.albumBut);
    		Button cameraB = (Button)findViewById(R.id.cameraBut);
    		if (fbB != null) { fbB.setTextSize(fontSize);  }
        	if (albumB != null) { albumB.setTextSize(fontSize);  }
        	if (cameraB != null) { cameraB.setTextSize(fontSize);  }
        	if (modelB != null) { modelB.setTextSize(fontSize);  }
    	}		
    }
    
    /**
     * Always true here, so onCreate always sets a content view; an override returning false leaves
     * that to the subclass.
     */
    public boolean shouldUseDefaultLayout() {
    	return true;
    }
    
    /**
     * Also sets customLayout as a side effect, which basicInit reads, so this has to run before
     * basicInit.
     */
    public int getLayoutId() {
    	int layoutId = Config.runInt(this, GET_LAYOUT);
    	if (layoutId != 0) {
    		customLayout = true;
    	} else {
    		customLayout =false;
    		layoutId = R.layout.photoselect;
    	}
    	return layoutId;
    }

    
    @Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{	
    	
		super.onCreate(savedInstanceState);
		
		// Kept in a static field for onFeedback's subject line.
		APP_NAME = getString(R.string.app_name_for_android);
		
        boolean isHoneycomb = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);

        // The title bar is kept only on xlarge Honeycomb screens; requestFeature must come before
        // setContentView.
        if (!isHoneycomb) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE); //get rid of the title bar	
        }

    	 if (shouldUseDefaultLayout()) {
    		 setContentView(getLayoutId());
    		 basicInit();
     	 } else {
     		basicInit();
     	 }
	}

	//////
	// CALLBACKS
	//////

	@Override
	public void onResume() 
	{
		super.onResume();
    }
	
    /**
     * Converts a loosely typed value: a Boolean is taken as is and a nonzero Integer counts as
     * true, so 2 becomes true; null or any other type becomes false.
     */
    public boolean getBoolean(Object val) {
    	boolean newVal = false;
    	if (val != null) {
    		if (val instanceof Boolean) {
    			Boolean theVal = (Boolean)(val);
    			newVal = theVal;
    		} else if (val instanceof Integer) {
    			Integer theVal = (Integer)(val);
    			if (theVal.intValue() != 0) {
    				newVal = true;
    			}
    		}
    	}
    	return newVal;
    }
    
        
	public void onModelButton(View v)
	{
        // Boolean true from Config means the host handled the press. A returned Class is started
        // as the picker; otherwise modelActivityClass is used, and if that is null nothing
        // happens.
        Object prepped = Config.run(PhotoSelectActivity.this, MODEL_SELECT);

        if (!(prepped instanceof Boolean) || !((Boolean) prepped)) {
            if (prepped instanceof Class) {
                Class<?> activityClass = (Class<?>) prepped;
                
                Intent myIntent = new Intent(this, activityClass);
                startActivityForResult(myIntent, Requests.Model.ordinal());

            }
            else if (modelActivityClass != null) {
                Intent myIntent = new Intent(this, modelActivityClass);
                startActivityForResult(myIntent, Requests.Model.ordinal());
            }
        }
	}
	
	public void onFacebookButton(View v)
    {
	    // The listener handles the authorization, and the login result returns through
	    // onActivityResult via authorizeCallback.
	    facebook = FacebookHelper.getFacebook();
        facebook.authorize(this, new String[]{"user_photos","friends_photos"}, new FacebookAuthGetListener(this, facebook));
    }
	
	public void onAlbumButton(View v)
	{
    		Intent intent = new Intent();
    		intent.setType("image/*");
    		intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), Requests.Album.ordinal());
	}
	public void onCameraButton(View v)
	{
        // A new helper per press is kept in a field so onActivityResult can ask it for the photo.
        phoneCamHelper = new PhoneCameraHelper();
        phoneCamHelper.takePhoto(this); 
	}
	
    /**
     * Builds a feedback email whose subject carries the app name and version and whose body ends
     * with the device model and Android release, then lets the user choose a mail app.
     */
    public void onFeedback(View v)
    {
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String aEmailList[] = {"feedback@mail.example"};
		String subject = getString(R.string.feedback_for) + " " + APP_NAME + " " + getVersionName();
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		String model = android.os.Build.MODEL;
		String text = "1) " + getString(R.string.feedback_or_suggestions) + "\n\n\n" +
				"2) " + getString(R.string.contact_you) + "\n\n\n" +
				"3) " + getString(R.string.has_crashed) + "\n\n\n" +
				getString(R.string.thank_feedback) + "\n" +
                "This is a " + model + " " + getString(R.string.running_makeup) + " " + getVersionName() + " " + getString(R.string.on_android) + " " + android.os.Build.VERSION.RELEASE;
				
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail))); 
    		
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getVersionName() {
        String versionName = "";
        
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }        
        return versionName;
    }

	public void nextActivity()
	{
		
	}

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(TAG,"resultCode = " + resultCode);
        
        // Every result with data is forwarded to Facebook once it has been created, whatever the
        // request code.
        if (data != null && facebook != null) {
            facebook.authorizeCallback(requestCode, resultCode, data);    
        }
        // Cancelled results of any request are ignored.
        if (resultCode != RESULT_CANCELED) {
            
            Bitmap bmp;
            // The camera helper is asked first. After one photo it stays non-null, so later
            // results are also offered to it, and only a non-null bitmap ends the handling here.
            if (phoneCamHelper != null) {
            	bmp = phoneCamHelper.getBitmap(this, requestCode, resultCode);
                if (bmp != null)
                {
                    ActivityPasser.set("image",bmp);
                    // A true answer means the host app takes the picture itself, so the default
                    // next screen is not started.
                    if(!Config.runBoolean(PhotoSelectActivity.this,PICTURE_CHOSEN)) {
                        Intent myIntent = new Intent(this, nextActivityClass);
                        startActivity(myIntent);
                    }
                    return;
                }
           }
            
            if (requestCode == Requests.Model.ordinal() && resultCode == RESULT_OK) {
                
                // Reads the extras written by ModelPickerActivity.select, defaulting to -1 and
                // false, then tells Config which kind of model was chosen without starting another
                // screen.
                Bundle extras = data.getExtras();
                int position = extras.getInt("modelInt", -1);            
                boolean isPrivate = extras.getBoolean("privateSelected", false);
                 
                 ActivityPasser.putInt("model", position);
                 ActivityPasser.putBoolean("private", isPrivate);	
                 if (!isPrivate) {
                 	Config.run(this, PUBLIC_MODEL_CHOSEN);
                 }
                 else {
	                	Config.run(this, PRIVATE_MODEL_CHOSEN);
                 }
            }
            else if (requestCode == Requests.Album.ordinal() && resultCode == RESULT_OK)
            {
            	// Resolves the content URI to a file path and decodes it. ActivityPasser is
            	// cleared before storing, unlike on the camera path.
            	Uri uri = data.getData();
            	String selectedImagePath = FilePaths.pathFromURI(uri, this);
            	Log.d(TAG, "selectedImagePath = " + selectedImagePath);
                bmp = BitmapUtils.getImageFromFile(selectedImagePath, 1);
                Log.d(TAG, "bmp = " + bmp);
                ActivityPasser.clear();
                ActivityPasser.set("image",bmp);
                if(!Config.runBoolean(PhotoSelectActivity.this,PICTURE_CHOSEN)) {
                    Intent myIntent = new Intent(this, nextActivityClass);
                    startActivity(myIntent);
                }
            }
            else if (requestCode == FacebookHelper.REQUEST_CODE) {
            	if(!Config.runBoolean(PhotoSelectActivity.this,PICTURE_CHOSEN)) {
            		Intent myIntent = new Intent(this, nextActivityClass);
            		startActivity(myIntent);
            	}
            }
        }
    }
            
    @Override
    public void onBackPressed() {
        // Finishes and then kills the whole process, so back here exits the app rather than
        // returning to an earlier screen.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onConfigurationChanged(Configuration newConf){
        super.onConfigurationChanged(newConf);
    }

/////////
//MEMBER VARIABLES
/////////
	
	private Facebook facebook;
	
}
