package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.selverel.math.MFRect;

public class FaceDetectorUtils {
    
    /** android face detection is finnicky and requires bitmaps of a certain format,
     * so we define a converter here
     */
    public static Bitmap getSuitableBitmap(Bitmap bmp) {
        Bitmap bmp565;
        
        //the face detector can't do odd-width bitmaps, so drop the last column
        if( (bmp.getWidth()&1) == 1 ) {
            int newWidth = bmp.getWidth()-1;
            bmp565 = 
                Bitmap.createBitmap( newWidth, bmp.getHeight(),
                                     Bitmap.Config.RGB_565 );
            Canvas cvs = new Canvas( bmp565 );
            cvs.drawBitmap( bmp, 
                            0.0f, 0.0f,
                            null );
        }
        else { //even width: just copy as RGB_565
            // The copy is mutable and separate, so faceDetect can recycle it without touching the
            // caller's bitmap.
            bmp565 = bmp.
                copy( Bitmap.Config.RGB_565, 
                      true );
        }        
        return bmp565;
    }

    /** simple wrapper for android's face detector.
     * returns null if no face is found.
     */
    public static FaceDetector.Face[] faceDetect(Bitmap bmp, int nFaces) {
        Bitmap bmp565 = getSuitableBitmap(bmp);
        
        final FaceDetector fd = 
            new FaceDetector(bmp565.getWidth(),
                             bmp565.getHeight(),
                             nFaces);
        
        // The array is sized for nFaces; findFaces fills only the first faceCount slots.
        FaceDetector.Face faces[] = new FaceDetector.Face[nFaces];
        
        int faceCount = fd.findFaces(bmp565, faces);
        
        // The converted copy is freed right away; the Face objects do not need the bitmap
        // afterwards.
        bmp565.recycle();
        
        // An empty result becomes null rather than an empty array, and a partial result is trimmed
        // so it holds no null entries.
        if( faceCount == 0 ) faces = null;
        else
        if( nFaces != faceCount ) {
            FaceDetector.Face tmp[] = new FaceDetector.Face[faceCount];
            for( int k=0; k < faceCount; ++k) tmp[k] = faces[k];
            faces = tmp;
        }
        return faces;
    }

    /** face detect, return the first detected face */
    public static FaceDetector.Face faceDetect(Bitmap bmp) {
        FaceDetector.Face faces[] = faceDetect( bmp, 1 );
        return faces != null ? faces[0] : null;
    }

    /** return an estimate of where the face in the bitmap is,
     * based on Android's face detector 
     */
    public static MFRect findFaceBox(Bitmap bmp) {
        //start by finding the face
        FaceDetector.Face face = faceDetect(bmp);

        if ( face == null ) return null;

        //construct a box around the face
        MFRect facebox = new MFRect();
        
        PointF point = new PointF();
        face.getMidPoint( point );
        float eyeDist = face.eyesDistance();
        
        // For example eyeDist 100 gives a box 160 wide and about 213 tall, with its top 70 above
        // the eye midpoint.
        float left=1.6f, top=0.7f;  //padding relative to inter-eye distance
        
        float wid = left*eyeDist;
        facebox.x = point.x-wid/2;
        facebox.y = point.y-top*eyeDist;
        facebox.width = wid;
        // Integer literals in float math give a 3:4 width to height ratio.
        facebox.height = facebox.width * 4 / 3;
        
        return facebox;
    }
    
    // draw a rectangle over the bitmap to visually check the face box.
    public static void drawBox(Bitmap bmp, MFRect fbox) {
        // Draws directly into the bitmap, so it must be mutable.
        Canvas canvas = new Canvas(bmp);
        Paint rectPaint = new Paint();
        rectPaint.setStyle( Paint.Style.STROKE );
        rectPaint.setStrokeWidth( 2.0f );
        rectPaint.setColor( 0x7700FF00 ); // transparent green
        
        canvas.drawRect(fbox.x, fbox.y, fbox.right(), fbox.bottom(), rectPaint);
    }
}
