package com.selverel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhoneCameraHelper {

	public static final int TAKE_PICTURE = 0x808080;
	Bitmap bitmap = null;
	private Uri imageUri = null;
	private static final String TAG = "PhoneCameraHelper";
	private long captureTime;

	/**
	 * Takes the bitmap out of the class, and sets it to null
	 * @return Captured photo as a {@link Bitmap}
	 */
	public Bitmap getBitmap() {
		// Ownership passes to the caller, so a second call returns null until another photo is
		// decoded.
		Bitmap bmp = bitmap;
		bitmap = null;
		return bmp;
	}
	
	public int rotateDegrees;
	
	public int getInverseRotation(){
		return rotateDegrees;
	}
	
	
	public void setCaptureTime() {
		captureTime = System.currentTimeMillis();
	}

	public void takePhoto(Activity activity) {
		// camera stuff
		Intent in = new Intent("android.media.action.IMAGE_CAPTURE");

		File photo;

		// The camera writes into this fixed file, so each capture overwrites the previous one.
		photo = FilePaths.getFile("cam.jpg");
		in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		imageUri = Uri.fromFile(photo);

		activity.startActivityForResult(in, TAKE_PICTURE);
		// The time is stamped after the camera launches. orientationHack relies on it, with one
		// second of slack, to filter media store entries.
		setCaptureTime();
	}

	int rotationDegrees(int orientationExif) {
		// accepts both EXIF orientation codes and plain degree values
		int rotationDegrees;
		switch (orientationExif) {
		// Any value not listed, including -1 from a failed lookup, maps to 0 degrees.
		default:
		case ExifInterface.ORIENTATION_UNDEFINED:
			rotationDegrees = 0;
			break;
		case 90:
			rotationDegrees = 90;
			break;
		case 180:
			rotationDegrees = 180;
			break;
		case 270:
			rotationDegrees = 270;
			break;
		// The EXIF codes below are the pure rotations. Mirrored codes fall through to the default
		// and are not rotated.
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotationDegrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotationDegrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotationDegrees = 270;
			break;
		}
		return rotationDegrees;
	}

	// Looks up the orientation the media store recorded for the captured photo,
	// matching the entry by file size; returns -1 if none is found.
	public int orientationHack(String filePath, Activity act) {

		int rtn = -1;
		final long fileSize = new File(filePath).length();

		final ContentResolver content = act.getContentResolver();
		
		final Cursor cursor = content
				.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.ImageColumns.ORIENTATION,
						MediaStore.Images.ImageColumns.SIZE },
						MediaStore.Images.ImageColumns.DATE_ADDED + ">=?", new String[] { String
								.valueOf(captureTime / 1000 - 1) }, MediaStore.Images.ImageColumns.DATE_ADDED
								+ " desc");

		// With captureTime still 0, setCaptureTime has not run yet and the date filter would match
		// every image, so the result stays -1.
		if (cursor != null && captureTime != 0 && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				final long size = cursor.getLong(1);
				// Several recent entries can qualify, newest first. The first one whose stored
				// size equals the file's length is taken as the captured photo.
				if (size == fileSize) {
					rtn = cursor.getInt(0);
					break;
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return rtn;
	}

	/**
	 * shortcut for {@link PhoneCameraHelper#decodeFile(File, int)} with a
	 * default of 800.
	 * 
	 * @param file
	 * @return Bitmap of the {@link File}, if the decoding failed it returns a
	 *         Null {@link Bitmap}.
	 */
	public static Bitmap decodeFile(File file) {
		return decodeFile(file, 800);
	}

	/**
	 * Decodes a file into a {@link Bitmap}, downsampled by a power of two.
	 * 
	 * @param file
	 * @param IMAGE_MAX_SIZE the maximum suggested size of the image
	 * @return Bitmap of the File.
	 */
	public static Bitmap decodeFile(File file, final int IMAGE_MAX_SIZE) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// A bounds-only pass fills outWidth and outHeight without allocating pixels. It needs
			// a fresh stream because decoding consumes the first one.
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.

			int scale = 1;
			// Doubles the sample size while both sides are still at least IMAGE_MAX_SIZE, so the
			// loop stops once either side drops below it. A 3200x2400 photo with 800 stops at
			// scale 4, giving 800x600.
			while (o.outWidth / scale >= IMAGE_MAX_SIZE && o.outHeight / scale >= IMAGE_MAX_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(file);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bmp;
		} catch (IOException e) {
			throw new RuntimeException("File not found", e);
		}

	}

	public static Bitmap rotate(Bitmap theFace, Context context, final int DEGREES) {
		// rotation matrix
		Matrix matrix = new Matrix();
		matrix.postRotate(DEGREES);

		try {
			// rotating bitmap
			if (theFace != null) {
				Bitmap old = theFace;
				theFace = Bitmap.createBitmap(theFace, 0, 0, theFace.getWidth(), theFace
						.getHeight(), matrix, true);
				// The source is recycled only after createBitmap returns. If that throws
				// OutOfMemoryError, theFace is still the unrotated original.
				old.recycle();
			} else {
				Toast.makeText(context, "Could not rotate picture", Toast.LENGTH_SHORT).show();
				theFace = null;
			}

		} catch (OutOfMemoryError e) {
			try {
				if (theFace.isRecycled()) {
					Log.e(TAG, "theFace.isRecycled()!!");
				}
				System.gc();
				// On OutOfMemoryError the image is halved and the rotation is retried recursively,
				// which repeats until it fits.
				theFace = scaleDown(theFace, context, 2);
				theFace = rotate(theFace, context, DEGREES);

			} catch (IOException e1) {
				Log.e(TAG, e1.getMessage());
				theFace = null;
			}
		}
		return theFace;
	}

	public static Bitmap scaleDown(Bitmap theFace, Context context, final int factor)
			throws IOException {
		// resizing the cameraPicture
		Log.d(TAG, "scaleDown = " + factor);
		if (factor == 2) {

			// Saving the bitmap to a file compressed as a JPEG with a
			// quality of 90
			FileOutputStream resizingTheFace = context.openFileOutput("resizingTheFace", 0);
			theFace.compress(Bitmap.CompressFormat.JPEG, 90, resizingTheFace);
			resizingTheFace.close();
			theFace.recycle();

		} else {
			theFace = null;
		}

		Bitmap resizedTheFace;

		// opening the saved bitmap from internal app memory
		FileInputStream fis2 = context.openFileInput("resizingTheFace");
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o2.inSampleSize = factor;

		// decoding the file as a bitmap with the set options
		try {
			resizedTheFace = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();
		} catch (OutOfMemoryError e2) {
			// Out Of Memory
			Log.d(TAG, "handled OutOfMemoryError: " + e2.getMessage());
			fis2.close();
			System.gc();
			// send it back to try again
			resizedTheFace = scaleDown(theFace, context, factor * 2);
		}
		// keep rescaling until it fits in memory
		return resizedTheFace;
	}

	public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

		boolean bitmapReturned = false;
		switch (requestCode) {
		case TAKE_PICTURE:

			if (resultCode == android.app.Activity.RESULT_OK) {
				Uri selectedImage = imageUri;

				String filePath = FilePaths.pathFromURI(selectedImage, context);

				final File file = new File(filePath);
				Log.d(TAG, "filepath = " + filePath);
				{
					context.getContentResolver().notifyChange(selectedImage, null);

					context.getContentResolver();

					try {
						bitmap = decodeFile(file);
						if (bitmap != null) {
							bitmapReturned = true;
						}
					} catch (Exception e) {
						Toast.makeText(context, "Failed to load", Toast.LENGTH_SHORT).show();
						Log.e(TAG, e.toString());
					}

				}

				// work out the orientation of the captured photo

				if (bitmapReturned) {
					int exifOrientation = -1;
					String orientString = null;
					try {
						ExifInterface exif;
						exif = new ExifInterface(filePath);
						// The media store orientation is tried first. Only a result of zero or
						// less falls back to the EXIF tag, which defaults to ORIENTATION_NORMAL.
						exifOrientation = orientationHack(filePath, context);
						if (exifOrientation <= 0) {
							exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_NORMAL);
						}
						orientString = exif.getAttribute("Orientation");
					} catch (IOException e) {
						// orientation stays unknown
					}

					int rotationDegrees = rotationDegrees(exifOrientation);
					
					orientString = (orientString == null ? "(null)" : orientString);

					Log.d(TAG, "rotate orientation " + exifOrientation + " = " + orientString);

					rotateDegrees = rotationDegrees;

					Log.d(TAG, "photo is rotated by " + rotateDegrees);

				}
			}

			break;
		}
		return bitmapReturned;

	}

}
