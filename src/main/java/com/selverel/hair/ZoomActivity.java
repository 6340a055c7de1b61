/*
 * Shows a bitmap full screen with no title bar, in a MovementView set to zoom mode. The bitmap is
 * handed over through ActivityPasser under "compiledImage", and both Back and the zoom button
 * simply close the activity.
 */
package com.selverel.hair;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.selverel.utils.ActivityPasser;
import com.selverel.utils.Flurry;

public class ZoomActivity extends Flurry.Activity{
	
	MovementView movementViewZoom;
	ImageButton zoomInBtn;
	Bitmap compiledBitmap;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();

		// Android requires requestWindowFeature to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.zoomactivity);
		
		// get image
		compiledBitmap = (Bitmap) ActivityPasser.get("compiledImage");
		// With no bitmap the activity finishes and returns at once, so no view setup runs.
		if (compiledBitmap==null) {
			finish(); // bail cuz we don't have image
			return;
		}
		
		ActivityPasser.clear(); // clean up

		movementViewZoom = (MovementView) findViewById(R.id.movementViewZoom);
		movementViewZoom.isZoom = true;

		movementViewZoom.setBitmap(compiledBitmap, compiledBitmap.getWidth(), compiledBitmap.getHeight());
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	public void zoomin(View v){
		finish();
	}
	

}
