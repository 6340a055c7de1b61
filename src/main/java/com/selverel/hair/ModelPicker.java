package com.selverel.hair;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.selverel.activities.MainMenu;
import com.selverel.utils.Flurry;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that lists built-in models and models saved on external storage. It returns the chosen
 * index, plus whether it is a private model, to the caller.
 */
public class ModelPicker extends Flurry.Activity implements View.OnClickListener {

	ImageButton model0, model1, model2, model3, model4;
	Button deleteBtn, cancelBtn;
	boolean isDelete = false, isDeleting = false, privateSelected = false;
	LinearLayout scroll, defaultModels, privateModels, loadingBar,
			privateModelLayout;
	int indexChosen;
	private static final String TAG = "ModelPicker";
	ArrayList<Bitmap> bitmaps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modelpicker);
		System.gc();

		// declare scrolling layouts
		scroll = (LinearLayout) findViewById(R.id.scroll);
		defaultModels = (LinearLayout) findViewById(R.id.defaultModels);
		privateModels = (LinearLayout) findViewById(R.id.privateModels);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		privateModelLayout = (LinearLayout) findViewById(R.id.privateModelLayout);

		// define ImageButtons

		model0 = (ImageButton) findViewById(R.id.model0);
		model1 = (ImageButton) findViewById(R.id.model1);
		model2 = (ImageButton) findViewById(R.id.model2);
		model3 = (ImageButton) findViewById(R.id.model3);
		model4 = (ImageButton) findViewById(R.id.model4);

		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// change image button size
		ViewGroup.LayoutParams imageparams = model0.getLayoutParams();
		// Built-in model buttons are a quarter of the screen width tall.
		imageparams.height = width / 4;
		model0.setLayoutParams(imageparams);
		imageparams = model1.getLayoutParams();
		imageparams.height = width / 4;
		model1.setLayoutParams(imageparams);
		imageparams = model2.getLayoutParams();
		imageparams.height = width / 4;
		model2.setLayoutParams(imageparams);
		imageparams = model3.getLayoutParams();
		imageparams.height = width / 4;
		model3.setLayoutParams(imageparams);
		imageparams = model4.getLayoutParams();
		imageparams.height = width / 4;
		model4.setLayoutParams(imageparams);
		bitmaps = new ArrayList<Bitmap>();

		// load private models
		loadPrivateModels(false);
		if (bitmaps.size() == 0) {
			deleteBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * dynamically loads private models
	 */
	public void loadPrivateModels(boolean isDelete) {

		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			privateModelLayout.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		} else {

			// obtain the directory with the private bitmaps
			File filesDir = getBaseContext().getExternalFilesDir(null);
			filesDir.mkdirs();
			// Saved models live in a "bitmaps" folder under the app's external files directory.
			File objDir = new File(filesDir.toString() + "/bitmaps");
			objDir.mkdirs();
			File[] files = objDir.listFiles();

			// listFiles returns null if the folder cannot be read.
			if (files != null && files.length != 0) {

				// add the correct amount of rows
				int rows = files.length / 4;
				if (files.length % 4 != 0)
					rows++;

				for (int row = 0; row < rows; row++) {
					LinearLayout newLL = new LinearLayout(this);
					newLL.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					newLL.setPadding(5, 5, 5, 5);

					for (int column = 0; column < 4; column++) {

						RelativeLayout temp = new RelativeLayout(this);
						// the same params object is shared by the slot, the
						// imagebutton and the close overlay
						LayoutParams imageparams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						temp.setLayoutParams(imageparams);
						ImageButton newBtn = new ImageButton(this);

						// change the imagebutton parameters
						imageparams.height = getWindowManager()
								.getDefaultDisplay().getWidth() / 4;
						imageparams.width = LayoutParams.FILL_PARENT;
						imageparams.weight = 1;
						// Because the params object is shared, any change to it affects the slot,
						// the button and the close overlay alike.
						newBtn.setLayoutParams(imageparams);
						newBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);

						newBtn.setBackgroundColor(Color.TRANSPARENT);
						newBtn.setPadding(convertDpToPixel(3, this),
								convertDpToPixel(3, this),
								convertDpToPixel(3, this),
								convertDpToPixel(3, this));

						// set the bitmap image
						int buttonNum = row * 4 + column;
						// The view id is the file index. onClick and deletePrivateModel both rely
						// on it, and it only holds while the file listing order stays the same.
						newBtn.setId(buttonNum);
						if (buttonNum < files.length) {
							// add the on click listener to the imagebutton
							newBtn.setOnClickListener(this);

							BitmapFactory.Options opts = new BitmapFactory.Options();
							// Files are decoded at half width and half height, which uses a
							// quarter of the pixel memory.
							opts.inSampleSize = 2;

							Bitmap privateBitmap = BitmapFactory
									.decodeFile(files[buttonNum].toString(),
											opts);
							// Each bitmap's position in bitmaps matches its file index only while
							// every decode succeeds; a failed decode adds null.
							bitmaps.add(privateBitmap);
							newBtn.setImageBitmap(privateBitmap);

						}

						temp.addView(newBtn);

						if (isDelete && buttonNum < files.length) {
							Bitmap closeBtn = BitmapFactory.decodeResource(
									getResources(), R.drawable.closedark);
							ImageView close = new ImageView(this);
							close.setBackgroundColor(Color.TRANSPARENT);
							close.setLayoutParams(imageparams);

							// create a new bitmap that will overlay on top of
							// the imagebutton
							Bitmap bmOverlay = Bitmap.createBitmap(100, 100,
									Bitmap.Config.ARGB_8888);

							Canvas canvas = new Canvas(bmOverlay);

							// draw the close button onto the overlay bitmap
							canvas.drawBitmap(closeBtn, 0, 0, null);
							close.setImageBitmap(bmOverlay);
							// add the imageview to the relativelayout
							temp.addView(close);
						}
						newLL.addView(temp);
					}
					// invalidate the linear layout
					newLL.invalidate();
					privateModels.addView(newLL);
				}

				privateModels.invalidate();

			}

			else {
				// if there are no private models, hide the private model layout
				privateModelLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * method to convert DP to pixels for consistency among resolutions
	 */
	public static int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// For example, 3dp on a 320dpi screen gives 3 * 2 = 6px, and the result is cut down to a
		// whole number.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * cancels picking a model, and takes user back to the MainMenu
	 */
	public void cancelModel(View v) {
		exitActivityToMM();
	}

	/**
	 * exits this activity and prompts MainMenu to be opened
	 */
	public void exitActivityToMM() {
		Intent cancelIntent = new Intent(this, MainMenu.class);
		cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(cancelIntent);
		finish();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// Every bitmap except the chosen one is recycled; the chosen index is kept.
		recycleBitmaps(indexChosen);
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		exitActivityToMM();
	}

	public void deletePrivateModel(View v) {

		if (bitmaps.size() != 0) {
			// Every bitmap is recycled, so none survive the reload.
			recycleBitmaps(-1);
			bitmaps.clear();
		}

		// obtain the directory with the private bitmaps
		File f = getBaseContext().getExternalFilesDir(null);
		File dir = new File(f.toString(), "bitmaps");

		final File list[] = dir.listFiles();
		int index = v.getId();
		// The index comes from the button id. It is only valid if the folder listing matches the
		// one used when the grid was built.
		list[index].delete();
		privateModels.removeAllViews();
		// The grid is rebuilt in delete mode, so the close overlays stay up for the next deletion.
		loadPrivateModels(true);
		isDeleting = false;
		if (bitmaps.size() == 0) {
			deleteBtn.setVisibility(View.GONE);
		}
	}

	public void deleteModel(View v) {

		Log.d(TAG, "numBitmaps = " + bitmaps.size());
		// This toggles delete mode by rebuilding the grid with or without close overlays. The
		// rebuild decodes the bitmaps again, so the old ones are recycled first.
		recycleBitmaps(-1);
		bitmaps.clear();
		if (isDelete) {
			privateModels.removeAllViews();
			loadPrivateModels(false);
			isDelete = false;
		} else {
			privateModels.removeAllViews();
			loadPrivateModels(true);
			isDelete = true;
		}
		privateModels.invalidate();

	}

	public void defaultModel(View v) {

		switch (v.getId()) {
		case R.id.model0:
			select(0, false);
			break;
		case R.id.model1:
			select(1, false);
			break;
		case R.id.model2:
			select(2, false);
			break;
		case R.id.model3:
			select(3, false);
			break;
		case R.id.model4:
			select(4, false);
			break;
		}
	}

	public void select(int number, boolean priv) {

		loadingBar.setVisibility(View.VISIBLE);

		// get which model got selected
		privateSelected = priv;
		indexChosen = number;

		// send message back to MM
		Intent modelPicked = new Intent();
		Bundle modelChosen = new Bundle();
		// The caller gets the index under "modelInt", and "privateSelected" tells it which list
		// the index refers to.
		modelChosen.putInt("modelInt", number);
		modelChosen.putBoolean("privateSelected", privateSelected);
		modelPicked.putExtras(modelChosen);
		setResult(RESULT_OK, modelPicked);
		System.gc();
		finish();
	}

	public void recycleBitmaps(int index) {
		// recycle all the previously held bitmaps except for the one passed in
		for (int i = 0; i < bitmaps.size(); i++) {
			if (i != index) {
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
				}
				bitmaps.set(i, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (!isDelete) {
			select(id, true);
		} else {
			// isDeleting guards against a second click until deletePrivateModel has reset it.
			if (isDelete && !isDeleting) {
				isDeleting = true;
				deletePrivateModel(v);
			}
		}
	}
}
