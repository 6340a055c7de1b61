/*
 * Makes small preview bitmaps from every file in the app's external "bitmaps" folder and serves
 * them to the model picker. populateImageIDs fills imageIDs, filePaths and fileNames in the same
 * directory order, so one position refers to the same model in all three lists. getBitmapUnscaled
 * reads the full-size file again for a position. deleteModel removes a model's bitmap and its text
 * file under "positions", rebuilds the lists and notifies observers. setContext must run first,
 * because populateImageIDs reads ctx.
 */
package com.selverel.hair;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selverel.libs.activities.ModelPickerActivity;

import java.io.File;
import java.util.ArrayList;

public class PrivateResourceAdaptor extends ModelPickerActivity.ModelPickerAdapter 
{
	private static final String TAG = "PrivateResourceAdaptor";  
	Context ctx; 
	public ArrayList<Bitmap> imageIDs = new ArrayList<Bitmap>();
    public ArrayList<File> filePaths = new ArrayList<File>();
    public String[] fileNames;
	Resources resources;
	float size;
	/**
	 * Stays null when the context given to setContext is not an Activity.
	 */
	Activity activity = null;
	
	/**
	 * Screen width is divided by this value to give the target thumbnail size; it is reset by
	 * density in populateImageIDs.
	 */
	float DESIREDSIZE = 4;
	
	@Override
	public void setContext(Context ctx) {
		super.setContext(ctx);
		this.ctx = ctx;
		if(ctx instanceof Activity)
			this.activity = (Activity)ctx;
		else
			this.activity = null;
	}
	
	public ModelPickerActivity.DrawableFactory factory;
    
	public PrivateResourceAdaptor() {
		super();
	}
	
	public void populateImageIDs(){
		try {
	
			DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(metrics);
	        Display display = wm.getDefaultDisplay();
	        int width = display.getWidth(); 
	        int height = display.getHeight();
	        // Densities not listed here keep the value left by the previous call, or 4 on the
	        // first call.
	        switch (metrics.densityDpi){
		        case(DisplayMetrics.DENSITY_LOW):
		        	DESIREDSIZE = 7;
		        	break;
		    	case(DisplayMetrics.DENSITY_MEDIUM):
		        	DESIREDSIZE = 5;
		        	break;
		    	case(DisplayMetrics.DENSITY_HIGH):
		        	DESIREDSIZE = 3;
		        	break;
		    	case(DisplayMetrics.DENSITY_XHIGH):
		        	DESIREDSIZE = 4;
		        	break;
	        }
	        
	        // Example: a 1080-pixel-wide extra-high-density screen gives a size of 1080 / 4 = 270.
	        size = width/DESIREDSIZE;
	
			imageIDs = new ArrayList<Bitmap>();
	    	
	    	filePaths = new ArrayList<File>();   	
	    	
	    	// getExternalFilesDir can return null when external storage is unavailable; the
	    	// NullPointerException is caught below and leaves all three lists empty.
	    	File directory = new File(this.getContext().getExternalFilesDir(null).toString());     
	    	File objDirectory = new File (directory.toString(), "bitmaps");
	    	objDirectory.mkdirs();
	    	
	    	fileNames = objDirectory.list();
	    			    	
	    	String directoryName = objDirectory.toString();	    	
	    	directoryName = directoryName+ "/";    	    	
	    	
	    	int length = objDirectory.listFiles().length;
	    	
	    	for (int i = 0; i < length; i++)
	    	{	    		
	    		BitmapFactory.Options bitmapModification = new BitmapFactory.Options();
	    		
	    		// These first two decodes read the full bitmap only to learn its dimensions; a
	    		// file that does not decode returns null and ends up in the same catch.
	    		float bitmapheight = (BitmapFactory.decodeFile(directoryName + fileNames[i]).getHeight());
	    		float bitmapWidth = (BitmapFactory.decodeFile(directoryName + fileNames[i]).getWidth());
	    		
	    		Log.d(TAG, "MODELDISPLAYS: bitmapheight = " + bitmapheight);
	    		Log.d(TAG, "MODELDISPLAYS: bitmapWidth = "  + bitmapWidth);
	    		
	    		// Example: a 2000x1500 bitmap with size 270 gives 2000 / 270 ≈ 7.4, which becomes
	    		// inSampleSize 7; the decoder rounds this down to 4, so the thumbnail is 500x375.
	    		float divFactor = (Math.max(bitmapheight, bitmapWidth))/size;
	    		
	    		Log.d(TAG, "MODELDISPLAYS: divFactor = " + divFactor);
	    		
	    		bitmapModification.inSampleSize = (int)divFactor;
	    		
	    		imageIDs.add((BitmapFactory.decodeFile(directoryName + fileNames[i],bitmapModification)));
	    		
	    		filePaths.add(new File(directoryName + fileNames[i]));
	    	}
		} 
		catch (NullPointerException e)
		{
			// On failure the lists are emptied rather than left half filled, which keeps getCount
			// at zero.
			imageIDs.clear();
	    	filePaths.clear();
		    fileNames = new String[0];
		}
		catch (OutOfMemoryError e)
		{
			imageIDs.clear();
	    	filePaths.clear();
		    fileNames = new String[0];
		}
	}

	

	@Override
	public int getCount() {
		if (imageIDs!= null)
			return imageIDs.size();
		else 
			return 0;
	}
	
	public Bitmap getBitmap(int position) {
		return imageIDs.get(position);
    }
	
	@Override
	public Bitmap getBitmapUnscaled (int position) {
		// Positions past fileNames return null instead of throwing.
		if (position < fileNames.length)
		{
			Bitmap picture = null;
	    	File directory = new File(this.getContext().getExternalFilesDir(null).toString());     
	    	File objDirectory = new File (directory.toString(), "bitmaps");
	    	objDirectory.mkdirs();
	    	
	    	String directoryName = objDirectory.toString();	    	
	    	directoryName = directoryName+ "/";    			    	
			picture = BitmapFactory.decodeFile(directoryName + fileNames[position]);
			return picture;
		}
		else 
			return null;
	}
	
	@Override
	public void deleteModel(int position)
	{
		Log.d(TAG, "deleting: position = " + position);
		String filename = fileNames[position];
		// Drops the last four characters, a dot and a three-letter extension, so "a.png" becomes
		// "a" and the matching "a.txt" is deleted.
		filename = filename.substring(0, filename.length() - 4);
				
		File directory = new File(this.getContext().getExternalFilesDir(null).toString());     
    	File objDirectory = new File (directory.toString(), "positions");
		File textFileToDelete = new File (objDirectory, filename + ".txt");
		
		textFileToDelete.delete();		
		
		File fileToDelete = filePaths.get(position);

		fileToDelete.delete();
		
		filePaths.remove(position);

		// Rescanning the folder rebuilds every list, so positions after the deleted one shift down
		// by one.
		populateImageIDs();
		
		setChanged();
	    notifyObservers();
	}
	
	public void setResources(Resources res) {
		this.resources = res;
	}
	
	@Override
	public Drawable getDrawable(int position)
	{
		Bitmap bmp = this.getBitmap(position);
		Drawable drawable;
        // Without a factory the thumbnail is wrapped directly and given fixed 50x50 bounds.
        if (factory != null) {
        	drawable = factory.createDrawable(bmp);
        } else {
            drawable = new BitmapDrawable(bmp);
            drawable.setBounds(0, 0, 50, 50);
            drawable.invalidateSelf();
        }
        return drawable;
	}
}
