/*
 * Stand-in for GreenDroid's AsyncImageView, which is not served: an ImageView that shows its
 * default bitmap until the image at its URL has been loaded off the UI thread.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import greendroid.image.ImageCache;
import greendroid.util.GDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {
    private static final String TAG = "AsyncImageView";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Bitmap mBitmap;
    private Bitmap mDefault;
    private String mUrl;
    private boolean mPaused;
    private boolean mLoading;

    public AsyncImageView(Context context) {
        super(context);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefault = bitmap;
        if (mBitmap == null) {
            setImageBitmap(bitmap);
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            load();
        }
    }

    public void setUrl(String url) {
        if (url != null && url.equals(mUrl)) {
            return;
        }
        mUrl = url;
        mBitmap = null;
        setImageBitmap(mDefault);
        load();
    }

    private void load() {
        if (mPaused || mLoading || mUrl == null || mBitmap != null) {
            return;
        }
        final String url = mUrl;
        final ImageCache cache = GDUtils.getImageCache(getContext());
        Bitmap cached = cache.get(url);
        if (cached != null) {
            show(url, cached);
            return;
        }
        mLoading = true;
        new Thread() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "could not load " + url, e);
                }
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    public void run() {
                        mLoading = false;
                        if (loaded != null) {
                            show(url, loaded);
                        }
                        if (!url.equals(mUrl)) {
                            load();
                        }
                    }
                });
            }
        }.start();
    }

    private void show(String url, Bitmap bitmap) {
        if (url.equals(mUrl)) {
            mBitmap = bitmap;
            setImageBitmap(bitmap);
        }
    }
}
