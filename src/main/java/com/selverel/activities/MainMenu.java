/*
 * Runs the app's start screen: onCreate sizes the menu buttons, logo and labels for the screen,
 * and each button handler starts a picker, camera helper, login flow or mail chooser. Most picker
 * results return through onActivityResult, which builds a Bitmap, stores it in ActivityPasser and
 * then starts the next activity and finishes this one. phoneCamHelper is shared between camera()
 * and onActivityResult, so a camera result is recognised only after camera() has run in the same
 * instance. The static mainmenu reference lets other classes finish the menu through
 * postFinishComplete or finishComplete. The static helpers for stream decoding, file or URL
 * loading, dp conversion and the connectivity check can be called from other classes.
 */
package com.selverel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.selverel.PhoneCameraHelper;
import com.selverel.hair.CelebActivity;
import com.selverel.hair.ModelPicker;
import com.selverel.hair.PrivateResourceAdaptor;
import com.selverel.hair.R;
import com.selverel.libs.facebook.FacebookAuthGetListener;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.Flurry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * @category Activities
 *
 * This is the main page for Ultimate Hair Style Makeover Android. This is where the user can choose to get their photos from
 * the Facebook, model photos, the photo album or a camera button.
 */
public class MainMenu extends Flurry.Activity
{
    /**
     * Request codes passed to startActivityForResult and compared with requestCode in
     * onActivityResult, after the camera helper and FacebookHelper.REQUEST_CODE have been checked.
     */
    private static final int SELECT_MODEL = 6;
    private static final int SELECT_ALBUM = 7;
    private static final String TAG = "MainMenu";
    /**
     * Set to the running instance in onCreate and cleared in onDestroy or finishComplete; while it
     * is null, postFinishComplete does nothing.
     */
    public static MainMenu mainmenu;
    public static String defLang;
    /**
     * Filled from string resources in onCreate, so it holds a value only once a MainMenu has been
     * created.
     */
    public static String LOADING;
    /**
     * Read by feedback() to build the mail subject.
     */
    private static String APP_NAME;

    /**
     * Stays null until camera() runs; onActivityResult asks it about a result only when it is
     * non-null.
     */
    PhoneCameraHelper phoneCamHelper = null;

    /**
     * When the activity first launches, it will load the main menu page.
     * it matches all of the elements with page elements on the xml layout
     * and sets the size of these views.
     */

