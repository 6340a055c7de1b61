/*
 * Stand-in for GreenDroid's GDUtils, which is not served: the application's image cache.
 */
package greendroid.util;

import android.content.Context;

import greendroid.app.GDApplication;
import greendroid.image.ImageCache;

public class GDUtils {
    public static ImageCache getImageCache(Context context) {
        return ((GDApplication) context.getApplicationContext()).getImageCache();
    }
}
