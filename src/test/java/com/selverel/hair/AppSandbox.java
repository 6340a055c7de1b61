package com.selverel.hair;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric keeps one sandbox, and so ACRA's static state, across
 * tests, while the app makes a new Application, which calls ACRA.init, for each test. The app
 * draws its pictures with Canvas, which needs the native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppSandbox {
    /** Takes away the device's active network, as the app sees it. */
    static void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void forgetCrashReporter() throws Exception {
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(null, null);
    }
}