    public Class nextActivityClass = AdjustFace.class;
    /**
     * The picker opened by models(); nextActivityClass, declared just above, is started for
     * camera, album and Facebook results.
     */
    public Class nextSelectModel = ModelPicker.class;
    /**
     * Started with the model Bundle once the picker returns a result under SELECT_MODEL.
     */
    public Class nextActivityModel = CelebActivity.class;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {

       super.onCreate(savedInstanceState);
       // Clears values stored by an earlier pass through the flow, so the next activity cannot
       // pick up a stale image.
       ActivityPasser.clear();
       System.gc();
       APP_NAME = getString(R.string.app_name_for_android);
       
       LOADING = getString(R.string.loading);
       
       // Published before any handler can run, so the static finish helpers can reach this
       // instance.
       mainmenu = this;

       // Must be called before setContentView, because the framework does not accept window
       // features after content has been added.
       getWindow().requestFeature(Window.FEATURE_NO_TITLE);

       setContentView(R.layout.mainmenu);

        Button modelPhoto, feedback;
        ImageButton facebook, album, camera;
        TextView TvNewPhoto, TvFacebook, TvAlbum, TvCamera;
        ImageView logo;

       modelPhoto = (Button)findViewById(R.id.modelBut);
       facebook = (ImageButton)findViewById(R.id.fbBut);

       album = (ImageButton)findViewById(R.id.albumBut);
       camera = (ImageButton)findViewById(R.id.cameraBut);
       feedback = (Button)findViewById(R.id.feedbackBut);
        
        TvNewPhoto = (TextView)findViewById(R.id.mainmenunewphoto);
        logo = (ImageView)findViewById(R.id.poweredBySelverel);
       TvFacebook = (TextView)findViewById(R.id.MMfacebook);
       TvAlbum = (TextView)findViewById(R.id.MMalbum);
       TvCamera = (TextView)findViewById(R.id.MMcamera);

       // Width and height are raw display pixels. Every size below is an integer fraction of them,
       // so results round down.
       Display display = getWindowManager().getDefaultDisplay();
       int width = display.getWidth();
       int height = display.getHeight();
       Log.d(TAG, "MainMenu: width = " + width + ", height = " + height);

       LinearLayout overallViewGroup = (LinearLayout) findViewById(R.id.overallViewgroup);
       // The model-name check comes before the screen-size buckets, so a matching device takes
       // this branch whatever its size class. When no branch matches, such as an undefined size
       // class, the sizes from the XML layout stay as they are.
       String model = DeviceInfo.getDeviceModel().toLowerCase();
        if ( model.equals("kindle fire")) {

            // The panel spans three quarters of the width, and a left margin of one eighth centres
            // it. For a width of 1024 and a height of 600 it is 768 px wide from x=128, with a top
            // margin of 100.
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width * 3 / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.leftMargin = width / 8;
            layoutparams.topMargin = height / 6;
            overallViewGroup.setLayoutParams(layoutparams);

            // Changes buttons size and layout
            ViewGroup.LayoutParams paramsButtons = null;
            // Each of the five buttons gets a seventh of the height. At a height of 600 that is 85
            // px, so all five take 425 px.
            paramsButtons = modelPhoto.getLayoutParams();
            paramsButtons.height = height / 7;
            modelPhoto.setLayoutParams(paramsButtons);
            paramsButtons = facebook.getLayoutParams();
            paramsButtons.height = height / 7;
            facebook.setLayoutParams(paramsButtons);
            paramsButtons = album.getLayoutParams();
            paramsButtons.height = height / 7;
            album.setLayoutParams(paramsButtons);
            paramsButtons = camera.getLayoutParams();
            paramsButtons.height = height / 7;
            camera.setLayoutParams(paramsButtons);
            paramsButtons = feedback.getLayoutParams();
            paramsButtons.height = height / 7;
            feedback.setLayoutParams(paramsButtons);

            ViewGroup.LayoutParams params = logo.getLayoutParams();
            params.height = height / 30;
            logo.setLayoutParams(params);

            // setTextSize with a single argument takes scaled pixels, so a size worked out from
            // pixel width also grows with the font scale. For example, 1024/20 gives 51 sp.
            TvNewPhoto.setTextSize(width / 20);

            TvFacebook.setTextSize(width / 30);
            TvAlbum.setTextSize(width / 30);
            TvCamera.setTextSize(width / 30);

            modelPhoto.setTextSize(width / 20);

            feedback.setTextSize(width / 20);

        }else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            //small
            // Changes buttons size and layout
            ViewGroup.LayoutParams paramsButtons = null;
            // Small screens keep the layout's panel and change only the heights and text sizes.
            paramsButtons = modelPhoto.getLayoutParams();
            paramsButtons.height = height / 7;
            modelPhoto.setLayoutParams(paramsButtons);
            paramsButtons = facebook.getLayoutParams();
            paramsButtons.height = height / 7;
            facebook.setLayoutParams(paramsButtons);
            paramsButtons = album.getLayoutParams();
            paramsButtons.height = height / 7;
            album.setLayoutParams(paramsButtons);
            paramsButtons = camera.getLayoutParams();
            paramsButtons.height = height / 7;
            camera.setLayoutParams(paramsButtons);
            paramsButtons = feedback.getLayoutParams();
            paramsButtons.height = height / 7;
            feedback.setLayoutParams(paramsButtons);

            ViewGroup.LayoutParams params = logo.getLayoutParams();
            params.height = height / 30;
            logo.setLayoutParams(params);

            // Text is a smaller fraction of the width here. A 240 px wide screen gives 240/40 = 6
            // sp for the heading and 240/50 = 4 sp for the labels.
            TvNewPhoto.setTextSize(width / 40);

            TvFacebook.setTextSize(width / 50);
            TvAlbum.setTextSize(width / 50);
            TvCamera.setTextSize(width / 50);

            modelPhoto.setTextSize(width / 40);

            feedback.setTextSize(width / 40);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            //normal
            // Changes buttons size and layout
            ViewGroup.LayoutParams paramsButtons = null;
            // Normal screens give each button a sixth of the height. At a height of 800 that is
            // 133 px, or 665 px for all five.
            paramsButtons = modelPhoto.getLayoutParams();
            paramsButtons.height = height / 6;
            modelPhoto.setLayoutParams(paramsButtons);
            paramsButtons = facebook.getLayoutParams();
            paramsButtons.height = height / 6;
            facebook.setLayoutParams(paramsButtons);
            paramsButtons = album.getLayoutParams();
            paramsButtons.height = height / 6;
            album.setLayoutParams(paramsButtons);
            paramsButtons = camera.getLayoutParams();
            paramsButtons.height = height / 6;
            camera.setLayoutParams(paramsButtons);
            paramsButtons = feedback.getLayoutParams();
            paramsButtons.height = height / 6;
            feedback.setLayoutParams(paramsButtons);
   		
            ViewGroup.LayoutParams params = logo.getLayoutParams();
            // At a height of 800 the logo is 800/25 = 32 px tall.
            params.height = height / 25;
            logo.setLayoutParams(params);

            TvNewPhoto.setTextSize(width / 25);

            TvFacebook.setTextSize(width / 30);
            TvAlbum.setTextSize(width / 30);
            TvCamera.setTextSize(width / 30);

            modelPhoto.setTextSize(width / 25);

            feedback.setTextSize(width / 25);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            //large
   		
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width * 3 / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Large screens get the same centred three-quarter-width panel as the model-name
            // branch, but with smaller text fractions.
            layoutparams.leftMargin = width / 8;
            layoutparams.topMargin = height / 6;
            overallViewGroup.setLayoutParams(layoutparams);

   		// Changes buttons size and layout
   		ViewGroup.LayoutParams paramsButtons = null;
   		paramsButtons = modelPhoto.getLayoutParams();
   		paramsButtons.height = height / 7;
   		modelPhoto.setLayoutParams(paramsButtons);
   		paramsButtons = facebook.getLayoutParams();
   		paramsButtons.height = height / 7;
   		facebook.setLayoutParams(paramsButtons);
   		paramsButtons = album.getLayoutParams();
   		paramsButtons.height = height / 7;
   		album.setLayoutParams(paramsButtons);
   		paramsButtons = camera.getLayoutParams();
   		paramsButtons.height = height / 7;
   		camera.setLayoutParams(paramsButtons);
   		paramsButtons = feedback.getLayoutParams();
   		paramsButtons.height = height / 7;
   		feedback.setLayoutParams(paramsButtons);
   		
   		ViewGroup.LayoutParams params = logo.getLayoutParams();
   		params.height = height / 30;
   		logo.setLayoutParams(params);
   		
       TvNewPhoto.setTextSize(width / 40);

       TvFacebook.setTextSize(width / 50);
       TvAlbum.setTextSize(width / 50);
       TvCamera.setTextSize(width / 50);

       modelPhoto.setTextSize(width / 40);

       feedback.setTextSize(width / 40);
        } else if ((getResources().getConfiguration().screenLayout
               & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
           //xlarge
   		
   		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
   		// Extra-large screens use a panel half the width, centred by a quarter-width left margin.
   		// At 1280x800 it is 640 px wide from x=320, with a top margin of 266, and each button is
   		// 800/10 = 80 px tall.
   		layoutparams.leftMargin = width / 4;
   		layoutparams.topMargin = height / 3;
   		overallViewGroup.setLayoutParams(layoutparams);
   		
   		// Changes buttons size and layout
   		ViewGroup.LayoutParams paramsButtons = null;
   		paramsButtons = modelPhoto.getLayoutParams();
   		paramsButtons.height = height / 10;
   		modelPhoto.setLayoutParams(paramsButtons);
   		paramsButtons = facebook.getLayoutParams();
   		paramsButtons.height = height / 10;
   		facebook.setLayoutParams(paramsButtons);
   		paramsButtons = album.getLayoutParams();
   		paramsButtons.height = height / 10;
   		album.setLayoutParams(paramsButtons);
   		paramsButtons = camera.getLayoutParams();
   		paramsButtons.height = height / 10;
   		camera.setLayoutParams(paramsButtons);
   		paramsButtons = feedback.getLayoutParams();
   		paramsButtons.height = height / 10;
   		feedback.setLayoutParams(paramsButtons);
   		
   		ViewGroup.LayoutParams params = logo.getLayoutParams();
   		params.height = height / 40;
   		logo.setLayoutParams(params);
   		
       TvNewPhoto.setTextSize(width / 20);

       TvFacebook.setTextSize(width / 50);
       TvAlbum.setTextSize(width / 50);
       TvCamera.setTextSize(width / 50);

       modelPhoto.setTextSize(width / 35);

       feedback.setTextSize(width / 35);
        }

    }

