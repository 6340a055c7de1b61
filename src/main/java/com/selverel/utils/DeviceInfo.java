package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** A slew of utility functions to check for this and that on the device
 * ie, does the device have an internet connection, does it support sharing images, etc.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    /**
     * Tri-state values used by the cached capability flags below; MAYBE (-1) means the check has
     * not run yet.
     */
    public static final int YES = 1;
    public static final int NO = 0;
    public static final int MAYBE = -1;

    public static final double INCHES_TO_CM = 2.54;

    /**
     * Negative means not yet computed; dpi() fills both caches together, so either one being set
     * implies the other is.
     */
    private static double DPI_CACHE = -1, PPC_CACHE=-1;

    /* get the free memory of the device (MemFree, plus Inactive on API 14+) from /proc/meminfo */
    public static int readMemFree(){

        File freememfile = new File("/proc/meminfo");

        InputStream inputmain;
        InputStreamReader iread;
        int totalFree = 0;
        try {
            inputmain = new FileInputStream(freememfile);
            iread = new InputStreamReader(inputmain);
            BufferedReader reader = new BufferedReader(iread, 1024);
            String line = null;
            while ((line = reader.readLine()) != null) {
                Log.d(TAG, "read: "+line);
                boolean pass=false;
                if(line.contains("MemFree:"))
                    pass=true;

                // Inactive pages are only added on API 14 and up, so the total differs by platform
                // level.
                if(getAPILevel()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH
                   && line.contains("Inactive:"))
                    pass=true;

                if(pass){
                    // Keeps only the digits, so "MemFree:  123456 kB" becomes 123456; a line with
                    // no digits would make parseInt throw.
                    String data = line.replaceAll("[^0-9]", "");

                    Log.d(TAG, "available asked = "+data);
                    int value = Integer.parseInt(data);
                    // The sum is in the unit /proc/meminfo reports, normally kB.
                    totalFree+=value;
                }

            }
            // The streams are closed only on the success path; on an IOException the partial sum
            // is returned.
            reader.close();
            iread.close();
            inputmain.close();

            return totalFree;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalFree;
    }

    /**
     * Returns the /proc/meminfo total scaled by 1000, not the ActivityManager value, which is only
     * logged.
     */
    public static long availableMemory(Context cx){

        ActivityManager activityManager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);


        Log.d(TAG, "available memory " + memoryInfo.availMem/(1024.0*1024));

        long avail = readMemFree();

        // kB times 1000 gives an approximate byte count; for example 200000 kB becomes
        // 200,000,000.
        avail*=1000;

        Log.d(TAG, "available memory:: "+(double)avail/(1024*1024));

        return avail;
    }

    public static DisplayMetrics displayMetrics(Context cx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmgr = (WindowManager)cx.getSystemService(Context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static DisplayMetrics displayMetrics() {
        // Depends on AppKeys already holding a context.
        return displayMetrics(AppKeys.getContext());
    }

    // WARNING!!! Number varies between devices!
    // The resolution of an LCD monitor is constant;
    // and a popular misnomer is to call pixels-per-inch "resolution"
    public static double dpi(Context cx) {
        if (DPI_CACHE<0)        {
            DisplayMetrics dm = displayMetrics(cx);

            double x,y, dpi, avgDPI;

            x = dm.xdpi;
            y = dm.ydpi;

            // The diagonal value is only logged; the cache holds the average of the two axes.
            dpi = Math.sqrt(x*x + y*y);
            avgDPI = (x+y)/2.0;
            Log.d(TAG, "DPI = "+dpi+" avg = " + avgDPI);

            // For example xdpi 320 and ydpi 300 give 310 ppi and 310/2.54 ≈ 122 pixels per cm.
            DPI_CACHE = avgDPI;
            PPC_CACHE = avgDPI/INCHES_TO_CM;

        }
        // The cache is never reset, so a later display change is not picked up.
        return DPI_CACHE;
    }

    public static double ppi(Context cx) { return dpi(cx); }

    public static double ppc(Context cx) {
        if(PPC_CACHE>0)
            return PPC_CACHE;
        // Called only for its side effect of filling PPC_CACHE.
        ppi(cx);
        return PPC_CACHE;
    }

    public static double ppc() {
        if(PPC_CACHE>0)
            return PPC_CACHE;
        else
            return ppc(AppKeys.getContext());
    }

    // NOTE: method assumes resolution of the device = 1
    // i.e. (xdpi,ydpi) are phsyically correct on this device
    public static double screenSize() {
        DisplayMetrics dm = displayMetrics();
        double x = dm.widthPixels;
        double y = dm.heightPixels;
        // Dividing pixels by pixels per inch gives inches on each axis; the diagonal is then
        // turned into cm.
        x/=dm.xdpi;
        y/=dm.ydpi;
        double size = x*x+y*y;
        size = Math.sqrt(size);
        return INCHES_TO_CM*size;
    }

    //physical resolution of screen width in pixels
    public static int getScreenWidth()
    {
        DisplayMetrics dm = displayMetrics();
        return dm.widthPixels;
    }
    //physical resolution of screen height in pixels
    public static int getScreenHeight()
    {
        DisplayMetrics dm = displayMetrics();
        return dm.heightPixels;
    }


    public static int getAPILevel()
    {
        return Build.VERSION.SDK_INT;
    }

    /** does the device have an active internet connection */
    public static boolean isInternetConnected(Context cx)
    {
        ConnectivityManager cm =
            (ConnectivityManager)cx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is called twice; the null check keeps the second call from being
        // dereferenced when there is no active network.
        boolean connected =
            (cm!=null) &&
            (cm.getActiveNetworkInfo()!=null) &&
            (cm.getActiveNetworkInfo().isConnected());

        if(!connected) {
            // This shows a toast as a side effect whenever the device is offline, so call it only
            // where the user should see that message.
            Toast.makeText(cx,
                           "Feature requires an internet connection",
                           Toast.LENGTH_SHORT).show();
        }

        return connected;
    }

    /** does the device have a camera (on the back or around front)
     * See {@link android.content.pm.PackageManager PackageManager}
     * for other device features.
     */
    public static boolean supportsCamera(Context cx)
    {
        //does the device have a camera?
        boolean hasCamera = cx.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA);
        return hasCamera;
    }

    private static int mSupportsSimpleEmail = -1;
    private static int mSupportsEmailWithMultipleAttachments = -1;
    private static int mSupportsSharingImage = -1;

    /** check whether the device supports sending emails */
    public static boolean supportsSimpleEmail() {

         // Once the cache is YES or NO the query is not repeated for the life of the process.
         boolean result = true;

         if( mSupportsSimpleEmail == YES ) {
                 result = true;
         }
         else if( mSupportsSimpleEmail == NO ) {
                 result = false;
         }
         else {
                 final Context context = AppKeys.getContext();
                 //first, create an arbitrary email document to see if any apps will handle it
                 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                 // Only the MIME type and action decide which activities match; the extras do not
                 // affect resolution.
                 emailIntent.setType( "plain/text"); //only allow apps that handle plain text

                 final String
                         subject = "dummy subject",
                         text = "random text";

                 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                      new String[] { "someone@mail.example" });
                 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                 //see if any activity handles this sort of email
                 final PackageManager packageManager = context.getPackageManager();
                 final List<ResolveInfo> resInfo;
                 resInfo = packageManager.queryIntentActivities(emailIntent, 0);
                 if( resInfo.size() > 0 )
                 {
                         // 1 and 0 are YES and NO; result stays true on this path.
                         mSupportsSimpleEmail = 1;
                 }
                 else {
                         mSupportsSimpleEmail = 0;
                         result = false;
                 }
         }
         return result;
    }

    /** check whether the device supports sending an email with
     * multiple attachments to it */
    public static boolean supportsEmailWithMultipleAttachments() {

         boolean result = true;

         if( mSupportsEmailWithMultipleAttachments == YES ) {
                 result = true;
         }
         else if( mSupportsEmailWithMultipleAttachments == NO ) {
                 result = false;
         }
         else {

                 final Context context = AppKeys.getContext();

                 //first, create an arbitrary email document to see if any apps will handle it
                 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                 // Only the MIME type and action decide which activities match.
                 emailIntent.setType( "plain/html");

                 final String
                         subject = "random subject",
                         text = "random message<br>\n<br>\n";

                 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                      Html.fromHtml(text));

                 final String filename = "makeup_attachment.jpg";
                 // The file is never created; only its URI is needed so the intent looks like a
                 // real attachment. getExternalFilesDir can return null when storage is
                 // unavailable.
                 final File pictsDir = context.getExternalFilesDir(null);

                 final File fakeFile = new File(pictsDir, filename);

                 //add the test TWO attachments --if a client can support
                 //two it will support more than two
                 final ArrayList < Uri > uris = new ArrayList<Uri>( 2 );
                 // The same URI is added twice to make a two-item attachment list.
                 uris.add(Uri.fromFile(fakeFile));
                 uris.add(Uri.fromFile(fakeFile));
                 emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);


                 //see if any activity handles this sort of email attachment
                 final PackageManager packageManager = context.getPackageManager();
                 final List< ResolveInfo> resInfo;
                 resInfo = packageManager.queryIntentActivities(emailIntent, 0);
                 if( resInfo.size() > 0 )
                 {
                         mSupportsEmailWithMultipleAttachments = 1;
                 }
                 else {
                         mSupportsEmailWithMultipleAttachments = 0;
                         result = false;
                 }

         }

         return result;
     }


    // ************ Sharing Through Intent *******************

    /** does the device support sharing a jpeg image through an intent */
    public static boolean supportsSharingImage() {

         boolean result = true;

         if( mSupportsSharingImage == YES ) {
                 result = true;
         }
         else if( mSupportsSharingImage == NO ) {
                 result = false;
         }
         else {

                 final Context context = AppKeys.getContext();

                 //first, create an arbitrary share intent to see if any apps will handle it
                 final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                 shareIntent.setType( "image/jpeg");


                 final String filename = "file.jpg";
                 final File pictsDir = context.getExternalFilesDir(null);

                 final File fakeFile = new File(pictsDir, filename);

                 // The file does not need to exist for the activity query to match.
                 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( fakeFile ));

                 //see if any activity handles this sort of image share
                 final PackageManager packageManager = context.getPackageManager();
                 final List< ResolveInfo> resInfo;
                 resInfo = packageManager.queryIntentActivities(shareIntent, 0);
                 if( resInfo.size() > 0 )
                 {
                         mSupportsSharingImage = 1;
                 }
                 else {
                         mSupportsSharingImage = 0;
                         result = false;
                 }

         }

         return result;
     }

    /**
     * Uses the AppKeys context and returns true when at least one activity resolves the intent.
     */
    public static boolean supportsIntent(Intent chooseIntent) {
        final Context context = AppKeys.getContext();

        final PackageManager packageManager = context.getPackageManager();
        final List< ResolveInfo> resInfo;
        resInfo = packageManager.queryIntentActivities(chooseIntent, 0);
        return resInfo.size() > 0;
    }

    public static String getDeviceModel() { return android.os.Build.MODEL; }
}
