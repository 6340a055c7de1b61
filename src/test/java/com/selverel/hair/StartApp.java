/*
 * Each pass of the loop builds one activity from the current intent and saves its drawn window. It
 * then waits for that activity to start another, and the intent it starts feeds the next pass. The
 * first intent is the package's launch intent, so nothing runs when the package has none. The walk
 * stops once an activity starts nothing within about five seconds.
 */
package com.selverel.hair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric: opens the manifest's launcher activity,
 * follows each activity it starts, prints each screen's name and writes its picture to
 * target/screens/NAME.png. Not a test: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        while (intent != null) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("screen: " + cls.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // The size comes from the layout that setup() ran, and createBitmap throws if either
            // side is zero.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            FileOutputStream out = new FileOutputStream(new File(dir, cls.getSimpleName() + ".png"));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            intent = null;
            // This waits up to 50 rounds of 100 ms. idle() runs whatever is queued on the main
            // looper, so a start posted there can take place. Only the first started intent is
            // taken.
            for (int waited = 0; intent == null && waited < 5000; waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
