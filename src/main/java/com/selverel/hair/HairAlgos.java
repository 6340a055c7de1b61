package com.selverel.hair;

import android.graphics.Bitmap;

//Native hair algorithms, loaded from the "hair" library
public class HairAlgos {

    /**
     * Loads the native library when the class is first used. The native methods below need it
     * loaded.
     */
    static
    {
        init();
    }

    static public void
    init()
    {
        // Static initializers run in textual order, so didInit's declaration initializer runs
        // after this block and sets it back to false.
        if( !didInit )
        {
            System.loadLibrary( "hair" );
            didInit = true;
        }
    }

    /**Changes the background using the given background image, modMask is the alpha mask to mod the background with
     * newBackground is the new background image,
     * You can pass in histograms to change the standard colors of the source (bmp) and background
     * */
    public static native void   changeBackground( Bitmap bmp, Bitmap modMask, Bitmap newBackground, int[] srcHistRed, int[] srcHistGreen, int[] srcHistBlue, int[] srcHistGray);
    
    /**changes the hair of the image.
	 * You can also pass in the histogram red, green, blue and gray-scale values
	 * to represent the hair colors in the source image.*/
    public static native void   changeHair( Bitmap bmp, Bitmap hairMask, int[] histR, int[] histG, int[]histB, int[] histGray);
    
	public native static void getHair(Bitmap in, Bitmap out);

	public native static void getHairBlurred(Bitmap in, Bitmap out);

	/**
	 * changes the hair color of the image
	 * @param inout the image to colorize
	 * @param hale the second image used for colorizing
	 */
	public native static void colorize(Bitmap inout, Bitmap hale);

	
	
    public static String TAG = "HairAlgos";
    static boolean didInit=false;

	public native static void xhair_recolor(Bitmap src, int[] rgbHairColor);
}//end HairAlgos
