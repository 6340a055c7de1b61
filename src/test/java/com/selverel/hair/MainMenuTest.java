/*
 * Tests of the app's entry screens. The splash screen loads its bitmap, opens the main menu after
 * its delay and starts an analytics session. The menu's feedback button opens a mail chooser when
 * online, but only shows a toast when offline.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.selverel.activities.MainMenu;
import com.selverel.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppSandbox {
    @Test
    public void splashOpensMainMenuWithItsButtons() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(splash.bmp);
        // The wait is real time; idling then runs what the splash posted meanwhile, which is
        // expected to start the main menu.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        assertEquals("Use a model photo", ((Button) menu.findViewById(R.id.modelBut)).getText().toString());
        assertEquals("Send feedback", ((Button) menu.findViewById(R.id.feedbackBut)).getText().toString());
        // The first log under this tag should record a session started by the splash screen.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("session start: SplashScreenActivity"));
    }

    @Test
    public void feedbackOpensMailChooserOnlineAndToastsOffline() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.feedbackBut).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail itself is carried inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback for Hairstyle Try-On 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("1) Your feedback or suggestions:"));

        // Offline, no activity starts and only the toast explains why.
        goOffline(menu);
        menu.findViewById(R.id.feedbackBut).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("This needs an internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
