/*
 * Shows a scrolling row of hairstyle thumbnails for a photo passed in through ActivityPasser.
 * onCreate takes the image, parses HairStyles.plist from assets into celebList, and loads one
 * bitmap per entry through JNIHelper. It then hands the bitmaps to a CelebScroller, which an
 * ImageView draws. Touching a thumbnail passes the image, the list and the chosen index on to
 * UltimateHairActivity. Errors, low memory, or confirming the Back dialog return to MainMenu
 * instead. The photo is recycled on destroy only in that last case, because otherwise the next
 * activity holds it.
 */
package com.selverel.hair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selverel.JNIHelper;
import com.selverel.activities.MainMenu;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.Flurry;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CelebActivity extends Flurry.Activity{
    
    /**
     * 2e7 bytes, about 20 MB.
     */
    private static final long NEEDEDAVAILABLEMEGS = (long)(2e7);
    private static final String TAG = "CelebActivity";
    Bitmap image;
    /**
     * The plist must yield exactly this many entries; loadCelebPlist checks it.
     */
    int NUMCELEBS=50;
    CelebScroller celebScroller;
    ImageView celebScrollerHolder;
    LinearLayout loadingBar;
    List <CelebData> celebList;
    Bitmap[] bitmaps;
    /**
     * Set only by exitActivityToMM, and read in onDestroy to decide whether to recycle image.
     */
    boolean isToMM = false;
    /**
     * Stays 1, or becomes 2 when memory is short.
     */
    int inSampleSize=1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); //get rid of title bar
        
        setContentView(R.layout.celebactivity);
        // Has to run before loadBitmaps calls JNIHelper.shared().
        JNIHelper.init(this);
        
        image=(Bitmap) ActivityPasser.get("image");
        // error starts MainMenu and finishes the activity, but it does not return from onCreate,
        // so the steps below still run.
        if(image==null) error("image was not passed properly through activitypasser");
        // The image is already held in a field, so the shared store is emptied.
        ActivityPasser.clear(); //clear useless space
        
        celebScrollerHolder=(ImageView)findViewById(R.id.celebScrollerHolder);
        loadingBar=(LinearLayout)findViewById(R.id.loadingBar);
        
        Debug.MemoryInfo m = new Debug.MemoryInfo();
        Debug.getMemoryInfo(m);
        
        // getTotalPss is in kilobytes, so it is turned into bytes to compare with maxMemory; below
        // the threshold celebrities load at half size.
        if(Runtime.getRuntime().maxMemory() - m.getTotalPss()*1024L < NEEDEDAVAILABLEMEGS){
            inSampleSize++;
        }
        
        try{
            // Sized before loading; loadBitmaps fills it in plist order.
            bitmaps = new Bitmap[NUMCELEBS];
            loadCelebPlist();
            loadBitmaps();
            
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            
            // The scroller gets the screen size and the thumbnails in list order.
            celebScroller=new CelebScroller(width,height,bitmaps);
            celebScrollerHolder.setImageDrawable(celebScroller);
        } catch (OutOfMemoryError e){ outOfMemory(e); }
        
    }
    public boolean onTouchEvent(MotionEvent event){
        celebScroller.onTouch(celebScrollerHolder,event);
        // 999 is the value that means no thumbnail was hit.
        if(celebScroller.touchedIndex!=999){
            //if touched celeb, let loadingbar appear and load ultimatehairactivity
            loadingBar.setVisibility(LinearLayout.VISIBLE);
            int index = celebScroller.touchedIndex;
            
            Intent intent = new Intent(this,UltimateHairActivity.class);
            // isToMM stays false on this path, so onDestroy leaves the passed image for
            // UltimateHairActivity.
            ActivityPasser.set("image", image);
            ActivityPasser.set("celebList", celebList);
            ActivityPasser.putInt("index", index);
            
            System.gc();
            
            startActivity(intent);
            // Finishing drops this screen from the back stack.
            finish();
        }
        return true;
    }
    
    protected void onDestroy(){
        super.onDestroy();
        
        if(celebScroller!=null) celebScroller.recycleBitmaps();
        if(isToMM){
            if(image!=null) image.recycle();
        }
        System.gc();
    }
    
    protected void onResume(){
        super.onResume();
    }
    
    protected void onPause(){
        super.onPause();
    }
    
    @Override
    public void onBackPressed(){
        // Back asks for confirmation rather than leaving at once.
        showMainMenu(this);
    }
    public void showMainMenu(Context c){
        // A null argument falls back to this activity as the dialog context.
        Context context = (c==null?this:c);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.select_new_photo_question));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                exitActivityToMM();
            }
        });
        // A null listener means No only closes the dialog.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }
    
    public void loadBitmaps(){
        try{
            JNIHelper helper = JNIHelper.shared();
            for(int i=0;i< NUMCELEBS;i++){
                String str = celebList.get(i).file;
                // Each file name from the plist is looked up under the hairstyles/ folder and
                // decoded at the sample size chosen in onCreate.
                Bitmap b = helper.loadBitmap("hairstyles/"+str, true, inSampleSize);
                bitmaps[i]=b;
            }
        } catch (OutOfMemoryError e){ outOfMemory(e); }
    }
    /**
     * Scales by densityDpi/160 and truncates: 10 dp at 240 dpi gives 15 px.
     */
    public static int convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
    public void loadCelebPlist(){
        try{
            System.gc();
            SAXParserFactory SPF = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill in localName, which CelebHandler compares
            // against.
            SPF.setNamespaceAware(true);
            SAXParser SP = SPF.newSAXParser();
            XMLReader xr = SP.getXMLReader();
            CelebHandler cHHandler = new CelebHandler(this);
            xr.setContentHandler(cHHandler);
            xr.parse( new InputSource(getAssets().open("HairStyles.plist")) );
            celebList=cHHandler.getModels();
        }catch(SAXException e) {  
            Log.d(TAG,"modelhandler setup failed saxexception");
            Log.d(TAG,Log.getStackTraceString(e));
        } 
        catch(IOException e) {    
            Log.d(TAG,"modelhandler failed ioexception");
            Log.d(TAG,Log.getStackTraceString(e));
        } 
        catch(ParserConfigurationException e) {   
            Log.d(TAG,"modelhandler failed parserconfigurationexception");
            Log.d(TAG,Log.getStackTraceString(e));
        }
        
        // Every index up to NUMCELEBS-1 is read in loadBitmaps, so the list must have exactly that
        // many entries.
        if(celebList.size()!=NUMCELEBS) error("celebList was not properly loaded. size != numcelebs");
    }
    
    public void error(String error){
        Log.e(TAG,error);
        Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
        exitActivityToMM();
    }
    public void outOfMemory(OutOfMemoryError e){
        e.printStackTrace();
        Toast toast = Toast.makeText(getApplicationContext(), R.string.memory, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
        exitActivityToMM();
    }
    public void exitActivityToMM(){
        isToMM=true;
        Intent intent = new Intent(this,MainMenu.class);
        // CLEAR_TOP finishes any activities above an existing MainMenu in the task, so the user
        // lands back on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.gc();
    }

}
