/*
 * Captures a photo through the system camera and turns the result into a downsampled, upright
 * bitmap. takePhoto must run first on the same instance, because it records the target file and
 * the capture time. onActivityResult later uses these to decode the file and look up its
 * orientation in MediaStore, falling back to EXIF. getBitmap with a request code chains decoding
 * and rotation, and doActivityResult hands the image and rotation to the next activity through
 * ActivityPasser. When memory runs out, rotate retries on a copy scaled down through a private
 * JPEG file.
 */
package com.selverel.libs;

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

import com.selverel.utils.ActivityPasser;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhoneCameraHelper {

	/**
	 * Request code passed to startActivityForResult; results with any other code are ignored.
	 */
	public static final int TAKE_PICTURE = 0x808080;
	private static final String TAG = "PhoneCameraHelper";
	/**
	 * Side-length threshold for decodeFile: downsampling stops once either side drops below it.
	 */
	public static int defaultMaxPicSize = 1200;

	/**
	 * to be called after onActivityResult to get the photo
	 * @return
	 */
	public Bitmap getBitmap() {
		// Hands over the decoded photo once; the field is cleared, so a second call returns null.
		Bitmap b = bitmap;
		bitmap = null;
		return b;
	}

	/**
	 * to be called after onActivityResult to get the correct orientation of the photo
	 * @return
	 */
	public int getInverseRotation() {
		return rotateDegrees;
	}

	private Uri imageUri = null;

	Bitmap bitmap = null;
	public int rotateDegrees;

	private long captureTime;

	public void setCaptureTime() {
		// Millisecond timestamp that orientationHack uses to find MediaStore rows added from this
		// moment on.
		captureTime = System.currentTimeMillis();
	}


	/**
	 * @param activity
	 */
	public void takePhoto(Activity activity) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		FilePaths.setContext(activity);
		File photo = FilePaths.getFile("cam.jpg");

		// The camera app writes the full picture to this file, and imageUri keeps it for
		// onActivityResult.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		imageUri = Uri.fromFile(photo);
		try {
			activity.startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
			Toast.makeText(activity, "Camera not supported", Toast.LENGTH_SHORT).show();
		}
		// Recorded after the launch attempt, even when launching fails.
		setCaptureTime();
	}


	/**
	 * Accepts both EXIF orientation codes and MediaStore orientations in degrees.
	 */
	int rotationDegrees(int code) {
		// Values outside the listed cases, such as mirrored EXIF codes or -1, yield 0; the EXIF
		// codes are small numbers that never collide with 90, 180 or 270.
		int degree = 0;
		switch (code) {
		case ExifInterface.ORIENTATION_NORMAL:
			degree = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		case 90:
			degree = 90;
			break;
		case 180:
			degree = 180;
			break;
		case 270:
			degree = 270;
			break;
		}
		return degree;
	}


	public int orientationHack(String imagePath, Activity act) {
		// Stays -1 when no matching row is found or no capture time was recorded.
		int orientation = -1;
		final File imageFile = new File(imagePath);
		final long size = imageFile.length();
		final ContentResolver cr = act.getContentResolver();
		// Lists images added since one second before the capture, newest first; a capture at 5,500
		// ms queries date_added of at least 4 seconds.
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.SIZE
		}, "date_added>=?", new String[] {
				String.valueOf((captureTime/1000) - 1)
		} ,
		"date_added desc");

		if (c != null && captureTime !=0 && c.getCount() !=0) {
			while (c.moveToNext()) {
				long sz = c.getLong(1);
				// The row is matched by file size in bytes, the only link between the file and its
				// MediaStore entry here.
				if (sz == size) {
					orientation = c.getInt(0);
					break;
				}
			}
		}
		if (c != null)
			c.close();


		return orientation;
	}

	public static Bitmap decodeFile(File f) {    
		return decodeFile(f,defaultMaxPicSize);
	}

	public static Bitmap decodeFile(File f, int SIZE) {
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();


			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Doubles the sample size while both sides stay at or above SIZE: 4000x3000 with SIZE
			// 1200 goes 1, 2, 4 and decodes at about 1000x750.
			while(o.outWidth / scale >= SIZE && o.outHeight / scale >=SIZE) { scale *=2; }

			//decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bmp;
		} catch (IOException e) {
			// Read failures surface as unchecked exceptions, which callers catch generically.
			throw new RuntimeException("File not found", e);
		}
	}


	public static Bitmap rotate( Bitmap theFace, Context con, int degrees)
	{
		Matrix m = new Matrix();
		m.postRotate(degrees);
		try
		{

			if (theFace != null) {
				Bitmap old = theFace;
				// The rotated copy replaces the input, which is recycled, so callers must not
				// reuse the bitmap they passed in.
				theFace = Bitmap.createBitmap( theFace   , 0, 0, theFace.getWidth(), theFace.getHeight(), m, true);
				old.recycle();
				old = null;
			}
			else {
				Toast.makeText(con, "Could not rotate picture", Toast.LENGTH_SHORT).show();
				theFace = null;
			}

		}
		catch ( OutOfMemoryError e )
		{
			try{
				if (theFace.isRecycled())
					Log.e(TAG, "theFace.isRecycled()!!");
				System.gc();
				// On out-of-memory, the picture is halved through scaleDown and the rotation tried
				// again; each retry can shrink it further.
				theFace = scaleDown( theFace, con, 2 );
				return rotate( theFace, con, degrees );
			} catch (IOException ioe) {
				Log.e(TAG, ioe.getMessage());
				return null;
			}


		}
		return theFace;
	}


	public static Bitmap scaleDown( Bitmap theFace, Context con, int theScale )
	throws IOException
	{
		String filename = "resizingTheFace";
		Log.d(TAG, "scaleDown = " + theScale);

		// Only the call with scale 2 writes the bitmap to the private file and recycles it; deeper
		// retries re-read that same file with larger sample sizes, 2, 4, 8 and so on.
		if ( theScale == 2 )
		{
			FileOutputStream fos = con.openFileOutput(filename, 0);
			theFace.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			theFace.recycle();
			theFace = null;
		}
		FileInputStream is =  con.openFileInput(filename);
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inSampleSize = theScale;
		try
		{
			theFace = BitmapFactory.decodeStream( is, null, bfo );
			is.close();
		}
		catch ( OutOfMemoryError e )
		{
			Log.d(TAG, "handled OutOfMemoryError: " + e.getMessage());

			is.close();

			System.gc();
			// The recursion with a doubled sample size ends once a decode fits in memory.
			theFace = scaleDown( theFace, con, theScale*2 );
		}
		return theFace;
	}
	public boolean onActivityResult(Activity context, int requestCode, int resultCode) {
		boolean cancelled = true;

		// The result is true only for this request code, RESULT_OK and a successful decode.
		if (requestCode != PhoneCameraHelper.TAKE_PICTURE)
			cancelled = true;
		else if (resultCode != Activity.RESULT_OK)
			cancelled = true;
		else
		{	
			cancelled = false;
			Uri selectedImage = imageUri;
			String imagePath = FilePaths.pathFromURI(selectedImage, context);
			File snapshot = new File(imagePath);

			Log.d(TAG, "filepath = " + imagePath);

			/* Notify the context about the change */
			ContentResolver cr = context.getContentResolver();
			cr.notifyChange(selectedImage, null);

			try
			{				
				bitmap = PhoneCameraHelper.decodeFile(snapshot);
				if ( bitmap == null )
					cancelled = true;
			}			
			catch (Exception e)
			{
				Toast.makeText(context, "Failed to load", Toast.LENGTH_SHORT).show();
				Log.e("Camera",e.toString());
				cancelled = true;
			}
			if ( cancelled )
				cancelled = true;
			else
			{
				ExifInterface exif = null;

				int orientation = -1;
				String orientationAttribute = null;


				try {
					exif = new ExifInterface(imagePath);

					// A positive MediaStore orientation wins; otherwise the EXIF tag is used, and
					// a read error leaves -1, which rotationDegrees turns into 0.
					orientation = orientationHack(imagePath, context);
					if (orientation <= 0)
						orientation =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// Read only for the log line below.
					orientationAttribute = exif.getAttribute("Orientation");
				} catch (IOException e) {
				}
				if (orientationAttribute == null)
					orientationAttribute = "(null)";

				// rotateDegrees changes only on a successful result, so after a failure it keeps
				// its earlier value.
				rotateDegrees = rotationDegrees(orientation);

				Log.d(TAG, "rotate orientation " + orientation + " = " + orientationAttribute);							   
				Log.d(TAG, "photo is rotated by " + rotateDegrees);
			}
		}
		return !cancelled;
	}

	public boolean doActivityResult(Activity context, int requestCode, int resultCode, Intent data, Intent nextActivity) {
		boolean cancelled = false;

		Bitmap bmp = getBitmap(context, requestCode, resultCode);
		if (bmp == null)
			cancelled = true;
		else
		{
			// The next activity receives the bitmap under "image" and the detected rotation under
			// "rotate"; when no bitmap was produced it is not started and false is returned.
			ActivityPasser.put("image", bmp);
			ActivityPasser.put("rotate", getInverseRotation());
			context.startActivity(nextActivity);
		}
		return !cancelled;
	}

	public Bitmap getBitmap(Activity context, int requestCode, int resultCode) {
		if ( !onActivityResult(context, requestCode, resultCode) )
			return null;
		
		Bitmap b = getBitmap();
		
		// Rotation happens only for a nonzero angle; rotate recycles the decoded bitmap and
		// returns the upright copy.
		if ( getInverseRotation() != 0 )
			b = PhoneCameraHelper.rotate(b, context, getInverseRotation());			
		
		return b;
	}
}
