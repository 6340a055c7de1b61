/*
 * Tests of the Facebook features, which read the Graph from a temporary folder named by a system
 * property. In that folder, friends, albums and photos are JSON files, and posted photos are
 * expected to land under me/photos. Each test drives the main menu's Facebook button, the friend
 * list dialog, the photo picker grid or the post listener, and settles background work between
 * steps. The cases are picking a profile photo, logging out, a missing profile album, a rejected
 * token, an unreachable folder, posting, posting with no bitmap and posting offline.
 */
package com.selverel.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

import com.facebook.android.Facebook;
import com.selverel.activities.AdjustFace;
import com.selverel.activities.MainMenu;
import com.selverel.libs.facebook.FBPicker;
import com.selverel.libs.facebook.FacebookAuthPostListener;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.utils.ActivityPasser;

import greendroid.widget.AsyncImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

public class FacebookTest extends AppSandbox {
    /**
     * A fresh temporary folder for each test; files are written under it at Graph paths.
     */
    File graph;

    /** A Graph folder of its own: friends, albums and one profile photo with its thumbnail. */
    @Before
    public void makeGraph() throws Exception {
        // The helper's static Facebook is cleared, so an instance left by an earlier test is not
        // reused with another folder.
        graph = Files.createTempDirectory("graph").toFile();
        System.setProperty(Facebook.GRAPH_DIR_PROPERTY, graph.getPath());
        FacebookHelper.facebook = null;
        // The friends are stored as Zoe then Adam; the list test expects them sorted by name,
        // after the Logout and Me rows.
        write("me/friends.json", "{\"data\":[{\"name\":\"Zoe\",\"id\":\"7\"},{\"name\":\"Adam\",\"id\":\"8\"}]}");
        // Album 41 has type profile, so choosing Me leads to its photos; the missing-album test
        // rewrites this file without it.
        write("me/albums.json", "{\"data\":[{\"id\":\"40\",\"type\":\"normal\"},{\"id\":\"41\",\"type\":\"profile\"}]}");
        PhotoSourcesTest.write(PhotoSourcesTest.photo(60, 80, Color.MAGENTA), new File(graph, "full.png"), Bitmap.CompressFormat.PNG);
        PhotoSourcesTest.write(PhotoSourcesTest.photo(20, 20, Color.CYAN), new File(graph, "thumb.png"), Bitmap.CompressFormat.PNG);
        // Each photo entry holds file URIs, source for the full image and picture for the
        // thumbnail, so both are read from this folder.
        write("41/photos.json", "{\"data\":[{\"source\":\"" + new File(graph, "full.png").toURI()
                + "\",\"picture\":\"" + new File(graph, "thumb.png").toURI() + "\"}]}");
    }

    /**
     * Parent folders are made first, so nested paths such as me/friends.json can be written.
     */
    void write(String path, String text) throws Exception {
        File f = new File(graph, path);
        f.getParentFile().mkdirs();
        FileWriter out = new FileWriter(f);
        out.write(text);
        out.close();
    }

