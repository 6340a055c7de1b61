/*
 * Resolves file locations. It turns a content URI into a filesystem path by asking the media store
 * for its data column, and falls back to the URI's own path when that fails. It also builds File
 * objects inside the app's external files directory, using the context held by AppKeys.
 */
package com.selverel.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public final class FilePaths {
	private static final String TAG = "FilePaths";
	
	public static void setContext(Context cx) { 
		Log.e(TAG,"You should not use FilePaths.setContext()");
		// The given context is stored only when AppKeys holds none, so an existing context is
		// never replaced.
		if(AppKeys.getContext()==null)
			AppKeys.setContext(cx); 
	}
	
	/** the context held by AppKeys */
	public static Context getContext() { return AppKeys.getContext(); }
	    
    public static String pathFromURI(Uri uri, Activity act) {
    	String filemanagerstring = uri.getPath();
    	String selectedImagePath = getPath(uri, act);
    	if( selectedImagePath == null ) {
    		selectedImagePath = filemanagerstring;
    	}
    	return selectedImagePath;
    }
    
    private static String getPath(Uri uri, Activity act) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String path = null;
        
        // managedQuery ties the cursor to the activity's lifecycle; a null cursor leaves path
        // null.
        Cursor cursor = act.managedQuery(uri, projection, null, null, null);
        if( cursor != null ) {
        	int column_index = 
        		cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        	// An empty cursor leaves path null, so the raw URI path is used.
        	if( cursor.moveToFirst() )
        		path = cursor.getString(column_index);
        }
        return path;
    }
    
    public static File getFile(String fileName) {
        // Only a File handle is built; nothing is created on disk.
        File dir = getContext().getExternalFilesDir(null);
        File toSave = new File(dir, fileName);
        return toSave;
    }
}
