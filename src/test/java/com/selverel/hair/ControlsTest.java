/*
 * Robolectric tests of two custom views, each built on a bare activity: an icon selector fed by a
 * picker adapter, and a bitmap view holding an animated drawable. The adapter is observable, so
 * resizing it notifies the view, which the test expects to request a new layout and to measure
 * taller at the same width. The bitmap view test advances the main looper's clock to move the
 * animation on a frame, then checks that panning to a point invalidates the view.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.selverel.libs.IconSelectorView;
import com.selverel.libs.activities.ModelPickerActivity;
import com.selverel.widgets.BitmapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ControlsTest extends AppSandbox {
    /** Icons of 40 px squares, as many as count says. */
    static class Squares extends ModelPickerActivity.ModelPickerAdapter {
        /**
         * Number of icons reported to the view; the test sets it directly before the adapter is
         * attached, and uses resize afterwards so that observers are told.
         */
        int count;

        public int getCount() { return count; }
        public Drawable getDrawable(int index) { return new BitmapDrawable(null, PhotoSourcesTest.photo(40, 40, Color.RED)); }
        public Bitmap getBitmapUnscaled(int index) { return null; }
        public void deleteModel(int index) { }

        /**
         * The change flag is raised before observers are notified, the order Observable needs for
         * notifyObservers to reach them.
         */
        void resize(int newCount) {
            count = newCount;
            setChanged();
            notifyObservers();
        }
    }

    @Test
    public void iconSelectorMeasuresWithoutIconsKeepsItsAdapterAndRelaysOutOnChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IconSelectorView view = new IconSelectorView(activity);
        // With no adapter set, an unconstrained measure is expected to give a height of zero.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, view.getMeasuredHeight());

        Squares squares = new Squares();
        squares.count = 2;
        view.setAdapter(squares);
        assertSame(squares, view.getAdapter());
        // A fixed 200 px width limits how many 40 px icons fit in a row, and the unconstrained
        // height lets rows add height.
        int exactly200 = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        view.measure(exactly200, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laying out clears the pending layout request, so the later isLayoutRequested check can
        // only pass if the resize asked for a new layout.
        view.layout(0, 0, 200, view.getMeasuredHeight());
        int oneRow = view.getMeasuredHeight();
        // Ten 40 px icons span 400 px, more than the 200 px width, so the next measure should come
        // out taller than the two-icon one.
        squares.resize(10);
        assertTrue(view.isLayoutRequested());
        view.measure(exactly200, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredHeight() > oneRow);
    }

    @Test
    public void bitmapViewRunsAnimationsAndRedrawsWhenPannedToAPoint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitmapView view = new BitmapView(activity);
        activity.setContentView(view);
        // Lets attaching and the first layout finish before the drawable is set.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new BitmapDrawable(null, PhotoSourcesTest.photo(40, 40, Color.RED)), 100);
        frames.addFrame(new BitmapDrawable(null, PhotoSourcesTest.photo(40, 40, Color.BLUE)), 100);
        view.setDrawable(frames);
        // Each frame lasts 100 ms, so advancing the looper clock by 150 ms passes the end of the
        // first frame and the current frame must change.
        frames.start();
        Drawable first = frames.getCurrent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNotSame(first, frames.getCurrent());

        // Runs pending work first, then clears the flag, so only the pan below can set it again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).clearWasInvalidated();
        // A point far outside the picture, which the view is expected to pan toward and redraw.
        view.ensurePointInView(-1000, -1000);
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