	// This method converts density independent pixels to device specific pixels.
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses 160 dpi as the 1:1 baseline. For example, 10 dp at densityDpi 240 becomes 10 * 1.5
		// = 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

  /**
   * When a user clicks on the camera button, the camera application will open.
   */

  public void camera(View v)
  {
      // A device whose model matches the checked string only gets a toast and never creates a
      // helper.
      String model = DeviceInfo.getDeviceModel().toLowerCase();
      if( model.equals("kindle fire")) {
          Toast needscam = Toast.makeText(getApplicationContext(), R.string.needscamera, Toast.LENGTH_SHORT);
          needscam.setGravity(Gravity.TOP, 0, 100);
          needscam.show();
      } else {
        // A new helper replaces any earlier one, so onActivityResult consults only the latest
        // camera request.
        phoneCamHelper = new PhoneCameraHelper();
        phoneCamHelper.takePhoto(this);
      }

  }

  /**
   * When a user clicks the model photo button, it will open the model picker.
   * @param v
   */

  public void models(View v)
  {
      FlurryAgent.onEvent("using model photo");

      // The picker's result arrives under SELECT_MODEL, with the chosen model in resultCode and
      // the modelInt and privateSelected extras in data.
      startActivityForResult(new Intent(this,nextSelectModel), SELECT_MODEL);

  }

