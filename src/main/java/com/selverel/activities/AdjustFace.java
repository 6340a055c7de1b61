/*
 * Shows a bitmap handed over through ActivityPasser under "image" in a CompareView, lets the user
 * rotate it, then crops it to a fixed-ratio face box and passes the crop on to CelebActivity under
 * the same key. The crop box is drawn in screen coordinates and mapped into bitmap coordinates by
 * inverting the view's matrix. When external storage is mounted, the user is first asked whether
 * to also save the crop as a PNG. Back returns to MainMenu.
 */
package com.selverel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selverel.CompareView;
import com.selverel.hair.CelebActivity;
import com.selverel.hair.R;
import com.selverel.math.MFPoint;
import com.selverel.math.MFRect2;
import com.selverel.math.MFSize;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.Flurry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AdjustFace extends Flurry.Activity {

	/**
	 * Set on the first align tap so the crop, save prompt and hand-off run once; later taps do
	 * nothing.
	 */
	private boolean alignedFace = false;
	private CompareView compV;

	/**
	 * Static, so the last crop rectangle, in bitmap coordinates, stays readable from other classes
	 * after this activity finishes.
	 */
	public static MFRect2 facebox = null;

	public Bitmap bmp;
	private static final String TAG = "AdjustFace";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if(!SplashScreenActivity.isHoneycomb) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);    // this must happen first
		}
		setContentView(R.layout.adjust_face);

		compV = (CompareView) findViewById(R.id.cvaf);
		getIntent();
		// Read before ActivityPasser.clear() below, which empties the store.
		bmp = (Bitmap) ActivityPasser.get("image");
		if (bmp == null) {
			finish();
		}

		compV.setBitmap(bmp);
		ActivityPasser.clear();

		compV.context = this;

		ActivityPasser.getInt("fromalbum", 0);
		Log.d(TAG, "AdjustFace1 onCreate bmp = " + bmp);

	}

	/**
	 * The caller's rect is changed in place. Only right and bottom are capped, at the bitmap size,
	 * and top and left are raised to 0. For example, on a 600-wide bitmap, left -20 and right 650
	 * become 0 and 600, giving a 600-wide result. The source bitmap is left as is.
	 */
	public Bitmap crop(Bitmap bits, Rect rect) {
		// Edges are clamped to the bitmap so the source rect stays inside it. Right and bottom are
		// exclusive, so they are limited to the size.
		if (rect.bottom >= bits.getHeight()) {
			rect.bottom = bits.getHeight();
		}
		if (rect.top < 0) {
			rect.top = 0;
		}
		if (rect.left < 0) {
			rect.left = 0;
		}

		if (rect.right >= bits.getWidth()) {
			rect.right = bits.getWidth();
		}

		Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Rect dst = new Rect();
		dst.set(0, 0, result.getWidth(), result.getHeight());

		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);

		canvas.drawBitmap(bits, rect, dst, paint);
		return result;
	}

	public Bitmap crop(Bitmap bits, MFRect2 rect) {
		return crop(bits, rect.toRect());
	}

	/**
	 * Cleared before setting so the store holds only the cropped image for CelebActivity.
	 */
	public void goToNextActivity() {
		Intent i = new Intent(this, CelebActivity.class);
		ActivityPasser.clear();
		ActivityPasser.set("image", bmp);
		startActivity(i);
		finish();
	}

	/**
	 * Both answers continue to CelebActivity; "yes" saves the crop first.
	 */
	public void saveModelAlert(Context c) {
		if(c == null) c = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(getString(R.string.saveprivatemodel));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				savePrivateModel();
				goToNextActivity();
			}
		});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				goToNextActivity();
			}
		});
		builder.show();
	}

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes to a "bitmaps" folder under the app's external files directory. The random UUID name
	 * keeps saves from overwriting each other. Failures only show a toast, so the caller still
	 * moves on.
	 */
	public void savePrivateModel() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			File directory = getBaseContext().getExternalFilesDir(null);
			File objDirectory = new File(directory.toString(), "bitmaps");
			objDirectory.mkdir(); // create folder to store objects if not
			// already done

			String randomFileName = UUID.randomUUID().toString();
			File modelSave = new File(objDirectory, randomFileName + ".png");

			System.gc(); // call garbage collector
			modelSave.createNewFile();// Create the file
			FileOutputStream imageSave = new FileOutputStream(modelSave);
			try {
				imageSave.write(bytes.toByteArray());
			} finally {
				imageSave.close();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			Toast myToast = Toast.makeText(getApplicationContext(),
					"Error code 1239. Please try again", Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.TOP, 0, 100);
			myToast.show();
		} catch (java.lang.NullPointerException ex) {
			Toast myToast = Toast.makeText(getApplicationContext(),
					"Error code 1244. Please try again", Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.TOP, 0, 100);
			myToast.show();
		} catch (OutOfMemoryError ofme) {
			Toast myToast = Toast
					.makeText(
							getApplicationContext(),
							"2131034263, private model not able to be saved",
							Toast.LENGTH_SHORT);
			myToast.setGravity(Gravity.TOP, 0, 100);
			myToast.show();
		}

	}

	public void alignFaceBtn(View v) {
		if (!alignedFace) {
			alignedFace = true;
			Log.d(TAG, "done aligning");

			// face box on screen: a centred rectangle with fixed aspect ratio
			int facebox_top, facebox_left, facebox_bottom, facebox_right;
			// Worked example: dispW 1100 gives left 100, right 1000, width 900 and height
			// (int)(900*1.452173913) = 1306. With dispH 1600, top is 800-653 = 147 and bottom is
			// 1453.
			facebox_left = compV.dispW / 11;
			facebox_right = compV.dispW - compV.dispW / 11;
			int facebox_height = (int) ((facebox_right - facebox_left) * 1.452173913);
			facebox_top = compV.dispH / 2 - facebox_height / 2;
			facebox_bottom = compV.dispH / 2 + facebox_height / 2;

			RectF rect = new RectF(facebox_left, facebox_top, facebox_right, facebox_bottom);

			Matrix newMatrix = new Matrix();
			// Inverting the display matrix maps the screen box back to bitmap pixels. mapRect
			// gives the bounding box, which also covers a rotated or scaled display.
			Log.d(TAG, "inverse success: " + compV.matrix.invert(newMatrix));
			newMatrix.mapRect(rect);

			facebox = new MFRect2(new MFPoint((int) rect.left, (int) rect.top), new MFSize(
					(int) rect.width(), (int) rect.height()));

			// After this, bmp refers to the cropped bitmap, so the saving and hand-off code sees
			// only the crop.
			bmp = crop(bmp, facebox);

			if (isSdPresent()) {
				saveModelAlert(this);
			} else {
				goToNextActivity();
			}
		}
	}

	public void rotateFaceBtn(View v) {
		compV.rotateFace();

		// After the view rotates, bmp is recycled and then points at the view's current bitmap, so
		// a later crop uses the rotated image.
		bmp.recycle();
		bmp = compV.bmp;
		compV.invalidate();

		System.gc();
		System.gc();

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void exitActivityToMM() {
		Intent i = new Intent(this, MainMenu.class);
		// CLEAR_TOP brings an existing MainMenu forward and finishes the activities above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		exitActivityToMM();
	}

}
