/*
 * Holds one hairstyle entry from the plist: three file names and three numbers, each -1 until
 * filled.
 */
package com.selverel.hair;

import android.app.Activity;

public class CelebData {
    public String file = null;
    public String fileFront = null;
    public String fileAlpha = null;
    float x = -1,y = -1,w=-1;
    public CelebData(Activity act){
    }
    
}
