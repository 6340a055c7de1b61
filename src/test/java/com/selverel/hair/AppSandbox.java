package com.selverel.hair;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // A null active network is what the app reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Gives background work half a second, running what it posts to the UI thread. */
    static void settle() throws InterruptedException {
        // Ten rounds of 50 ms, idling the main looper after each so results posted between sleeps
        // run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Steps of a test, which may throw. */
    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and returns what other threads threw meanwhile, kept from the crash reporter. */
    static List<Throwable> crashesDuring(Steps steps) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        // A copy-on-write list because the handler runs on the crashing thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            // Restores the previous handler even when the steps throw, so later tests report
            // crashes as before.
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        }
        return crashes;
    }

    @After
    public void forgetCrashReporter() throws Exception {
        // This static field survives in the shared sandbox, so it is reset before the next test's
        // Application calls ACRA.init.
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(null, null);
    }
}