    /** Taps the main menu's Facebook button and waits for the friend list. */
    static AlertDialog friendList(MainMenu menu) throws InterruptedException {
        menu.findViewById(R.id.fbBut).performClick();
        // Waits for the friend list to load and its dialog to show before the latest dialog is
        // taken.
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Collects the text of every row of the dialog's list, in display order.
     */
    static String[] rows(AlertDialog list) {
        String[] rows = new String[list.getListView().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getListView().getItemAtPosition(i).toString();
        }
        return rows;
    }

    @Test
    public void profilePhotoIsPickedIntoAdjustFace() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        AlertDialog list = friendList(menu);
        // The rows are Logout, Me, then friends by name, so row 1 is Me.
        assertEquals("Logout,Me,Adam,Zoe", String.join(",", rows(list)));
        shadowOf(list).clickOnItem(1);
        settle();
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals(FBPicker.class.getName(), pick.getComponent().getClassName());

        FBPicker picker = Robolectric.buildActivity(FBPicker.class, pick).setup().get();
        settle();
        GridView grid = (GridView) picker.findViewById(R.id.gridView1);
        AsyncImageView thumb = (AsyncImageView) grid.getChildAt(0);
        // A cyan pixel shows that the grid cell holds the thumbnail and not the magenta full
        // photo.
        assertEquals(Color.CYAN, thumb.mBitmap.getPixel(1, 1));
        File full = new File(graph, "full.png"), away = new File(graph, "away.png");
        // With the full photo renamed away its download fails; the picker is expected to show the
        // connection toast, leave no dialog showing and stay open.
        full.renameTo(away);
        grid.performItemClick(thumb, 0, 0);
        settle();
        assertEquals("Could not connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
        // With the file back, the same tap succeeds: the picker finishes and passes the magenta
        // full photo through ActivityPasser under image.
        away.renameTo(full);
        grid.performItemClick(thumb, 0, 0);
        settle();
        assertTrue(picker.isFinishing());
        assertEquals(Color.MAGENTA, ((Bitmap) ActivityPasser.get("image")).getPixel(1, 1));
        // Handing the picker's result to the menu is expected to open AdjustFace next.
        shadowOf(menu).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(AdjustFace.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutForgetsTheSession() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Kept from before the logout, so the same instance can be checked once the session is
        // gone.
        Facebook fb = FacebookHelper.getFacebook();
        // Row 0 is Logout.
        shadowOf(friendList(menu)).clickOnItem(0);
        settle();
        assertFalse(fb.isSessionValid());
        assertNull(FacebookHelper.getPrefs().getString("access_token", null));
        assertFalse(FacebookHelper.facebookLoaded());
    }

    @Test
    public void missingProfileAlbumToastsAndListsFriendsAgain() throws Exception {
        // An album list with no profile entry, written before the menu is built.
        write("me/albums.json", "{\"data\":[{\"id\":\"40\",\"type\":\"normal\"}]}");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        AlertDialog list = friendList(menu);
        shadowOf(list).clickOnItem(1);
        settle();
        assertEquals("No profile album was found.", ShadowToast.getTextOfLatestToast());
        // A new friend list dialog with its four rows replaces the old one, and no activity is
        // started.
        assertNotEquals(list, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, rows(ShadowAlertDialog.getLatestAlertDialog()).length);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void rejectedTokenSignsInAgainAndContinues() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Stores a token that is not yet expired, since access_expires lies 100 s ahead; the test
        // expects it to be rejected, a new sign-in to follow without any thread crashing, and the
        // friend list to show.
        FacebookHelper.setContext(menu);
        FacebookHelper.getPrefsEditor().putString("access_token", "stale")
                .putLong("access_expires", System.currentTimeMillis() + 100000).commit();
        assertEquals("[]", crashesDuring(() -> friendList(menu)).toString());
        assertEquals("Logout,Me,Adam,Zoe", String.join(",", rows(ShadowAlertDialog.getLatestAlertDialog())));
        assertNotEquals("stale", FacebookHelper.getPrefs().getString("access_token", null));
    }

    @Test
    public void unreachableGraphToastsTheInternetError() throws Exception {
        // Points the property at a folder that does not exist, after makeGraph has run, so every
        // Graph read fails.
        System.setProperty(Facebook.GRAPH_DIR_PROPERTY, new File(graph, "gone").getPath());
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        friendList(menu);
        assertEquals("Could not connect to the internet.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts authorizing with publish_stream; the tests expect the listener to post postBitmap
     * once authorization completes.
     */
    static FacebookAuthPostListener poster(Activity activity, Bitmap bmp) {
        FacebookAuthPostListener listener = new FacebookAuthPostListener(activity, FacebookHelper.getFacebook());
        listener.postBitmap = bmp;
        FacebookHelper.getFacebook().authorize(activity, new String[] {"publish_stream"}, listener);
        return listener;
    }

    @Test
    public void imageIsPostedToMePhotos() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        poster(menu, PhotoSourcesTest.photo(30, 40, Color.YELLOW));
        settle();
        assertEquals("The image was posted to Facebook.", ShadowToast.getTextOfLatestToast());
        // The post is expected to be a single file under me/photos that decodes to the yellow
        // image.
        File[] posted = new File(graph, "me/photos").listFiles();
        assertEquals(1, posted.length);
        Bitmap png = BitmapFactory.decodeFile(posted[0].getPath());
        assertNotNull(png);
        assertEquals(Color.YELLOW, png.getPixel(1, 1));

        // A second listener on a Facebook holding the stale token; onComplete is called directly,
        // bypassing authorize. The test expects the token to be renewed, no connection toast and
        // no new file.
        Facebook stale = new Facebook(null);
        stale.setAccessToken("stale");
        FacebookAuthPostListener rejected = new FacebookAuthPostListener(menu, stale);
        rejected.postBitmap = png;
        assertEquals("[]", crashesDuring(() -> {
            rejected.onComplete(new Bundle());
            settle();
        }).toString());
        assertFalse(ShadowToast.showedToast("Could not connect to the internet."));
        assertNotEquals("stale", stale.getAccessToken());
        assertEquals(1, new File(graph, "me/photos").listFiles().length);
    }

    @Test
    public void postWithoutABitmapFails() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // A null bitmap gives the failure toast without any settling and creates no photos folder.
        poster(menu, null);
        assertEquals("The image could not be posted to Facebook.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(graph, "me/photos").exists());
    }

    @Test
    public void offlinePostToastsTheFailureAndStoresNothing() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Offline, the post is expected to show the connection-required toast, then the failure
        // toast last, and to create no photos folder.
        goOffline(menu);
        assertEquals("[]", crashesDuring(() -> {
            poster(menu, PhotoSourcesTest.photo(30, 40, Color.YELLOW));
            settle();
        }).toString());
        assertTrue(ShadowToast.showedToast("Feature requires an internet connection"));
        assertEquals("The image could not be posted to Facebook.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(graph, "me/photos").exists());
    }
}
