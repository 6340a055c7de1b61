/*
 * Runs the hairstyle editor screen. It takes the user's photo, a list of celebrity styles and a
 * start index handed over through ActivityPasser, overlays the chosen style's hair on the photo,
 * and lets the user recolor it, add jewels and accessories, adjust placement, zoom, share or page
 * through styles. onCreate builds every button and loads assets through JNIHelper, then getHair
 * loads the current style into displayHolder; turn moves index and reloads through getHair.
 * Recoloring runs on a worker thread that shares the hair bitmaps with onDestroy under the
 * activity's lock, and out-of-memory failures route to outOfMemory, which returns to the main
 * menu.
 */
package com.selverel.hair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selverel.JNIHelper;
import com.selverel.activities.MainMenu;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.Flurry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UltimateHairActivity extends Flurry.Activity
{
	private static final String TAG="UltimateHairActivity";
	LinearLayout linearLayoutActivity;//contains viewholder, menuholder, adview, etc.
	DisplayHolder displayHolder;//contains the face, hair, items
	/**
	 * Compared in bytes in onCreate against the heap ceiling minus the process's current PSS;
	 * falling below it raises inSampleSize.
	 */
	private static final long NEEDEDAVAILABLEMEGS=20000000L; //20 megs
	LinearLayout loadingBar;
	LinearLayout topLinearLayout;
	LinearLayout celebHolder;
	LinearLayout adView;
	
	/**
	 * Also used as the face and item base in displayHolder. onDestroy recycles it only when
	 * leaving to the main menu, because onBackPressed hands it back to CelebActivity through
	 * ActivityPasser.
	 */
	Bitmap image;//image that was loaded in CelebActivity
	ImageView celebPhoto;
	TextView celebInfo;
	TextView celebEvent;
	TextView celebName;
	ScrollView celebTextHolder;
	
	//To store celeb hairstyle to swap with user image
	Bitmap celebPhotoBMP;//full celeb photo
	/**
	 * Replaced by getHair with a mutable ARGB_8888 redraw of the style's front image; copied by
	 * colorHair as the source for recoloring.
	 */
	Bitmap celebHair;//will be the hairstyle to overlay on the user photo
	/**
	 * Recolored results written by the colorHair worker; replaced by fresh copies on every
	 * recolor, so they always match the current style.
	 */
	Bitmap coloredHair;
	/**
	 * Alpha image loaded alongside celebHair; passed with it to HairAlgos.getHair and copied as
	 * both recolor masks.
	 */
	Bitmap celebHairAlpha;
	Bitmap coloredBackground;
	/**
	 * Background variant of the hair, loaded from the same file name with a "b" prefix; shown
	 * instead of celebHair while isBackground is true.
	 */
	Bitmap celebBackground;
	Bitmap celebBackgroundAlpha;
	
	//button bitmaps
	Bitmap[] jewelBMP;
	/**
	 * Arrays are sized to the asset counts in onCreate, and each button's id is its index here,
	 * which its click handler uses to pick the bitmap.
	 */
	Bitmap[] accessoriesBMP;
	Bitmap[] redBMP;
	Bitmap[] blondeBMP;
	Bitmap[] brownBMP;
	
	//number of pictures per hair color
	int BLONDENUMPICS=9;
	/**
	 * Offsets that map a blonde or brown button id into colors, which is read as red entries
	 * first, then blonde, then brown; the third brown button (id 2) maps to 2+9+9=20.
	 */
	int REDNUMPICS=9;
	int BROWNNUMPICS=9;
	
	LinearLayout accessoriesHorzScroll;
	LinearLayout jewelHorzScroll;
	LinearLayout colorHorzScroll;
	HorizontalScrollView colorScrollView;
	/**
	 * Assigned only on xlarge screens, as is jewelHorzScroll; every use repeats the same xlarge
	 * check, so on other screens both stay null.
	 */
	HorizontalScrollView jewelScrollView;
	HorizontalScrollView accessoriesScrollView;
	ViewTreeObserver viewTreeObserver;
	
	ImageButton forwardsBtn;
	ImageButton backwardsBtn;
	
	ImageView backgroundImg;
	TextView backgroundText;
	TextView shareText;
	ImageView shareImg;
	TextView zoomText;
	ImageView zoomImg;
	TextView brushText;
	LinearLayout menuHolder;
	LinearLayout share;
	LinearLayout zoom;
	LinearLayout brush;
	LinearLayout background;
	ImageView brushImg;
	LinearLayout viewHolder;
	
	/**
	 * Kept within 0 to celebList.size()-1 by the wrap-around in turn.
	 */
	int index;//index of the current celeb image we're working on
	List<CelebData> celebList;
	/**
	 * Filled once from hairColor.plist in onCreate; static, so it is shared by every instance of
	 * this activity.
	 */
	public static List<colorData> colors;
	
	//histograms of the selected hair color
	int[] rhistogram;
	int[] ghistogram;
	int[] bhistogram;
	int[] colorhistogram;
	
	/**
	 * Taken from displayHolder.hair in getHair; changeBackground and brush dereference it, so
	 * getHair must have run first.
	 */
	DrawableDisplay drawableDisplay;

	float backgroundTextSize;
	
	boolean isBackground=false;
	boolean isEditingMode=false;
	boolean turnStarted=false;
	/**
	 * True while a recolor worker runs; colorHair drops new taps and turn refuses page turns until
	 * it is cleared.
	 */
	boolean coloring=false;
	/**
	 * -1 means the uncolored style is showing; 0 and up index colors.
	 */
	int colorIndex=-1;
	/**
	 * Set only by exitActivityToMM, so onDestroy knows the user photo can be recycled.
	 */
	boolean isToMM=false;
	boolean isSharing=false;
	/**
	 * Passed as the last argument to every JNIHelper.loadBitmap call; starts at 1 and becomes 2 in
	 * onCreate when memory is short.
	 */
	int inSampleSize=1;
	/**
	 * Lets the one-shot scroll on the first layout pass run only once; any user action also sets
	 * it so the scroll no longer fires.
	 */
	boolean dontScrollAnymore=false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.gc();
		//remove title bar
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ultimatehairactivity);
		//check activity passer to see if an image was passed
		image=(Bitmap)ActivityPasser.get("image");
		if(image==null)
		{
			error("image was not passed properly through activitypasser");
		}
		celebList=(List<CelebData>)ActivityPasser.get("celebList");
		if(celebList==null)
		{
			error("celeblist was not passed properly through activitypasser");
		}
		// The field is still 0 here, so 0 is what is passed as the fallback.
		index=ActivityPasser.getInt("index", index);//index of the image to use
		ActivityPasser.clear();
		celebPhoto=(ImageView)findViewById(R.id.celebPhoto);
		zoom=(LinearLayout)findViewById(R.id.zoom);
		share=(LinearLayout)findViewById(R.id.share);
		brush=(LinearLayout)findViewById(R.id.brush);
		background=(LinearLayout)findViewById(R.id.background);
		colorHorzScroll=(LinearLayout)findViewById(R.id.colorHorzScroll);
		accessoriesHorzScroll=(LinearLayout)findViewById(R.id.accessoriesHorzScroll);
		adView=(LinearLayout)findViewById(R.id.adView);
		celebInfo=(TextView)findViewById(R.id.celebInfo);
		celebEvent=(TextView)findViewById(R.id.celebEvent);
		celebName=(TextView)findViewById(R.id.celebName);
		
		celebHolder=(LinearLayout)findViewById(R.id.celebHolder);
		zoomImg=(ImageView)findViewById(R.id.zoomImg);
		shareImg=(ImageView)findViewById(R.id.shareImg);
		brushImg=(ImageView)findViewById(R.id.brushImg);
		backgroundImg=(ImageView)findViewById(R.id.backgroundImg);
		brushText=(TextView)findViewById(R.id.brushText);
		
		displayHolder=(DisplayHolder)findViewById(R.id.displayHolder);
		linearLayoutActivity=(LinearLayout)findViewById(R.id.linearLayoutActivity);
		loadingBar=(LinearLayout)findViewById(R.id.loadingBar);
		colorScrollView=(HorizontalScrollView)findViewById(R.id.colorScrollView);
		accessoriesScrollView=(HorizontalScrollView)findViewById(R.id.accessoriesScrollView);
		viewHolder=(LinearLayout)findViewById(R.id.viewHolder);
		shareText=(TextView)findViewById(R.id.shareText);
		zoomText=(TextView)findViewById(R.id.zoomText);
		menuHolder=(LinearLayout)findViewById(R.id.menuholder);
		backgroundText=(TextView)findViewById(R.id.backgroundText);
		topLinearLayout=(LinearLayout)findViewById(R.id.topLinearLayout);
		forwardsBtn=(ImageButton)findViewById(R.id.turnForwards);
		backwardsBtn=(ImageButton)findViewById(R.id.turnBackwards);
		celebTextHolder=(ScrollView)findViewById(R.id.celebTextHolder);
		
		//xlarge screens have a separate jewel scroll
		if((getResources().getConfiguration().screenLayout &
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			        Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			// These two views exist only in the xlarge layout, so they are looked up only here.
			jewelScrollView=(HorizontalScrollView)findViewById(R.id.jewelScrollView);
			jewelHorzScroll=(LinearLayout)findViewById(R.id.jewelHorzScroll);
		}
		
		if((getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			// on a normal screen device ...
			scaleText(backgroundText,-7);
		}
		else if((getResources().getConfiguration().screenLayout &
		            Configuration.SCREENLAYOUT_SIZE_MASK) ==
		                Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			// At high and xhigh densities the menu labels shrink by 5 sp and the celebrity texts
			// by 3 sp. Because scaleText also centers text, the left gravity must be set after it.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			switch(metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_HIGH:
					scaleText(zoomText,-5);
					scaleText(shareText,-5);
					scaleText(brushText,-5);
					scaleText(backgroundText,-5);
					scaleText(celebInfo,-3);
					scaleText(celebName,-3);
					scaleText(celebEvent,-3);
					celebInfo.setGravity(Gravity.LEFT);
					celebEvent.setGravity(Gravity.LEFT);
					celebName.setGravity(Gravity.LEFT);
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					scaleText(zoomText,-5);
					scaleText(shareText,-5);
					scaleText(brushText,-5);
					scaleText(backgroundText,-5);
					scaleText(celebInfo,-3);
					scaleText(celebName,-3);
					scaleText(celebEvent,-3);
					celebInfo.setGravity(Gravity.LEFT);
					celebEvent.setGravity(Gravity.LEFT);
					celebName.setGravity(Gravity.LEFT);
					break;
			}
			// Applied after the switch, so on large high or xhigh screens backgroundText drops 10
			// sp in total, and 5 sp at other densities.
			scaleText(backgroundText,-5);
		}
		else
		{
			//phone
			switch((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK))
			{
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
			        break;
			    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			        break;
			    case Configuration.SCREENLAYOUT_SIZE_LARGE:
			        break;
			    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			        break;
			    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			        break;
			}
		}
		
		
		// Each view gets its own ButtonDrawable instance, since a Drawable keeps per-view state
		// such as its bounds.
		zoom.setBackgroundDrawable(new ButtonDrawable());
		share.setBackgroundDrawable(new ButtonDrawable());
		brush.setBackgroundDrawable(new ButtonDrawable());
		background.setBackgroundDrawable(new ButtonDrawable());
		forwardsBtn.setBackgroundDrawable(new ButtonDrawable());
		backwardsBtn.setBackgroundDrawable(new ButtonDrawable());
		
		
		try
		{
			JNIHelper jnihelper=JNIHelper.shared();
			Debug.MemoryInfo memoryInfo=new Debug.MemoryInfo();	
			Debug.getMemoryInfo(memoryInfo);	
			// getTotalPss reports kilobytes, so the 1024L factor turns it into bytes in long
			// arithmetic. With a 67,108,864-byte ceiling and 50,000 kB PSS, 15,908,864 bytes
			// remain, below the threshold, so inSampleSize becomes 2.
			long availableMegs = Runtime.getRuntime().maxMemory() - memoryInfo.getTotalPss()*1024L;
			if(availableMegs<NEEDEDAVAILABLEMEGS)
			{
				inSampleSize++;
				if(inSampleSize>1)
					warnBlurry(this);
			}
			Log.d(TAG, "availableMegs = "+availableMegs+", inSampleSize = "+inSampleSize);
			
			//load celeb hair images
			getHair();
			
			//get all hair color strings
			String[] jewel=jnihelper.allAssets("jewel");
			String[] acc=jnihelper.allAssets("accessories");
			String[] red=jnihelper.allAssets("red");
			String[] blonde=jnihelper.allAssets("blonde");
			String[] brown=jnihelper.allAssets("brown");

			jewelBMP=new Bitmap[jewel.length];
			accessoriesBMP=new Bitmap[acc.length];
			redBMP=new Bitmap[red.length];
			blondeBMP=new Bitmap[blonde.length];
			brownBMP=new Bitmap[brown.length];

			//load accessories and jewels
			final LinearLayout.LayoutParams lines=new LinearLayout.LayoutParams((int)convertDpToPixel(100,this),
					LayoutParams.MATCH_PARENT,1.0f);
			lines.gravity=Gravity.CENTER;

			// Zero-sized until a branch below replaces it; on a normal screen whose density is not
			// low, medium or high, it stays 0 by 0.
			LinearLayout.LayoutParams lines2=new LinearLayout.LayoutParams(0,0);
			if((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK) ==
			            Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				switch(metrics.densityDpi)
				{
					case DisplayMetrics.DENSITY_LOW:
					{
						lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(40,this),
							LayoutParams.MATCH_PARENT,1.0f);
						lines2.setMargins(0, 0, 0, 0);
					}
					break;
					case DisplayMetrics.DENSITY_MEDIUM:
					{
						lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(50,this),
							LayoutParams.MATCH_PARENT,1.0f);
						lines2.setMargins(0, 0, 0, 0);
					}
					break;
					case DisplayMetrics.DENSITY_HIGH:
					{
						lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(70,this),
							LayoutParams.MATCH_PARENT,1.0f);
						lines2.setMargins(0, 0, 0, 0);
					}
					break;
				}
			}
			else if((getResources().getConfiguration().screenLayout &
		            Configuration.SCREENLAYOUT_SIZE_MASK) ==
		                Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(80,this),
						LayoutParams.MATCH_PARENT,1.0f);
				lines2.setMargins(0, 0, 0, 0);
			}
			else if((getResources().getConfiguration().screenLayout &
		            Configuration.SCREENLAYOUT_SIZE_MASK) ==
		                Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(100,this),
						LayoutParams.MATCH_PARENT,1.0f);
				// setMargins takes raw pixels, unlike the dp-converted widths.
				lines2.setMargins(5, 5, 5, 5);
			}
			else
			{
				lines2=new LinearLayout.LayoutParams((int)convertDpToPixel(100,this),
						LayoutParams.MATCH_PARENT,1.0f);
				lines2.setMargins(5, 5, 5, 5);
			}
			
			lines2.gravity=Gravity.CENTER;
			
			
			
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();

			int height = display.getHeight();
			//hair color buttons at bottom
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int)((height/15)*1.3),
					LayoutParams.MATCH_PARENT,1.0f);
			layoutParams.gravity=Gravity.CENTER;
			
			if((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK) ==
			            Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				switch(metrics.densityDpi)
				{
					case DisplayMetrics.DENSITY_LOW:
					{
						layoutParams.width=(int)convertDpToPixel(45,this);
						layoutParams.setMargins(2, 2, 2, 2);
					}
					break;
					case DisplayMetrics.DENSITY_MEDIUM:
					{
						layoutParams.width=(int)convertDpToPixel(50,this);
						layoutParams.setMargins(4, 3, 4, 3);
					}
					break;
					case DisplayMetrics.DENSITY_HIGH:
					{
						layoutParams.width=(int)convertDpToPixel(55,this);
						layoutParams.setMargins(5, 7, 5, 7);
					}
					break;
				}
			}
			else if((getResources().getConfiguration().screenLayout &
		        	Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				switch(metrics.densityDpi)
				{
					case DisplayMetrics.DENSITY_XHIGH:
					{
						layoutParams.width=(int)convertDpToPixel(60,this);
					}
					break;
				}
				layoutParams.setMargins(10, 10, 10, 10);
			}
			else if((getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				layoutParams.width=(int)convertDpToPixel(90,this);
				layoutParams.setMargins(10, 10, 10, 10);
			}
			else
			{
				layoutParams.setMargins(10, 10, 10, 10);
			}
			layoutParams.gravity=Gravity.CENTER;
			for(int i=0;i<jewel.length;i++)
			{
				jewelBMP[i]=jnihelper.loadBitmap(jewel[i], true, inSampleSize);
				// The copy gives a mutable ARGB_8888 bitmap; the button and the item added on
				// click both use this copy.
				jewelBMP[i]=jewelBMP[i].copy(Bitmap.Config.ARGB_8888, true);
				ImageButton imageButton=new ImageButton(this);
				if((getResources().getConfiguration().screenLayout &
				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				            Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{
					imageButton.setLayoutParams(lines);
				}
				else
				{
					imageButton.setLayoutParams(lines2);
				}
				imageButton.setImageBitmap(jewelBMP[i]);
				imageButton.setBackgroundColor(Color.TRANSPARENT);
				imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Ids repeat across the button groups, but each handler reads only its own array,
				// so the overlap does no harm.
				imageButton.setId(i);
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index=v.getId();
						displayHolder.itemDisplay.addItem(UltimateHairActivity.this, jewelBMP[index]);
						displayHolder.invalidate();
					}
				});
				// On xlarge screens, jewels get their own strip; elsewhere they share
				// accessoriesHorzScroll and come ahead of the accessories.
				if((getResources().getConfiguration().screenLayout &
				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				            Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{
					jewelHorzScroll.addView(imageButton);
				}
				else
				{
					accessoriesHorzScroll.addView(imageButton);
				}
			}
			accessoriesHorzScroll.invalidate();
			if((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK) ==
			            Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				jewelHorzScroll.invalidate();
			}
			else
			{
				accessoriesHorzScroll.invalidate();
			}
			for (int i=0;i<acc.length;i++)
			{
				accessoriesBMP[i]=jnihelper.loadBitmap(acc[i], true, inSampleSize);
				accessoriesBMP[i]=accessoriesBMP[i].copy(Bitmap.Config.ARGB_8888, true);
				ImageButton imageButton=new ImageButton(this);
				imageButton.setLayoutParams(lines2);
				imageButton.setImageBitmap(accessoriesBMP[i]);
				imageButton.setBackgroundColor(Color.TRANSPARENT);
				imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageButton.setId(i);
				if((getResources().getConfiguration().screenLayout &
				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				            Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{
					imageButton.setPadding(0,0,0,0);
				}
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int index=v.getId();
						displayHolder.itemDisplay.addItem(UltimateHairActivity.this, accessoriesBMP[index]);
						displayHolder.invalidate();
					}
				});
				accessoriesHorzScroll.addView(imageButton);
			}
			accessoriesHorzScroll.invalidate();
			
			//add red, blonde, and brown hair color buttons
			Bitmap bitmapHighlight=BitmapFactory.decodeResource(getResources(), R.drawable.btnhighlight);
			Bitmap bitmapOverlay=BitmapFactory.decodeResource(getResources(), R.drawable.btn_overlay);
			// The reset button shows the highlight bitmap as its face; tapping it sets colorIndex
			// back to -1 and restores the uncolored bitmap for the current mode.
			Bitmap origBMP=bitmapHighlight;
			
			ImageButton origBtn=new ImageButton(this);
			origBtn.setLayoutParams(layoutParams);
			// setLayerType exists only from API 11, so older releases skip the call.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				origBtn.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
			origBtn.setBackgroundDrawable(new HairButton(origBMP, this,bitmapOverlay,bitmapHighlight));
			origBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			origBtn.invalidate();
			
			origBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					colorIndex=-1;
					if(isBackground==false)
						displayHolder.setHair2(celebHair);
					else
						displayHolder.setHair2(celebBackground);
				}
			});
			colorHorzScroll.addView(origBtn);
			colorHorzScroll.invalidate();
			
			for(int i=0;i<red.length;i++)
			{
				redBMP[i]=jnihelper.loadBitmap(red[i],true, inSampleSize);
				redBMP[i]=redBMP[i].copy(Bitmap.Config.ARGB_8888, true);
				ImageButton imageButton=new ImageButton(this);
				imageButton.setLayoutParams(layoutParams);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					imageButton.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
				imageButton.setBackgroundDrawable(new HairButton(redBMP[i], this,bitmapOverlay,bitmapHighlight));
				imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
				imageButton.setId(i);
				imageButton.invalidate();
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
						// Red ids map straight into colors, 0 to 8.
						colorIndex=v.getId();
						colorHair(colorIndex);
					}
				});
				colorHorzScroll.addView(imageButton);
			}
			colorHorzScroll.invalidate();
			for(int i=0;i<blonde.length;i++)
			{
				blondeBMP[i]=jnihelper.loadBitmap(blonde[i],true, inSampleSize);
				blondeBMP[i]=blondeBMP[i].copy(Bitmap.Config.ARGB_8888, true);
				ImageButton imageButton=new ImageButton(this);
				imageButton.setLayoutParams(layoutParams);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					imageButton.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
				imageButton.setBackgroundDrawable(new HairButton(blondeBMP[i], this,bitmapOverlay,bitmapHighlight));
				imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
				imageButton.setId(i);
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						colorIndex=v.getId();
						// A blonde id is shifted past the red entries, so blonde id 0 becomes 9.
						colorIndex+=REDNUMPICS;
						colorHair(colorIndex);
					}
				});
				colorHorzScroll.addView(imageButton);
			}
			colorHorzScroll.invalidate();
			for (int i=0;i<brown.length;i++)
			{
				brownBMP[i]=jnihelper.loadBitmap(brown[i],true, inSampleSize);
				brownBMP[i]=brownBMP[i].copy(Bitmap.Config.ARGB_8888, true);
				ImageButton imageButton=new ImageButton(this);
				imageButton.setLayoutParams(layoutParams);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					imageButton.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
				imageButton.setBackgroundDrawable(new HairButton(brownBMP[i], this,bitmapOverlay,bitmapHighlight));
				
				imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
				imageButton.setId(i);
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						colorIndex=v.getId();
						colorIndex+=REDNUMPICS;
						colorIndex+=BLONDENUMPICS;
						colorHair(colorIndex);
					}
				});
				colorHorzScroll.addView(imageButton);
			}
			colorHorzScroll.invalidate();

			// Sized from celebHair; colorHair clears these and then replaces them with copies, and
			// onDestroy recycles whichever are current.
			coloredHair=Bitmap.createBitmap(celebHair.getWidth(), celebHair.getHeight(), Bitmap.Config.ARGB_8888);
			coloredBackground=Bitmap.createBitmap(celebHair.getWidth(), celebHair.getHeight(), Bitmap.Config.ARGB_8888);
			
			//scroll
			viewTreeObserver=accessoriesScrollView.getViewTreeObserver();	
			// On the first layout pass, the color and accessories strips (and jewels on xlarge)
			// scroll 200 px right once. The listener stays registered, but dontScrollAnymore makes
			// later passes do nothing.
			if (viewTreeObserver.isAlive())
			{
			    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
			    {
			        @Override
			        public void onGlobalLayout()
			        {
			        	if(dontScrollAnymore==false)
			        	{
				            if((getResources().getConfiguration().screenLayout &
				        	        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				        	            Configuration.SCREENLAYOUT_SIZE_XLARGE)
				            {
					            colorScrollView.smoothScrollBy(200, 0);
					            jewelScrollView.smoothScrollBy(200, 0);
					            accessoriesScrollView.smoothScrollBy(200, 0);
				            }
				            else
				            {
				            	colorScrollView.smoothScrollBy(200, 0);
				            	accessoriesScrollView.smoothScrollBy(200, 0);
				            }
			        	
		            	dontScrollAnymore=true;
			        	}
		            }
			    });
			}
		}
		catch (OutOfMemoryError e)//couldn't allocate image properly
		{
			// Both this branch and the NullPointerException branch leave for the main menu through
			// exitActivityToMM.
			outOfMemory(e);
		}
		catch (NullPointerException e)
		{
			error(e);
		}


		//parse the hair color histograms from the plist
		try
		{

            System.gc();

            HistHandler mHHandler;
            SAXParserFactory mHSPF = SAXParserFactory.newInstance();
            // HistHandler collects the plist entries while the namespace-aware SAX reader parses
            // the asset stream, and getHairStyles returns the list stored in colors. Parse and IO
            // failures are only logged, leaving colors unchanged.
            mHSPF.setNamespaceAware(true);
            SAXParser mHSP = mHSPF.newSAXParser();
            XMLReader mHXR = mHSP.getXMLReader();

            mHHandler = new HistHandler(this);
            mHXR.setContentHandler(mHHandler);

            InputStream plist = getAssets().open("hairColor.plist");
            mHXR.parse (new InputSource(plist));
            plist.close();
            colors = mHHandler.getHairStyles();
            Log.d(TAG, "histhandler finished parsing");
		}
		catch (SAXException e)
		{
			Log.d(TAG, "histhandler setup failed saxexception");
			Log.d(TAG, Log.getStackTraceString(e));
		}
		catch (IOException e)
		{
			Log.d(TAG, "histhandler failed ioexception");
			Log.d(TAG, Log.getStackTraceString(e));
		}
		catch (ParserConfigurationException e)
		{
			Log.d(TAG, "histhandler failed parserconfigurationexception");
			Log.d(TAG, Log.getStackTraceString(e));
		}
		catch (OutOfMemoryError e)
		{
            Toast toasty = Toast.makeText(getApplicationContext(), R.string.memory,
                    Toast.LENGTH_SHORT);
            toasty.setGravity(Gravity.TOP, 0, 100);
            toasty.show();              
			exitActivityToMM();
		}
		
		AdMobHelper.addAdView(this, R.id.adView);	

	}
	/**
	 * Divides pixels by the scaled density: 27 px at a scaledDensity of 1.5 is 18 sp.
	 */
	public static float pixelsToSp(Context context, Float px)
	{
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
	public void getHair()
	{
		try
		{
			JNIHelper jnihelper=JNIHelper.shared();
			// The previous style's five bitmaps are recycled before loading, so only one style's
			// set is held at a time. Each field is nulled so that, if a load below fails, none
			// points at a recycled bitmap.
			if(celebPhotoBMP!=null)
				celebPhotoBMP.recycle();
			celebPhotoBMP=null;

			if(celebHair!=null)
				celebHair.recycle();
			celebHair=null;

			if(celebHairAlpha!=null)
				celebHairAlpha.recycle();
			celebHairAlpha=null;

			if(celebBackground!=null)
				celebBackground.recycle();
			celebBackground=null;

			if(celebBackgroundAlpha!=null)
				celebBackgroundAlpha.recycle();
			celebBackgroundAlpha=null;
			
			String path=celebList.get(index).file;
			// Every style file sits under "hairstyles/", named by the current CelebData's file,
			// fileFront and fileAlpha fields.
			celebPhotoBMP=jnihelper.loadBitmap("hairstyles/"+path, true, inSampleSize);
			celebPhoto.setImageBitmap(celebPhotoBMP);
			path=celebList.get(index).fileFront;
			celebHair=jnihelper.loadBitmap("hairstyles/"+path, true, inSampleSize);
			{
				// Redraws the loaded image into a new mutable ARGB_8888 bitmap from createBitmap,
				// so the buffer later handed to HairAlgos has a known config; the log below prints
				// the configs.
				Bitmap bmp=Bitmap.createBitmap(celebHair.getWidth(), 
					celebHair.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas=new Canvas(bmp);
				canvas.drawBitmap(celebHair, 0, 0, null);
				celebHair=bmp;
			}
			
			path=celebList.get(index).fileAlpha;
			celebHairAlpha=jnihelper.loadBitmap("hairstyles/"+path, true, inSampleSize);

			path=celebList.get(index).fileFront;
			// The background files use the same names with a "b" prefix: front "s1.png" becomes
			// "bs1.png".
			path="b"+path;
			celebBackground=jnihelper.loadBitmap("hairstyles/"+path, true, inSampleSize);
			{
				Bitmap bmp=Bitmap.createBitmap(celebBackground.getWidth(), 
					celebBackground.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas=new Canvas(bmp);
				canvas.drawBitmap(celebBackground, 0, 0, null);
				celebBackground=bmp;
			}
			
			Log.d(TAG,"PictureType: celebHair = "+celebHair.getConfig()+", celebBackground = "+celebBackground.getConfig());
			path=celebList.get(index).fileAlpha;
			path="b"+path;
			celebBackgroundAlpha=jnihelper.loadBitmap("hairstyles/"+path, true, inSampleSize);	
			HairAlgos.getHair(celebHair, celebHairAlpha); 
			HairAlgos.getHair(celebBackground, celebBackgroundAlpha);
			
			// Drops the last four characters of the file name (such as ".png") and adds a suffix,
			// so "s1.png" looks up the string resources "s1info", "s1name" and "s1event".
			String identifier=celebList.get(index).file.substring(0,celebList.get(index).file.length()-4)+"info";
			int resId=getResources().getIdentifier(identifier, "string", getPackageName());
			celebInfo.setText(resId);
			
			identifier=celebList.get(index).file.substring(0,celebList.get(index).file.length()-4)+"name";
			resId=getResources().getIdentifier(identifier, "string", getPackageName());
			celebName.setText(resId);
			
			identifier=celebList.get(index).file.substring(0,celebList.get(index).file.length()-4)+"event";
			resId=getResources().getIdentifier(identifier, "string", getPackageName());
			celebEvent.setText(resId);
			celebTextHolder.scrollTo(0, 0);
			// Order matters here: displayHolder is restarted and fed face, hair and items first.
			// Only then is hair.drawable read, given the face box from image and the CelebData x,
			// y and w as its starting hair placement. Everything is then redrawn and repositioned.
			displayHolder.restart();
			displayHolder.setFace(image);
			displayHolder.setHair(celebHair);
			displayHolder.setItems(image);
			displayHolder.hair.invalidate();
			drawableDisplay=displayHolder.hair.drawable;
			
			drawableDisplay.getFaceBox(image);
			drawableDisplay.setHairInitial(celebList.get(index).x, celebList.get(index).y, celebList.get(index).w);
			drawableDisplay.invalidateSelf();
			
			displayHolder.face.drawable.invalidateSelf();
			displayHolder.hair.drawable.invalidateSelf();
			displayHolder.hair.invalidate();
			displayHolder.face.invalidate();
			displayHolder.invalidate();
			displayHolder.resetPositionAll();
		}
		catch (OutOfMemoryError e)//couldn't allocate image properly
		{
			outOfMemory(e);
		}
	}
	public void warnBlurry(Context c)
	{
		// A null context falls back to this activity.
		if(c==null)
			c=this;
		AlertDialog.Builder builder=new AlertDialog.Builder(c);
		builder.setMessage("Your phone has limited memory. Images may be a little blurry");
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}
	public void colorHair(final int index)
	{
		// Any color tap also stops the first-layout scroll.
		dontScrollAnymore=true;
		// Taps that arrive while a recolor runs are dropped, not queued; the flag is cleared on
		// the UI thread once the result is shown, or in the catch below.
		if(coloring==false)
		{
			coloring=true;
			Thread thread=new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Toast needs a Looper on the thread that creates it, which the
						// out-of-memory branch below does from this worker thread.
						Looper.prepare();
						// onDestroy recycles the bitmaps under the same lock, and after it there
						// is nothing left to colour.
						synchronized(UltimateHairActivity.this)
						{
						if(celebHair==null)
							return;
				        // The previous colored bitmaps are cleared to transparent, then both
				        // fields are replaced with fresh mutable copies of the current style.
				        Canvas canvas=new Canvas(coloredHair);
				        canvas.drawColor(0);
				        canvas=new Canvas(coloredBackground);
				        canvas.drawColor(0);
				        coloredHair=celebHair.copy(Bitmap.Config.ARGB_8888, true);
				        coloredBackground=celebBackground.copy(Bitmap.Config.ARGB_8888, true);
				        // index is colorIndex, laid out as red, then blonde, then brown entries.
				        extractColorDataFromPlist(colors.get(index));
				        Bitmap mask=celebHairAlpha.copy(Bitmap.Config.ARGB_8888, true);
				        // Both masks are copies of celebHairAlpha; the background pass also gets
				        // celebBackgroundAlpha.
				        Bitmap bmask=celebHairAlpha.copy(Bitmap.Config.ARGB_8888, true);
				        HairAlgos.changeHair(coloredHair, mask, rhistogram,ghistogram,bhistogram,colorhistogram);
				        HairAlgos.changeBackground(coloredBackground, bmask, celebBackgroundAlpha, rhistogram,ghistogram,bhistogram,colorhistogram);
						}
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								loadingBar.setVisibility(View.GONE);
				            	// isBackground is read when the runnable runs, so switching mode
				            	// during a recolor still shows the matching result.
				            	if(isBackground==false)
				            		displayHolder.setHair2(coloredHair);
				            	else
				            		displayHolder.setHair2(coloredBackground);
				            	coloring=false;
							}
						});
					}
					catch(OutOfMemoryError e)
					{
						e.printStackTrace();
			            Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,
			                    Toast.LENGTH_LONG);
			            toast.setGravity(Gravity.CENTER, 0, 0);
			            toast.show();
				        coloring=false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() { loadingBar.setVisibility(View.GONE); }
						});
					}
				}
			};
			loadingBar.setVisibility(View.VISIBLE);
			thread.start();
		}
	}
	public void extractColorDataFromPlist(colorData data)
	{
		// Splits on runs of spaces. The loops start at 1, so slot 0 always stays 0; a string with
		// a leading space yields an empty first token that is skipped: " 12 7" gives ["", "12",
		// "7"] and the array [0, 12, 7]. A non-numeric token throws NumberFormatException.
		String[] bhist=data.bhistogram.split("[ ]+");
		String[] ghist=data.ghistogram.split("[ ]+");
		String[] rhist=data.rhistogram.split("[ ]+");
		String[] colorhist=data.colorhistogram.split("[ ]+");
        bhistogram=new int[bhist.length];
        ghistogram=new int[ghist.length];
        rhistogram=new int[rhist.length];
        colorhistogram=new int[colorhist.length];
    	for(int i=1;i<bhist.length;i++)
    	{
    		bhistogram[i]=Integer.parseInt(bhist[i]);
    	}
    	for(int i=1;i<ghist.length;i++)
    		ghistogram[i]=Integer.parseInt(ghist[i]);
    	for(int i=1;i<rhist.length;i++)
    		rhistogram[i]=Integer.parseInt(rhist[i]);
    	for(int i=1;i<colorhist.length;i++)
    		colorhistogram[i]=Integer.parseInt(colorhist[i]);
	}
	
	/**
	 * Scales by densityDpi/160: 100 dp at 240 dpi is 150 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}

	public void outOfMemory(OutOfMemoryError e)
	{
		e.printStackTrace();
        Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Leaves for the main menu after the toast, so this activity's bitmaps, including image,
        // are recycled in onDestroy.
        exitActivityToMM();
	}
	public void error(Exception e)
	{
		e.printStackTrace();
        Toast toast = Toast.makeText(getApplicationContext(), R.string.error,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        exitActivityToMM();
	}
	public void error(String error)
	{
		Log.e(TAG, "ERROR: "+error);
        Toast toast = Toast.makeText(getApplicationContext(), R.string.error,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        exitActivityToMM();
	}
	public void exitActivityToMM()
	{
		// Must be set before finish so that onDestroy also recycles image.
		isToMM=true;
        Intent gotoMainMenu = new Intent(this, MainMenu.class);
        gotoMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoMainMenu);
        finish();
        System.gc();
	}
	public void changeBackground()
	{
		// Toggles the mode, copies it to the four holders, and picks the bitmap from both flags:
		// going from false to true with colorIndex 3 shows coloredBackground.
		if(isBackground==true)
		{
			isBackground=false;

			displayHolder.isBackground=false;
			drawableDisplay.isBackground=false;
			displayHolder.hair.isBackground=false;
			displayHolder.face.isBackground=false;
			if(colorIndex==-1)
				displayHolder.setHair2(celebHair);
			else
				displayHolder.setHair2(coloredHair);
		}
		else
		{
			isBackground=true;
			displayHolder.isBackground=true;
			drawableDisplay.isBackground=true;
			displayHolder.hair.isBackground=true;
			displayHolder.face.isBackground=true;
			if(colorIndex==-1)
				displayHolder.setHair2(celebBackground);
			else
				displayHolder.setHair2(coloredBackground);
		}
		Log.d(TAG, "faceView: button pressed");
	}
	public void zoom()
	{
		//get the compiledImage and pass
		Bitmap compiledImage=createCompiledImage();
		// createCompiledImage returns null after running out of memory, in which case nothing is
		// opened.
		if(compiledImage!=null)
		{
			ActivityPasser.set("compiledImage", compiledImage);
			Intent intent=new Intent(this, ZoomActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	public void scaleText(TextView textView, int spToScaleBy)
	{
		// Converts the current pixel size to sp, adds the offset and sets it back, since
		// setTextSize(float) takes sp: 27 px at a scaledDensity of 1.5 is 18 sp, and an offset of
		// -5 gives 13 sp.
		float spText=pixelsToSp(this, textView.getTextSize());
		textView.setTextSize(spToScaleBy+spText);
		textView.setGravity(Gravity.CENTER);
	}
	
	public void brush()
	{
		dontScrollAnymore=true;
		// Entering and leaving edit mode are exact mirrors (weight +2/-2, backgroundText +5/-5 sp,
		// views hidden and shown). They stay balanced only because isEditingMode forces strict
		// alternation.
		if(isEditingMode==false)
		{
			isEditingMode=true;
			brushImg.setImageResource(R.drawable.check);
			LinearLayout.LayoutParams parms=(LinearLayout.LayoutParams) displayHolder.getLayoutParams();
			parms.weight+=2f;
			displayHolder.setLayoutParams(parms);
			
			brushText.setText(R.string.finish);
			drawableDisplay.allowmovement=true;
			displayHolder.isEditingMode=true;
			// Called after movement is enabled, so the reset applies to the editable layout.
			displayHolder.resetPositionAll();

			displayHolder.hair.isEditingMode=true;
			displayHolder.face.isEditingMode=true;

			brush.setBackgroundColor(0xffAAAAAA);
			shareImg.setImageResource(R.drawable.ic_menu_share_dark);
			share.setBackgroundColor(0xff333333);
			// Share is greyed out and made unclickable while editing; leaving edit mode restores
			// it.
			share.setClickable(false);
			shareImg.setClickable(false);
			
			shareText.setTextColor(0xff7F7F7F);
			brushText.setTypeface(Typeface.DEFAULT_BOLD);
			
			displayHolder.items.setVisibility(View.GONE);
			celebHolder.setVisibility(View.GONE);
			colorScrollView.setVisibility(View.GONE);
			accessoriesScrollView.setVisibility(View.GONE);
			forwardsBtn.setVisibility(View.GONE);
			backwardsBtn.setVisibility(View.GONE);
			if((getResources().getConfiguration().screenLayout &
				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				            Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				jewelScrollView.setVisibility(View.GONE);
			}
			viewHolder.invalidate();
			
			// In edit mode, backgroundText grows 5 sp on normal and large screens; the exit branch
			// takes the same 5 sp back off.
			if((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK) ==
			            Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				scaleText(backgroundText,5);
			}
			else if((getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK) ==
	                Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				scaleText(backgroundText,5);
			}
			
			
		}
		else
		{
			isEditingMode=false;
			brushImg.setImageResource(R.drawable.brush);
			brushText.setText(R.string.adjust);
			LinearLayout.LayoutParams parms=(LinearLayout.LayoutParams) displayHolder.getLayoutParams();
			parms.weight-=2f;
			displayHolder.setLayoutParams(parms);
			drawableDisplay.allowmovement=false;
			displayHolder.isEditingMode=false;
			displayHolder.hair.isEditingMode=false;
			displayHolder.face.isEditingMode=false;
			
			shareImg.setImageResource(R.drawable.ic_menu_share);
			share.setBackgroundColor(0);
			share.setClickable(true);
			brush.setBackgroundColor(0);
			shareImg.setClickable(true);
			brushText.setTypeface(Typeface.DEFAULT);
			shareText.setTextColor(0xFFFFFFFF);
			displayHolder.items.setVisibility(View.VISIBLE);
			celebHolder.setVisibility(View.VISIBLE);
			colorScrollView.setVisibility(View.VISIBLE);
			accessoriesScrollView.setVisibility(View.VISIBLE);
			forwardsBtn.setVisibility(View.VISIBLE);
			backwardsBtn.setVisibility(View.VISIBLE);
			
			if((getResources().getConfiguration().screenLayout &
				        Configuration.SCREENLAYOUT_SIZE_MASK) ==
				            Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				jewelScrollView.setVisibility(View.VISIBLE);
			}
			viewHolder.invalidate();
			
			if((getResources().getConfiguration().screenLayout &
			        Configuration.SCREENLAYOUT_SIZE_MASK) ==
			            Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				scaleText(backgroundText,-5);
			}
			else if((getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK) ==
	                Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				scaleText(backgroundText,-5);
			}
			
		}
	}
	@Override
	protected synchronized void onDestroy()
	{
		// Synchronized with the block in colorHair, so a running recolor cannot touch these
		// bitmaps mid-recycle. image is kept unless leaving for the main menu, because going back
		// passes it on to CelebActivity.
		if(isToMM==true)
		{
			if(image!=null)
				image.recycle();
			image=null;
		}
		if(celebPhotoBMP!=null)
			celebPhotoBMP.recycle();
		celebPhotoBMP=null;

		if(celebHair!=null)
			celebHair.recycle();
		celebHair=null;

		if(celebHairAlpha!=null)
			celebHairAlpha.recycle();
		celebHairAlpha=null;

		if(celebBackground!=null)
			celebBackground.recycle();
		celebBackground=null;

		if(celebBackgroundAlpha!=null)
			celebBackgroundAlpha.recycle();
		celebBackgroundAlpha=null;
		
		if(coloredHair!=null)
			coloredHair.recycle();
		coloredHair=null;

		if(coloredBackground!=null)
			coloredBackground.recycle();
		coloredBackground=null;
		
		// The arrays themselves may still be null if onCreate failed before allocating them, hence
		// the outer checks.
		int i=0;
		if(jewelBMP!=null)
		{
			for(i=0;i<jewelBMP.length;i++)
			{
				if(jewelBMP[i]!=null)
					jewelBMP[i].recycle();
				jewelBMP[i]=null;
			}
		}
		if(accessoriesBMP!=null)
		{
			for(i=0;i<accessoriesBMP.length;i++)
			{
				if(accessoriesBMP[i]!=null)
					accessoriesBMP[i].recycle();
				accessoriesBMP[i]=null;
			}
		}
		if(redBMP!=null)
		{
			for(i=0;i<redBMP.length;i++)
			{
				if(redBMP[i]!=null)
					redBMP[i].recycle();
				redBMP[i]=null;
			}
		}
		if(blondeBMP!=null)
		{
			for(i=0;i<blondeBMP.length;i++)
			{
				if(blondeBMP[i]!=null)
					blondeBMP[i].recycle();
				blondeBMP[i]=null;
			}
		}
		if(brownBMP!=null)
		{
			for(i=0;i<brownBMP.length;i++)
			{
				if(brownBMP[i]!=null)
					brownBMP[i].recycle();
				brownBMP[i]=null;
			}
		}
		
		super.onDestroy();
		System.gc();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
	@Override
	public void onBackPressed()
	{
		// In edit mode, back only leaves edit mode through brush; otherwise it returns to
		// CelebActivity with the photo.
		if(isEditingMode==true)
		{
			brush();
		}
		else
		{
	        Intent gotoCelebPhotos = new Intent(this, CelebActivity.class);
	        ActivityPasser.set("image", image);
	        startActivity(gotoCelebPhotos);
	        finish();
		}
	}
	public void showMainMenu(Context c)
	{
		// Asks for confirmation: yes exits to the main menu, and no only closes the dialog.
		if(c==null)
			c=this;
		AlertDialog.Builder builder=new AlertDialog.Builder(c);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.select_new_photo_question));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				exitActivityToMM();
			}
		});
		builder.setNegativeButton(getString(R.string.no), null);
		builder.show();	
	}
	public Bitmap createCompiledImage()
	{
        Bitmap out=null;
		try
		{
			
				// The output has image's dimensions. Face, hair and items are drawn in that order,
				// so later layers cover earlier ones; close buttons are hidden before the items
				// are drawn.
				out= Bitmap.createBitmap(
			    image.getWidth(), 
			    image.getHeight(), 
			    Bitmap.Config.ARGB_8888);
	        
			
			Canvas compiledCanvas=new Canvas(out);
			
			displayHolder.face.drawable.draw(compiledCanvas);
			
			displayHolder.hair.drawable.draw(compiledCanvas);
			
			displayHolder.itemDisplay.showCloseBtn=false;
			displayHolder.items.drawable.draw(compiledCanvas);//only draw the jewels and accessories
		}
		catch(OutOfMemoryError e)
		{
            Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            out=null;
		}
		return out;
	}

	public static boolean isInternetConnected(Context c)
	{
		boolean connected=false;
		ConnectivityManager cm=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports false with a toast when there is no manager, no active network, or the network
		// is not connected.
		if(cm==null || cm.getActiveNetworkInfo()==null || cm.getActiveNetworkInfo().isConnected()==false)
		{
			connected=false;
			Toast toast = Toast.makeText(c,
					"Feature requires an internet connection",
		                    Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
		else
		{
			connected=true;
		}
		return connected;
	}
	public static boolean isInternetConnectedNoToast(Context c)
	{
		ConnectivityManager cm=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm==null || cm.getActiveNetworkInfo()==null || cm.getActiveNetworkInfo().isConnected()==false)
			return false;
		else
			return true;
	}
	public void share()
	{
		// There are three gates: connectivity (which shows its own toast), mounted external
		// storage, and isSharing; the finally block resets isSharing on every path.
		if(isInternetConnected(this)==true)
		{
		
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	
	            Toast toast = Toast.makeText(getApplicationContext(), R.string.memoryinphone,
	                    Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
			} else if(isSharing==false) {
				isSharing=true;
                File pictsDir = null;
	    		try {
	                pictsDir = this.getExternalFilesDir(null);
	
	    			// createTempFile puts generated characters between the prefix and the suffix,
	    			// so each share writes a new file in the app's external files directory.
	    			File file = File.createTempFile("haircolor_attachment", ".png", pictsDir);
	    			FileOutputStream out = new FileOutputStream(file);
	    			
	    			Bitmap destCompiledImage=createCompiledImage();
	    			if(destCompiledImage!=null)
					{
						// PNG is lossless, so compress ignores the quality of 80.
						destCompiledImage.compress(Bitmap.CompressFormat.PNG, 80, out);
		    			
		    			out.close();
		    			Intent imageIntent=new Intent(android.content.Intent.ACTION_SEND);
		    			
		    			imageIntent.setType("image/png");
		    			imageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		    			    			
		    			// Lowercased before comparing, so one specific model string gets a
		    			// different share text.
		    			String model=DeviceInfo.getDeviceModel().toLowerCase();
		    			Log.d(TAG, "device model = ["+model+"]");
		    			String text;
		    			if(model.equals("kindle fire"))
		    			{
		    				text="Check out my new hairstyle with the Ultimate Hairstyles Kindle Fire app";
		    			}
		    			else
		    			{
		    				text="Check out my new hairstyle with the Ultimate Hairstyles Android app";
		    			}
		    			
		    			imageIntent.putExtra(Intent.EXTRA_TEXT, text);
		    			Intent intent = Intent.createChooser(imageIntent, getString(R.string.share));
		    			startActivity(intent);
		    			isSharing=false;
					}
	    		}
	            catch (IOException e)
	            {
	    			Log.d(TAG, e.getMessage());
	    		}
	    		catch(OutOfMemoryError e)
	    		{
		            Toast toast = Toast.makeText(getApplicationContext(), R.string.memory,
		                    Toast.LENGTH_SHORT);
		            toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.show();
	    		}
	    		finally
	    		{
	    			isSharing=false;
	    		}
	
	            }   
			}
	}
	public void miscBtns(View view)
	{
		// Each action is reachable through both its container id and its icon id; any of them also
		// stops the first-layout scroll.
		dontScrollAnymore=true;
		switch(view.getId())
		{
		case R.id.zoom:
			zoom();
			break;
		case R.id.zoomImg:
			zoom();
			break;
		case R.id.share:
			share();
			break;
		case R.id.shareImg:
			share();
			break;
		case R.id.brush:
			brush();
			break;
		case R.id.brushImg:
			brush();
			break;
		case R.id.background:
			changeBackground();
			break;
		case R.id.backgroundImg:
			changeBackground();
			break;
		}
	}
	public void pageTurn(View v)
	{
		Log.d(TAG, "pressed page turn");
		switch(v.getId())
		{
		case R.id.turnBackwards:
			turn(false);
			break;
		case R.id.turnForwards:
			turn(true);
			break;
		}

	}
	public void turn(boolean isForwards)
	{
		dontScrollAnymore=true;
		try
		{
			// Ignored while editing or recoloring, so the style cannot change under an active edit
			// or worker.
			if(isEditingMode==false && coloring==false)
			{
				loadingBar.setVisibility(View.VISIBLE);
				Log.d(TAG, "pageturn: isForwards = "+isForwards);
				if(isForwards)
				{
					linearLayoutActivity.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));

					// Wraps in both directions: with 5 styles, going forward from 4 lands on 0,
					// and going back from 0 lands on 4.
					index++;
					if(index==celebList.size())
						index=0;
				}
				else
				{
					linearLayoutActivity.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					index--;
					if(index==-1)
						index=celebList.size()-1;
				}
				isEditingMode=false;
				// A new style always starts uncolored.
				colorIndex=-1;
				getHair();
				// Toggling twice keeps the current mode but pushes the new style's uncolored
				// bitmap into displayHolder and copies the mode flag onto the new drawableDisplay.
				changeBackground();
				changeBackground();
				
				loadingBar.setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError e)//couldn't allocate image properly
		{
			outOfMemory(e);
		}
	}

}
