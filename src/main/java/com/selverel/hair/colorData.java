/*
 * Holds one image's colour data in public fields, with a getter for each: histogram and thumbnail
 * strings, a colour type, the mean target values for blue, green and red, and a pixel count.
 */
package com.selverel.hair;

import android.app.Activity;
import android.util.Log;

public class colorData {
	public String TAG = "colorData";
	
	/**
	 * The constructor never uses ctx. It sets every string field to null and every int field to
	 * -1, so a -1 shows a value has not been filled in yet.
	 */
	public colorData(Activity ctx) {
		Log.d(TAG, "histhandler colordata created");
		bhistogram = null;
		colorhistogram = null;
		ghistogram = null;
		rhistogram = null;
		thumb = null;
		colortype = -1;
		meantargetB = -1;
		meantargetG = -1;
		meantargetR = -1;
		totalpixels = -1;
	}

	public String bhistogram;
	public String colorhistogram;
	public String ghistogram;
	public String rhistogram;
	public String thumb;
	public int colortype;
	public int meantargetB;
	public int meantargetG;
	public int meantargetR;
	public int totalpixels;

	public String getBhistogram() {
		return bhistogram;
	}

	public String getGhistogram() {
		return ghistogram;
	}

	public String getColorhistogram() {
		return colorhistogram;
	}

	public String getRhistogram() {
		return rhistogram;
	}

	public String getThumb() {
		return thumb;
	}

	public int getColortype() {
		return colortype;
	}

	public int getMeantargetB() {
		return meantargetB;
	}

	public int getMeantargetG() {
		return meantargetG;
	}

	public int getMeantargetR() {
		return meantargetR;
	}

	public int getTotalpixels() {
		return totalpixels;
	}

}
