/*
 * Stand-in for GreenDroid's GDApplication, which is not served: the Application base class that
 * owns the image cache.
 */
package greendroid.app;

import android.app.Application;

import greendroid.image.ImageCache;

public class GDApplication extends Application {
    private ImageCache imageCache;

    public ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }
}