  /**
   * Returns true only when an active network reports that it is connected. On false it also shows
   * the toast itself, so callers just skip their work and add no message of their own.
   */
  public static boolean isInternetConnected(Context c) {
      ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
      if(cm != null
              && cm.getActiveNetworkInfo() != null
              && cm.getActiveNetworkInfo().isConnected()) {
          return true;
      }
      Toast connectionToast = Toast.makeText(c, R.string.requiresinternet, Toast.LENGTH_SHORT);
      connectionToast.setGravity(Gravity.CENTER, 0, 0);
      connectionToast.show();
      return false;
  }
  /**
   * When the user clicks on the Facebook button, it will open up
   * the Facebook photo picker (if the user is logged in)
   * or it will ask the user to log in (if the user isn't logged in).
   * @param v
   */

  public void facebookCallback(View v)
  {
      if (isInternetConnected(this)) {
          // The shared Facebook object gets its session set before isSessionValid is checked.
          Facebook facebook = FacebookHelper.getFacebook();
          FacebookHelper.setFacebookSession(facebook);
          FacebookAuthGetListener fblistener = new FacebookAuthGetListener(this, facebook);
          // Executed only if the user isn't logged in yet.
          if (!facebook.isSessionValid()) {
              // Asks for the two photo permissions. The login result comes back through
              // onActivityResult, which forwards it to authorizeCallback.
              facebook.authorize(this, new String[]{
                      "user_photos",
                      "friends_photos"
              }, fblistener);
          } else {
              // Calls the listener if the user is already logged in.
              fblistener.onComplete(null);
          }
      }
  }

  public void album(View v)
  {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select picture from album"), SELECT_ALBUM);
  }

  /**
   * When the user presses the feedback button, it opens a mail chooser with a
   * prefilled feedback message describing the device and app version.
   * @param v
   */

