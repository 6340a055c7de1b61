package com.selverel.hair;

import org.acra.ACRA;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric keeps one sandbox, and so ACRA's static state, across
 * tests, while the app makes a new Application, which calls ACRA.init, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSandbox {
    @After
    public void forgetCrashReporter() throws Exception {
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(null, null);
    }
}
