/*
 * Tests of the ways a photo reaches the app: built-in and saved models from the model picker, the
 * camera, the album, and the AdjustFace screen, which rotates, crops and saves a face. Helpers
 * make solid-colour bitmaps and files, press menu buttons, and feed a screen's result back to the
 * menu as if the requested screen had returned it. Most paths are checked by the next activity
 * started and by the image left in ActivityPasser under image.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.CompareView;
import com.selverel.activities.AdjustFace;
import com.selverel.activities.MainMenu;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.FilePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoSourcesTest extends AppSandbox {
    /**
     * A solid single-colour bitmap, so any one pixel shows which image arrived.
     */
    static Bitmap photo(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    /**
     * Quality 95 matters only for JPEG; PNG ignores it.
     */
    static void write(Bitmap bmp, File f, Bitmap.CompressFormat format) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(format, 95, out);
        out.close();
    }

    /** Starts what the button asks for and hands the screen's answer back to the menu. */
    static void answer(MainMenu menu, int button, int resultCode, Intent result) {
        // Gives the menu the result for the very request its button started, which drives its
        // result handling.
        menu.findViewById(button).performClick();
        Intent request = shadowOf(menu).getNextStartedActivity();
        shadowOf(menu).receiveResult(request, resultCode, result);
    }

    /** Opens the model picker from the menu's model button, as the menu asks for it. */
    static ModelPicker picker(MainMenu menu) {
        menu.findViewById(R.id.modelBut).performClick();
        // Builds the picker from the intent the menu started, so resultOf can answer that same
        // request.
        return Robolectric.buildActivity(ModelPicker.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Hands the picker's answer back to the menu. */
    static void resultOf(ModelPicker picker, MainMenu menu) {
        // The picker's own intent is the request the menu started.
        shadowOf(menu).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Presses a button of the latest dialog, then runs what the press posted.
     */
    static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void builtInModelOpensCelebritiesWithThatPhoto() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ModelPicker picker = picker(menu);
        // Picking built-in model 2 finishes the picker; the centre pixel of the image passed on is
        // checked against a fixed colour.
        picker.findViewById(R.id.model2).performClick();
        assertTrue(picker.isFinishing());
        resultOf(picker, menu);
        assertEquals(CelebActivity.class.getName(), next(menu));
        Bitmap image = (Bitmap) ActivityPasser.get("image");
        assertEquals(Color.rgb(120, 200, 110), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void savedModelIsListedPickedAndDeleted() throws Exception {
        // Aligning and then confirming saves one bitmap into the bitmaps folder under external
        // files, which the picker then lists.
        AdjustFace adjust = adjust(photo(300, 400, Color.BLUE));
        adjust.alignFaceBtn(null);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        File[] saved = new File(adjust.getExternalFilesDir(null), "bitmaps").listFiles();
        assertEquals(1, saved.length);
        assertEquals(CelebActivity.class.getName(), next(adjust));

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ModelPicker picker = picker(menu);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.privateModelLayout).getVisibility());
        // The first saved model is found by view id 0.
        picker.findViewById(0).performClick();
        resultOf(picker, menu);
        assertEquals(CelebActivity.class.getName(), next(menu));
        Bitmap image = (Bitmap) ActivityPasser.get("image");
        assertEquals(adjust.bmp.getWidth(), image.getWidth());
        assertEquals(Color.BLUE, image.getPixel(1, 1));

        picker = picker(menu);
        // In delete mode, tapping a model removes its file; with none left, the private section
        // and the delete button are hidden.
        picker.findViewById(R.id.deleteBtn).performClick();
        picker.findViewById(0).performClick();
        assertFalse(saved[0].exists());
        assertEquals(View.GONE, picker.findViewById(R.id.privateModelLayout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.deleteBtn).getVisibility());

        // An empty file that cannot be decoded; the picker is still expected to list it as one
        // entry, and after three taps of delete, tapping that entry removes the file.
        File unreadable = new File(saved[0].getParentFile(), "unreadable.png");
        unreadable.createNewFile();
        picker = picker(menu);
        for (int i = 0; i < 3; i++) picker.findViewById(R.id.deleteBtn).performClick();
        assertEquals(1, picker.bitmaps.size());
        picker.findViewById(0).performClick();
        assertFalse(unreadable.exists());

        // A plain file now stands where the bitmaps folder was, and the picker must then hide the
        // private section.
        File folder = unreadable.getParentFile();
        folder.delete();
        folder.createNewFile();
        picker = picker(menu);
        assertEquals(View.GONE, picker.findViewById(R.id.privateModelLayout).getVisibility());
    }

    @Test
    public void cameraPhotoIsTurnedUprightForAdjusting() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The capture intent names an output file; the test writes a 200×100 JPEG there tagged
        // rotate 90 and expects a 100×200 image with rotate 90 passed on.
        menu.findViewById(R.id.cameraBut).performClick();
        Intent capture = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File cam = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(photo(200, 100, Color.RED), cam, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(cam.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(AdjustFace.class.getName(), next(menu));
        Bitmap image = (Bitmap) ActivityPasser.get("image");
        assertEquals(100, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(90, ActivityPasser.getInt("rotate", 0));
    }

    @Test
    public void albumPhotoIsRotatedAndAnUnreadableOneToasts() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The album flow in three cases: a file URI, a content URI whose provider has no row for
        // it, and a file that does not exist.
        File picked = new File(menu.getCacheDir(), "picked.png");
        write(photo(200, 100, Color.GREEN), picked, Bitmap.CompressFormat.PNG);
        answer(menu, R.id.albumBut, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(AdjustFace.class.getName(), next(menu));
        Bitmap image = (Bitmap) ActivityPasser.get("image");
        assertEquals(100, image.getWidth());
        assertEquals(200, image.getHeight());

        Robolectric.setupContentProvider(NoMedia.class, "media.none");
        // The content URI carries the file's path; pathFromURI is expected to return that path
        // when the provider has no row.
        Uri unindexed = Uri.parse("content://media.none" + picked.getPath());
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        answer(menu, R.id.albumBut, Activity.RESULT_OK, new Intent().setData(unindexed));
        assertEquals(AdjustFace.class.getName(), next(menu));
        assertEquals(picked.getPath(), FilePaths.pathFromURI(unindexed, menu));

        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        answer(menu, R.id.albumBut, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked + ".gone"))));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Sorry, the file could not be found", ShadowToast.getTextOfLatestToast());
    }

    /** A media store that knows no picture: each lookup answers with no rows. */
    public static class NoMedia extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * An empty cursor with the requested columns, so callers see no rows rather than a null.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** AdjustFace with the photo, on a device whose external storage is mounted. */
    static AdjustFace adjust(Bitmap bmp) {
        // Storage is marked mounted and the image is handed over before the activity is built, as
        // the menu would hand it over.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityPasser.set("image", bmp);
        return Robolectric.buildActivity(AdjustFace.class).setup().get();
    }

    @Test
    public void adjustFaceRotatesAndCropsToTheBox() {
        AdjustFace adjust = adjust(photo(300, 400, Color.BLUE));
        // Rotating turns 300×400 into 400×300, and aligning is expected to keep that size here.
        adjust.rotateFaceBtn(null);
        assertEquals(400, adjust.bmp.getWidth());
        assertEquals(300, adjust.bmp.getHeight());
        adjust.alignFaceBtn(null);
        assertEquals(400, adjust.bmp.getWidth());
        assertEquals(300, adjust.bmp.getHeight());
        // Declining to save still opens the celebrity screen with the adjusted bitmap.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(CelebActivity.class.getName(), next(adjust));
        assertEquals(adjust.bmp, ActivityPasser.get("image"));

        AdjustFace pan = adjust(photo(300, 400, Color.BLUE));
        View face = pan.findViewById(R.id.cvaf);
        float[] p = {100, 200}, q = {200, 300};
        // Pointer index 1 is packed into the action, so the down and up events refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        TryOnTest.touch(face, MotionEvent.ACTION_DOWN, p);
        // Two fingers go down and the second lifts, leaving one finger whose moves should pan the
        // picture.
        TryOnTest.pinch(face, MotionEvent.ACTION_POINTER_DOWN | second, p, q);
        TryOnTest.pinch(face, MotionEvent.ACTION_POINTER_UP | second, p, q);
        float[] before = new float[9], after = new float[9];
        ((CompareView) face).matrix.getValues(before);
        // Only the step from 110 to 130 is expected to pan: the translation grows by 20, not 30,
        // so the first move after a finger lifts only sets a new starting point.
        TryOnTest.touch(face, MotionEvent.ACTION_MOVE, new float[] {110, 200});
        TryOnTest.touch(face, MotionEvent.ACTION_MOVE, new float[] {130, 200});
        ((CompareView) face).matrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01);

        // With no image handed over, AdjustFace is expected to finish at once, and drawing its
        // view at 480×800 must still not throw.
        ActivityPasser.clear();
        AdjustFace empty = Robolectric.buildActivity(AdjustFace.class).setup().get();
        assertTrue(empty.isFinishing());
        View box = empty.findViewById(R.id.cvaf);
        box.layout(0, 0, 480, 800);
        box.draw(new Canvas(photo(480, 800, Color.WHITE)));
    }
}
