/*
 * Drives the celebrity picker and the try-on screen under Robolectric, handing them data through
 * ActivityPasser's "image", "celebList", "index" and "compiledImage" keys as the screens
 * themselves do. Helpers build a one-colour 300×400 face and send taps straight to the picker.
 * They also dispatch one-finger drags and two-finger pinches to the display view, at points mapped
 * from picture coordinates by the items layer's matrix. Each test then checks started intents,
 * view text, layout weights, item and hair boxes, flattened pixels or the latest toast.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.selverel.activities.MainMenu;

import com.selverel.utils.ActivityPasser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TryOnTest extends AppSandbox {
    /**
     * The face is one skin tone with no features, so in a flattened picture any pixel other than
     * rgb(240,205,180) was painted over the photo. The share test's 300×400 check relies on this
     * size.
     */
    static Bitmap face() {
        Bitmap bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(240, 205, 180));
        return bmp;
    }

    /**
     * Down and up land at the same point 50 ms apart and go to the activity's onTouchEvent, not
     * through any view's dispatch.
     */
    static void tap(CelebActivity celebs, float x, float y) {
        long t = SystemClock.uptimeMillis();
        celebs.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        celebs.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The try-on screen as CelebActivity opens it for the tapped celebrity. */
    static UltimateHairActivity tryOn(float x, float y) {
        ActivityPasser.set("image", face());
        CelebActivity celebs = Robolectric.buildActivity(CelebActivity.class).setup().get();
        tap(celebs, x, y);
        // Only a tap that lands on a celebrity is expected to start the try-on, so callers pick
        // points over the scroller's images.
        Intent next = shadowOf(celebs).getNextStartedActivity();
        return Robolectric.buildActivity(UltimateHairActivity.class, next).setup().get();
    }

    @Test
    public void tappingACelebrityOpensTheTryOnWithThatIndex() {
        ActivityPasser.set("image", face());
        CelebActivity celebs = Robolectric.buildActivity(CelebActivity.class).setup().get();
        // There are fifty celebrities, and (10,10) hits the first. The index for (200,300) comes
        // from the scroller's own hit test before tapping, so the tap must hand on exactly that
        // index.
        assertEquals(50, celebs.celebList.size());
        assertEquals(0, celebs.celebScroller.pressedImage(10, 10));
        int expected = celebs.celebScroller.pressedImage(200, 300);
        tap(celebs, 200, 300);
        assertEquals(UltimateHairActivity.class.getName(), shadowOf(celebs).getNextStartedActivity().getComponent().getClassName());
        assertEquals(expected, ActivityPasser.getInt("index", -1));
        assertTrue(((List<?>) ActivityPasser.get("celebList")).size() == 50);
    }

    @Test
    public void tryOnShowsPhotoWithHairAndTheCelebrity() {
        UltimateHairActivity hair = tryOn(200, 350);
        CelebData celeb = hair.celebList.get(hair.index);
        // Drops the last four characters and each "hair" from the file name. For example,
        // "hair12.png" would give "12" and the label "Celebrity 12".
        String base = celeb.file.substring(0, celeb.file.length() - 4).replace("hair", "");
        assertEquals("Celebrity " + base, ((TextView) hair.findViewById(R.id.celebName)).getText().toString());
        Bitmap flat = hair.createCompiledImage();
        // Near the bottom edge of the 400-high face the skin stays untouched, while near the top
        // it must be covered.
        assertEquals(Color.rgb(240, 205, 180), flat.getPixel(150, 390));
        assertNotEquals(Color.rgb(240, 205, 180), flat.getPixel(150, 60));
        assertTrue(((ViewGroup) hair.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    /** The try-on screen opened straight on one celebrity of the app's list. */
    static UltimateHairActivity tryOnIndex(int index) {
        ActivityPasser.set("image", face());
        List<CelebData> list = Robolectric.buildActivity(CelebActivity.class).setup().get().celebList;
        ActivityPasser.set("image", face());
        // Stores the list and index where a picker tap would, so the try-on opens on that index
        // without hit-testing. The picker is built only to get its 50-entry list.
        ActivityPasser.set("celebList", list);
        ActivityPasser.putInt("index", index);
        return Robolectric.buildActivity(UltimateHairActivity.class).setup().get();
    }

    static void touch(View v, int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        // Goes through dispatchTouchEvent, so the view's own touch handling sees the event, with p
        // in the view's coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    /** Two fingers at p and q; the second has pointer id 2, as after a finger was lifted and put down again. */
    static void pinch(View v, int action, float[] p, float[] q) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // With ids 0 and 2, findPointerIndex(2) is 1, and no pointer has index 2.
        fingers[1].id = 2;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = p[0];
        at[0].y = p[1];
        at[1].x = q[0];
        at[1].y = q[1];
        long t = SystemClock.uptimeMillis();
        // Passes two pointers, meta and button state 0, and precision 1 on both axes; device, edge
        // flags, source and flags are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Where a point of the picture shows on the items layer. */
    static float[] onScreen(UltimateHairActivity hair, float x, float y) {
        float[] p = {x, y};
        // mapPoints writes the mapped point back into p: the picture point goes in and the view
        // position comes out.
        hair.displayHolder.items.matrix.mapPoints(p);
        return p;
    }

    @Test
    public void backFromCelebritiesAsksThenGoesToTheMainMenu() {
        ActivityPasser.set("image", face());
        CelebActivity celebs = Robolectric.buildActivity(CelebActivity.class).setup().get();
        celebs.onBackPressed();
        // BUTTON_POSITIVE answers the question that back raises, and only after that is MainMenu
        // expected to start.
        PhotoSourcesTest.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenu.class.getName(), shadowOf(celebs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsAreAddedMovedDeletedAndLimitedToTwenty() {
        UltimateHairActivity hair = tryOnIndex(0);
        ViewGroup row = (ViewGroup) hair.findViewById(R.id.accessoriesHorzScroll);
        row.getChildAt(0).performClick();
        ItemDisplay items = hair.displayHolder.itemDisplay;
        assertEquals(1, items.items.size());
        // Copied, so before keeps its value even if rectangle() hands out the item's own RectF.
        RectF before = new RectF(items.items.get(0).rectangle());
        float[] from = onScreen(hair, before.centerX(), before.centerY());
        // A 30 px drag to the right: left must grow and top must stay within 0.01.
        float[] to = {from[0] + 30, from[1]};
        touch(hair.displayHolder, MotionEvent.ACTION_DOWN, from);
        touch(hair.displayHolder, MotionEvent.ACTION_MOVE, to);
        touch(hair.displayHolder, MotionEvent.ACTION_UP, to);
        RectF after = items.items.get(0).rectangle();
        assertTrue(after.left > before.left);
        assertEquals(before.top, after.top, 0.01);

        touch(hair.displayHolder, MotionEvent.ACTION_DOWN, to);
        // Only a one-finger DOWN comes before these two-pointer MOVEs, with no pointer-down event.
        // The finger gap grows from about 42.4 (30√2) to 84.9 (60√2), twice as wide, so the item
        // must widen.
        pinch(hair.displayHolder, MotionEvent.ACTION_MOVE, to, new float[] {to[0] + 30, to[1] + 30});
        pinch(hair.displayHolder, MotionEvent.ACTION_MOVE, to, new float[] {to[0] + 60, to[1] + 60});
        touch(hair.displayHolder, MotionEvent.ACTION_UP, to);
        assertTrue(items.items.get(0).rectangle().width() > after.width());

        RectF close = items.items.get(0).getCloseRect();
        // The close box is in picture coordinates too, and tapping its centre on screen deletes
        // the only item.
        float[] x = onScreen(hair, close.centerX(), close.centerY());
        touch(hair.displayHolder, MotionEvent.ACTION_DOWN, x);
        touch(hair.displayHolder, MotionEvent.ACTION_UP, x);
        assertEquals(0, items.items.size());

        // 21 clicks cycle through the row's accessories: 20 items are kept and the 21st click only
        // toasts.
        for (int i = 0; i < 21; i++) {
            row.getChildAt(i % row.getChildCount()).performClick();
        }
        assertEquals(20, items.items.size());
        assertEquals("Maximum number of items reached. Please delete some to add more", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brushModeMovesTheHairAndBackLeavesIt() {
        UltimateHairActivity hair = tryOnIndex(0);
        // Brush mode adds 2 to the display's layout weight, and back must take it off again
        // instead of closing the screen.
        float weight = ((LinearLayout.LayoutParams) hair.displayHolder.getLayoutParams()).weight;
        hair.findViewById(R.id.brush).performClick();
        assertEquals("Finish", ((TextView) hair.findViewById(R.id.brushText)).getText().toString());
        assertEquals(weight + 2, ((LinearLayout.LayoutParams) hair.displayHolder.getLayoutParams()).weight, 0.01);
        RectF box = new RectF(hair.drawableDisplay.hairBox);
        // The hair box is mapped with the items layer's matrix as well, so the test takes both
        // layers to share one mapping.
        float[] from = onScreen(hair, box.centerX(), box.centerY());
        float[] to = {from[0], from[1] + 40};
        touch(hair.displayHolder, MotionEvent.ACTION_DOWN, from);
        touch(hair.displayHolder, MotionEvent.ACTION_MOVE, to);
        touch(hair.displayHolder, MotionEvent.ACTION_UP, to);
        assertTrue(hair.drawableDisplay.hairBox.top > box.top);

        box = new RectF(hair.drawableDisplay.hairBox);
        touch(hair.displayHolder, MotionEvent.ACTION_DOWN, to);
        // The finger gap grows from about 56.6 (40√2) to 113.1 (80√2), so the hair box must widen.
        pinch(hair.displayHolder, MotionEvent.ACTION_MOVE, to, new float[] {to[0] + 40, to[1] + 40});
        pinch(hair.displayHolder, MotionEvent.ACTION_MOVE, to, new float[] {to[0] + 80, to[1] + 80});
        touch(hair.displayHolder, MotionEvent.ACTION_UP, to);
        assertTrue(hair.drawableDisplay.hairBox.width() > box.width());

        hair.onBackPressed();
        assertFalse(hair.isFinishing());
        assertEquals("Adjust", ((TextView) hair.findViewById(R.id.brushText)).getText().toString());
        assertEquals(weight, ((LinearLayout.LayoutParams) hair.displayHolder.getLayoutParams()).weight, 0.01);
    }

    @Test
    public void backgroundTogglesTheHairVersion() {
        UltimateHairActivity hair = tryOnIndex(0);
        hair.findViewById(R.id.background).performClick();
        // Bitmap does not override equals, so these lines compare objects. The background click
        // shows celebBackground, and a click on backgroundImg goes back to celebHair.
        assertEquals(hair.celebBackground, hair.displayHolder.hair.drawable.bmp);
        hair.findViewById(R.id.backgroundImg).performClick();
        assertEquals(hair.celebHair, hair.displayHolder.hair.drawable.bmp);
    }

    @Test
    public void pageTurnWrapsBothWays() {
        // 49 is the last of 50, so forward wraps to 0 and backward returns to 49. Labels come from
        // file names, not index + 1, which is why index 49 reads "Celebrity 51".
        UltimateHairActivity hair = tryOnIndex(49);
        hair.findViewById(R.id.turnForwards).performClick();
        assertEquals(0, hair.index);
        assertEquals("Celebrity 1", ((TextView) hair.findViewById(R.id.celebName)).getText().toString());
        hair.findViewById(R.id.turnBackwards).performClick();
        assertEquals(49, hair.index);
        assertEquals("Celebrity 51", ((TextView) hair.findViewById(R.id.celebName)).getText().toString());
    }

    @Test
    public void zoomShowsTheFlattenedPictureAndATapClosesIt() {
        UltimateHairActivity hair = tryOnIndex(0);
        hair.findViewById(R.id.zoom).performClick();
        Intent next = shadowOf(hair).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), next.getComponent().getClassName());
        // The zoom click leaves the flattened picture under "compiledImage" for ZoomActivity.
        Bitmap flat = (Bitmap) ActivityPasser.get("compiledImage");
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, next).setup().get();
        // ZoomActivity shows the very same Bitmap object. Then the second child of the zoom view's
        // parent is clicked, which must finish the activity.
        assertEquals(flat, zoom.movementViewZoom.drawable.bmp);
        ((ViewGroup) zoom.movementViewZoom.getParent()).getChildAt(1).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void shareSendsTheFlattenedPngAndToastsOffline() {
        // Storage is marked mounted before sharing, and the PNG is later read back from the path
        // in EXTRA_STREAM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UltimateHairActivity hair = tryOnIndex(0);
        hair.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(hair).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent rides in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Bitmap png = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(300, png.getWidth());
        assertEquals(400, png.getHeight());

        // After goOffline, the share button's image starts nothing and the offline toast shows
        // instead.
        goOffline(hair);
        hair.findViewById(R.id.shareImg).performClick();
        assertNull(shadowOf(hair).getNextStartedActivity());
        assertEquals("Feature requires an internet connection", ShadowToast.getTextOfLatestToast());
    }
}
