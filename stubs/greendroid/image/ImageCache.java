/*
 * Stand-in for GreenDroid's ImageCache, which is not served: bitmaps kept by URL until flush().
 */
package greendroid.image;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public synchronized void flush() {
        cache.clear();
    }
}