  public void feedback(View v)
  {
    // With no connection, isInternetConnected has already shown its toast and no mail chooser
    // opens.
    if (isInternetConnected(this)) {
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("plain/text");
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for " + APP_NAME
              + " " + getVersionName());
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
      	"feedback@support.example"
      });
      // The body holds three numbered prompts from string resources, then a line with the device
      // model, app version and Android release.
      String model = android.os.Build.MODEL;
      String changeOneLine = "1) " + getString(R.string.feedback_or_suggestions)
              + "\n\n\n" + "2) " + getString(R.string.contact_you)
              + "\n\n\n" + "3) " + getString(R.string.has_crashed) + "\n\n\n"
              + getString(R.string.thank_feedback) + "\nThis is a " + model + " "
              + getString(R.string.running_ultimatehair) + " " + getVersionName() + " "
              + getString(R.string.on_android) + " " + Build.VERSION.RELEASE;
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, changeOneLine);
      startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
    }	  
  }

  /**
   * Returns the version name of the application.
   * @return version name of the application
   */
  private String getVersionName() {
    // Stays empty if the package lookup fails, in which case the subject ends with the app name
    // and a trailing space.
    String versionName = "";

    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {}

    return versionName;
  }

  /**
   * Decodes a bitmap from the given stream. On running out of memory it retries
   * with twice the sample size.
   * @param stream the stream holding the image data
   * @param scale the sample size used to scale down the image
   * @return bitmap the decoded bitmap
   */
  public static Bitmap getImageFromStream(InputStream stream, int scale) {
    Log.d(TAG, "getImageFromStream scale = "+scale);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // ARGB_8888 uses 4 bytes per pixel. A 2000x1500 image needs about 12 MB at scale 1 and about 3
    // MB at scale 2 (1000x750).
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    // Scale 1 leaves inSampleSize at its default, so the image is decoded at full size.
    if(scale != 1)
      options.inSampleSize = scale;
    System.gc();
    Bitmap bitmap = null;
    // The mark lets a retry read the stream again from its start.
    stream.mark(Integer.MAX_VALUE);
    try {
      bitmap = BitmapFactory.decodeStream(stream, null, options);
    } catch(OutOfMemoryError e) {
      // Each out-of-memory retry doubles the sample size, 1, 2, 4 and so on, so each retry decodes
      // at a quarter of the previous pixel count, from the start of the same stream.
      try {
        stream.reset();
      } catch (IOException e1) {
        return null;
      }
      bitmap = getImageFromStream(stream, 2*scale);
    }
    return bitmap;
  }


	/**
	 * When web is true, url is opened as a network URL and decoded through getImageFromStream,
	 * starting at scale 1. Otherwise url is a local file path handed to
	 * PhoneCameraHelper.decodeFile. An IOException is logged and null is returned.
	 */
	public static Bitmap downloadBitmap(String url, boolean web) {
		System.gc();
		Bitmap bitmap = null;
		final int IO_BUFFER_SIZE = 2048;
	    try{
	        Log.d(TAG, "loading image from fb");
            if(web) {
              InputStream in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
              bitmap = getImageFromStream(in, 1);
              in.close();
            } else {
              File f = new File(url);
              bitmap = PhoneCameraHelper.decodeFile(f);
            }
            Log.d(TAG, "loading image from fb done");
	    }catch (IOException e) {
	    	Log.d(TAG, Log.getStackTraceString(e));
	    }
				 
	    return bitmap;
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Every result is forwarded to Facebook first, whatever its code, so a pending login can
	  // finish even when the result was cancelled.
	  if (FacebookHelper.facebookLoaded()) {
          FacebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, data);
      }

      Intent intent;
      Bundle bundle;
    // Nothing below runs for a cancelled request. For SELECT_MODEL, resultCode carries the chosen
    // model number, which is passed on as "model".
    if( resultCode != RESULT_CANCELED ) {
      boolean camImage = false;
      if(phoneCamHelper != null) {
        // Returns whether the result belonged to the camera request. When it did, the album,
        // Facebook and model branches are all skipped.
        camImage = phoneCamHelper.onActivityResult(this,requestCode,resultCode,data);
      }
      if(camImage) {
        Bitmap bmp = phoneCamHelper.getBitmap();
          // A non-zero inverse rotation is applied to the bitmap, and the same value is stored
          // under "rotate" for the next activity.
          if(phoneCamHelper.getInverseRotation() != 0) {
            bmp = PhoneCameraHelper.rotate(bmp, this, phoneCamHelper.getInverseRotation());
          }
          ActivityPasser.put("image",bmp);
          ActivityPasser.put("rotate",phoneCamHelper.getInverseRotation());
        FlurryAgent.logEvent("using camera photo");
        intent = new Intent(this,nextActivityClass);
        startActivity(intent);
        finish();
      } else {
      // A Facebook result only starts the next activity and finishes; this method stores no image
      // for it. The code below then finds no matching album or model code and does nothing more.
      if (requestCode == FacebookHelper.REQUEST_CODE) {
          intent = new Intent(this, nextActivityClass);
          startActivity(intent);
          finish();
      }

		if (data != null) {
			// The album image is always turned by 90 degrees, whatever its source orientation. The
			// catch blocks keep this activity open and show a toast instead of moving on.
			if(requestCode == SELECT_ALBUM) {
				try {
          System.gc();
          String selectedImagePath = getImage(data.getData());
          Log.d(TAG,"selectedImagePath = "+selectedImagePath);
          Bitmap bmp = downloadBitmap(selectedImagePath, false);
          Intent intent2 = new Intent(this,nextActivityClass);
          FlurryAgent.onEvent("using album photo");
          bmp = PhoneCameraHelper.rotate(bmp,this,90);
          ActivityPasser.set("image",bmp);
          startActivity(intent2);
          finish();

				}catch(OutOfMemoryError e){
					Toast toast = Toast.makeText(getApplicationContext(), R.string.memory, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}catch(RuntimeException e){
					// Wrong path or wrong file type.
					Toast toast = Toast.makeText(getApplicationContext(), "Sorry, the file could not be found", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if(requestCode == SELECT_MODEL) {
				Log.d(TAG,"MainMenu"+resultCode);
	      intent = new Intent(this,nextActivityModel);
	      bundle = new Bundle();
	      bundle.putBoolean("isModel",true);
	      bundle.putString("type","model");
	      bundle.putInt("model",resultCode);
	      // modelInt defaults to -1 and privateSelected to false when the picker leaves them out.
	      int modelInt = data.getIntExtra("modelInt", -1);
	      boolean privateSelected = data.getBooleanExtra("privateSelected", false);
	      bundle.putInt("modelInt", data.getIntExtra("modelInt", -1));
	      bundle.putBoolean("privateSelected", data.getBooleanExtra("privateSelected", false));
	      intent.putExtras(bundle);

	      // These built-in drawables are indexed by modelInt, so it has to be 0 to 4 when
	      // privateSelected is false.
	      int[] modelImages = {R.drawable.model0, R.drawable.model1, R.drawable.model2, R.drawable.model3, R.drawable.model4};

	      Log.d(TAG,"PRIVATEMODEL: resultCode = "+resultCode);
	      if (privateSelected) {
	    	  // The adaptor is given its context, image ids and resources before a bitmap is read
	    	  // from it.
	    	  PrivateResourceAdaptor models = new PrivateResourceAdaptor();
	    	  models.setContext(this);
	    	  models.populateImageIDs();
	    	  models.setResources(getResources());
	    	  try {
	    		  
          Bitmap privateImage = models.getBitmapUnscaled(modelInt);
	    		  ActivityPasser.set("image", privateImage);
			      // The null bitmap has already been stored by this point. The method shows a
			      // toast and returns, so the menu stays open.
			      if (privateImage == null) {
			    	  Toast toast = Toast.makeText(getApplicationContext(), "Error code 669. Please try again", Toast.LENGTH_SHORT);
			    	  toast.setGravity(Gravity.CENTER, 0, 0);
			    	  toast.show();
			    	  return;
			      }
	    	  }catch(OutOfMemoryError e){
					Toast toast = Toast.makeText(getApplicationContext(), R.string.memory, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
	    	  } catch(NullPointerException e) {
			      Toast toast = Toast.makeText(getApplicationContext(), "Error code 683. Please try again", Toast.LENGTH_SHORT);
			      toast.setGravity(Gravity.CENTER, 0, 0);
			      toast.show();
			      return;
	    	  }
          // Drops the last four characters of the file name, for example "model12.jpg" becomes
          // "model12". An index past the list stores an empty name instead.
          if(modelInt < models.fileNames.length) {
            String filename = models.fileNames[modelInt];
            filename = filename.substring(0,filename.length()-4);
            ActivityPasser.putString("filename",filename);
          } else {
            ActivityPasser.putString("filename","");
          }

	      } else {
	    	 
          try {
            ActivityPasser.set("image",BitmapFactory.decodeResource(
                getResources(), modelImages[modelInt]));

	    	    }catch(OutOfMemoryError e){
					Toast toast = Toast.makeText(getApplicationContext(), R.string.memory, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
	    	  } catch(NullPointerException e) {
				      Toast toast = Toast.makeText(getApplicationContext(), "Error code 710. Please try again", Toast.LENGTH_SHORT);
				      toast.setGravity(Gravity.CENTER, 0, 0);
				      toast.show();
				      return;
		    	  }
	      }
        // Stores 8 under "model" in ActivityPasser for both private and built-in models. The
        // Bundle's "model" still holds resultCode.
        ActivityPasser.putInt("model",8);
	      startActivity(intent);
	      finish();
			}
		}
	}
    }
  }
  /**
   * Prefers the MediaStore DATA path and falls back to the Uri's own path, for example when a file
   * manager returns a file Uri.
   */
  public String getImage(Uri selectedimage) {
	  String filemanagerstring = selectedimage.getPath();

	  // MEDIA GALLERY
	  String selectedImagePath = getPath(selectedimage);

	  if(selectedImagePath == null)
		  return filemanagerstring;
	  else
		  return selectedImagePath;
  }
  
  public String getPath(Uri uri) {
      String[] projection = { MediaStore.Images.Media.DATA }; 
      // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
      Cursor cursor = managedQuery(uri, projection, null, null, null); 
      // A null cursor or one with no rows yields a null path, so getImage uses the Uri's own path.
      if(cursor != null && cursor.moveToFirst()) {
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      return cursor.getString(column_index);
      } else
          return null;
  }

  /**
   * When the user presses the Back button it will close the activity and kill the app process.
   */

  @Override
  public void onBackPressed()
  {
	  // Back never returns to an earlier screen: the activity finishes and the process is ended.
	  killProcess();
  }

  public void killProcess() {
   this.finish();
   // The fb button's view is used only to post the kill 100 ms later, which gives finish() time to
   // proceed first. The layout must contain that view.
   findViewById(R.id.fbBut).postDelayed(new Runnable() {
	   public void run() {
		   android.os.Process.killProcess(android.os.Process.myPid());
	    }
	 }, 100);
  }

  @Override
  public void onStart() {
   super.onStart();
  }

  /**
   * Requests garbage collection when the menu comes back to the front.
   */

  @Override
  public void onResume()
  {
       super.onResume();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();

  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Detaches the background drawables and removes the child views in order to conserve
   * memory and prevent errors/crashes.
   */

	@Override
	protected void onDestroy() {
        Log.i(TAG, "MM onDestroy");
	    super.onDestroy();
	    // Cleared first, so postFinishComplete and finishComplete ignore this instance once it is
	    // being destroyed.
	    mainmenu = null;
	    unbindDrawables(findViewById(R.id.mainMenuRelativeLayout));
	    System.gc();
	  }
  
  private void unbindDrawables(View view) {
      // Detaches each background's callback depth-first, then removes a group's children once they
      // have all been processed, so the drawables no longer refer to the views.
      if (view.getBackground() != null) {
          view.getBackground().setCallback(null);
      }
      if (view instanceof ViewGroup) {
    	  for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
              unbindDrawables(((ViewGroup) view).getChildAt(i));
          }
          ((ViewGroup) view).removeAllViews();
      }
  }

	/**
	 * Calls finishComplete() from a different class.
	 * Typically, it is only called from a different thread, so it needs to post.
	 */
	public static void postFinishComplete(){
		// Runs finishComplete on the UI thread of whichever instance is current. finishComplete
		// checks mainmenu again, because it may have been cleared before the Runnable runs.
		if(mainmenu!=null)mainmenu.runOnUiThread(new Runnable() {
	           public void run() {
	        	   finishComplete();
	           }
	       });

	}

	/**
	 * Finishes the MainMenu activity (if mainmenu is not null, as it may already
	 * have been finished).
	 */
	public static void finishComplete(){
		if(mainmenu!=null){
			// Clearing the field after finish() makes repeated calls do nothing.
			mainmenu.finish();
			mainmenu = null;
		}

	}
@Override
public void onConfigurationChanged(Configuration newConfig) {
	Log.d(TAG, "onConfigurationChanged 1");
    // Only logs here; the sizes worked out in onCreate are not recalculated for the new
    // configuration.
    super.onConfigurationChanged(newConfig);
    Log.d(TAG, "onConfigurationChanged 2");
}
}
