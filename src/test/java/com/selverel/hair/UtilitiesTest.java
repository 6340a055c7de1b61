/*
 * Checks two helpers from com.selverel.utils. BitmapUtils must decode a PNG at a sample size and
 * save to the Pictures folder, with a toast on both success and failure. DeviceInfo must turn the
 * free-memory reading into bytes.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UtilitiesTest extends AppSandbox {
    @Test
    public void bitmapUtilsDecodeBySampleSizeAndSaveToPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getCacheDir(), "face.png");
        PhotoSourcesTest.write(PhotoSourcesTest.photo(200, 100, Color.RED), png, Bitmap.CompressFormat.PNG);
        // Sample size 2 halves each side, so 200×100 becomes 100×50.
        Bitmap half = BitmapUtils.getMutableImageFromFile(png.getPath(), 2);
        assertEquals(100, half.getWidth());
        assertEquals(50, half.getHeight());

        BitmapUtils.saveToPictures(activity, half, "Look");
        settle();
        assertEquals("File saved as Look1 in Pictures folder.", ShadowToast.getTextOfLatestToast());

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Pictures is replaced by a plain file of the same name, so the next save has no folder to
        // write into.
        for (File f : pictures.listFiles()) f.delete();
        pictures.delete();
        pictures.createNewFile();
        BitmapUtils.saveToPictures(activity, half, "Look");
        settle();
        assertEquals("File could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void availableMemoryIsTheMeminfoFigureInBytes() {
        long kB = DeviceInfo.readMemFree();
        // kB is multiplied by 1000, not 1024, and the tolerance of kB*100 allows 10%.
        assertEquals(kB * 1000.0, DeviceInfo.availableMemory(Robolectric.buildActivity(Activity.class).get()), kB * 100.0);
    }
}
