/*
 * Tests of hair recolouring on the try-on screen. Colour buttons start work that runs while the
 * activity's coloring flag is set, and the shown bitmap switches between the celebrity hair, the
 * coloured hair and the coloured background. The last test calls HairAlgos.changeHair directly on
 * a two-pixel bitmap with single-peak histograms.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class HairColourTest extends AppSandbox {
    /**
     * Polls every 50 ms, running UI-thread work, until coloring clears or 10 s have passed; it
     * fails if colouring is still running.
     */
    static void waitForColouring(UltimateHairActivity hair) throws InterruptedException {
        for (int waited = 0; hair.coloring && waited < 10000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(hair.coloring);
    }

    @Test
    public void colourButtonRecoloursTheMarkedHairInBothModes() throws Exception {
        UltimateHairActivity hair = TryOnTest.tryOnIndex(0);
        ViewGroup buttons = (ViewGroup) hair.findViewById(R.id.colorHorzScroll);
        // Index 0 brings back the original hair; the tests use 1, 10, 20 and 25 as colours.
        assertEquals(28, buttons.getChildCount());
        // The first tap shows the loading bar; button 20 is tapped while that colouring may still
        // run, and the result checked is the one for button 20.
        buttons.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, hair.loadingBar.getVisibility());
        buttons.getChildAt(20).performClick();
        waitForColouring(hair);
        assertSame(hair.coloredHair, hair.displayHolder.hair.drawable.bmp);
        // Pixel (100, 30) lies in the marked hair and should end near red 200, while pixel (100,
        // 200) must stay unchanged.
        int before = hair.celebHair.getPixel(100, 30), after = hair.coloredHair.getPixel(100, 30);
        assertEquals(200, Color.red(after), 3);
        assertTrue(Color.red(after) > Color.red(before));
        assertEquals(hair.celebHair.getPixel(100, 200), hair.coloredHair.getPixel(100, 200));

        // Background mode swaps the shown bitmap at once, and a later colour keeps that mode.
        hair.findViewById(R.id.background).performClick();
        assertSame(hair.coloredBackground, hair.displayHolder.hair.drawable.bmp);
        buttons.getChildAt(10).performClick();
        waitForColouring(hair);
        assertSame(hair.coloredBackground, hair.displayHolder.hair.drawable.bmp);
        assertEquals(240, Color.red(hair.coloredBackground.getPixel(100, 30)), 6);

        // Destroying the activity while a colouring runs must not crash any thread.
        assertEquals("[]", crashesDuring(() -> {
            buttons.getChildAt(20).performClick();
            hair.onDestroy();
            settle();
        }).toString());
    }

    @Test
    public void originalButtonAndPageTurnBringBackTheUncolouredHair() throws Exception {
        UltimateHairActivity hair = TryOnTest.tryOnIndex(0);
        ViewGroup buttons = (ViewGroup) hair.findViewById(R.id.colorHorzScroll);
        buttons.getChildAt(25).performClick();
        waitForColouring(hair);
        buttons.getChildAt(0).performClick();
        assertSame(hair.celebHair, hair.displayHolder.hair.drawable.bmp);
        buttons.getChildAt(25).performClick();
        waitForColouring(hair);
        // Turning the page is expected to reset colorIndex to -1 and show the uncoloured hair.
        hair.findViewById(R.id.turnForwards).performClick();
        assertEquals(-1, hair.colorIndex);
        assertSame(hair.celebHair, hair.displayHolder.hair.drawable.bmp);
    }

    /**
     * A histogram with all 100 counts at one level.
     */
    static int[] peak(int level) {
        int[] hist = new int[256];
        hist[level] = 100;
        return hist;
    }

    @Test
    public void matchingMovesMarkedChannelsToTheTargetAndLeavesTheRest() {
        Bitmap bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.rgb(100, 60, 30));
        bmp.setPixel(1, 0, Color.rgb(100, 60, 30));
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.WHITE);
        mask.setPixel(1, 0, Color.BLACK);
        // Only the pixel under the white mask changes: red moves from 100 to 180 and blue from 30
        // to 90, the peaks given for them, while green, given an empty histogram, stays at 60.
        HairAlgos.changeHair(bmp, mask, peak(180), new int[256], peak(90), peak(120));
        assertEquals(Color.rgb(180, 60, 90), bmp.getPixel(0, 0));
        assertEquals(Color.rgb(100, 60, 30), bmp.getPixel(1, 0));
    }
}
