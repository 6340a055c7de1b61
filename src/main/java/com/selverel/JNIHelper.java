/*
 * Keeps one app-wide instance for reading bundled assets, showing a loading dialog, vibrating and
 * drawing text into bitmaps. Construction walks the whole asset tree once into assetsArray, so
 * findAsset can resolve a bare file name to its full path. The bitmap, string and binary loaders
 * open a path directly and, if that throws IOException, look the name up with findAsset and try
 * once more without fallback. init must run with an Activity before shared() returns anything, and
 * the methods use the activity it stores.
 */
package com.selverel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNIHelper {

  private static String TAG="JNIHelper";
  
  static JNIHelper self = null;
  private Activity mContext;
  public ProgressDialog loading = null;

  /**
   * Every asset path found at construction, or null when the walk finds none.
   */
  public String[] assetsArray;

  public int nop() {
    return 42;
  }
  private JNIHelper(Activity context) {
    if (self != null){
      self = null;
      clearGC();
    }
    mContext = context;
    String[] all=allAssets("");
    assetsArray=all;
    self = this;
    clearGC();
  }
  /**
   * Builds the instance only on a first call with a non-null activity. Later calls just swap in
   * the given activity, a null one included, so assets and dialogs use the most recent one.
   */
  public static void init(Activity context) {
    if (self == null && context != null) new JNIHelper(context).nop();
    if (self != null) self.mContext=context;
  }
  
  public static JNIHelper shared(){
    return self;
  }
  
  /**
   * Returns the first path in assetsArray that equals name or whose last segment equals it, so
   * "face.png" finds "images/face.png". When two folders hold the same file name, the one listed
   * first wins; with no match it returns null.
   */
  public String findAsset(
      String name)
  {
    Pattern p = Pattern.compile("([^/]+)$");  // get the last part of the name
    
    for (int i=0; i<assetsArray.length; i++)
    {
      String path = assetsArray[i];
      if (path.equals(name))
        return path;
      Matcher m = p.matcher(path);
      m.find();
      String foundName = m.group(1);
      if (foundName != null)
      {
        if (foundName.equals(name))
          return path;
      }
    }
    Log.d(TAG, "asset "+name+"Not found");

    return null;
  }
  
  /**
   * An entry with a dot in its name counts as a file and is kept with its folder prefix; any other
   * entry is listed as a folder. A root holding "a.txt" and folder "img" with "b.png" yields
   * "a.txt" and "img/b.png". An empty listing gives null, which the caller's loop skips. On an
   * IOException the trace is printed and the paths found so far are kept.
   */
  public String[] allAssets(String path){
    AssetManager assets = mContext.getAssets();
    ArrayList<String> files = new ArrayList<String>();
    try {
      if (path == null) path = "";
    String[] str = assets.list(path);
    for (int i = 0; i < str.length; i++) {
      if (str[i].lastIndexOf('.') >= 0) {
        if (path.equals(""))
          files.add(str[i]);
        else
          files.add(path+"/"+str[i]);
      }
      else {
        String[] all;
        if (path.equals(""))
          all=allAssets(str[i]);
        else
          all = allAssets(path+"/"+str[i]);
        for (int j=0; all != null && j<all.length; j++)
        {
          if (all[j] != null)
            files.add(all[j]);
        }
      }
    }
    } catch (IOException e) {
      e.printStackTrace();
    }
    String[] allstr;
    if (files.size()==0)
      allstr=null;
    else
    {
      allstr = new String[files.size()];
      files.toArray(allstr);
    }
    return allstr;
  }
  /**
   * On an IOException with tryflat, it resolves file by bare name and calls itself with tryflat
   * false, so there is at most one retry; on failure it returns null.
   */
  public Bitmap loadBitmap(String file, boolean tryflat, int inSampleSize) {
    Bitmap bits=null;
    AssetManager assets = mContext.getAssets();
    InputStream stream;
    try {
      stream = assets.open(file);
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // these keep jpegs from automatically being scaled by density
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      opts.inScaled = false;
      opts.inSampleSize = inSampleSize;
      
      bits = BitmapFactory.decodeStream(stream,null,opts);
      stream.close();
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
      if (tryflat)
      {
        clearGC();
        String s = findAsset(file);
        clearGC();
        bits=loadBitmap(s, false, inSampleSize);
      }
    }

    return bits;
  }
  
  /**
   * Splits at the first dot, so "btn.png" becomes "btn~ipad.png", while "a.b.png" has extension
   * "b.png" and yields null.
   */
  public String padString(String file)
  {
    // replaces the extension of a png file with "~ipad.png"
    int dot = file.indexOf('.');
    String name = file.substring(0, dot);
    String ext = file.substring(dot+1);
    String s;
    if (ext.equals("png"))
      s = name + "~ipad.png";
    else {
      Log.d(TAG, "ext = "+ext);
      s=null;
      }
    return s;
  }

  public int largestSide() {
    return 12;
  }
  
  /**
   * When largestSide exceeds 1000, the ~ipad variant is looked up first; otherwise, or when it is
   * missing, the plain name is looked up.
   */
  public String findPNGAsset(String file)
  {
    String s;
    int lside = largestSide();
    if (lside > 1000)
    {
      String pad = padString(file);
      if (pad != null)
      {
        s = findAsset(pad);
        if (s != null)
          return s;
        Log.d(TAG, "NO "+s+" found");
      }
    }
    s = findAsset(file);
    return s;
  }
  
  /**
   * Resolves the name before opening, then loads at full size with the by-name retry; any
   * exception becomes null.
   */
  public Bitmap loadBitmap(String file) {
    String s = null;
    Bitmap r = null;
    s=findPNGAsset(file);
    if (s==null)
      r=null;
    else
      try {
        r=loadBitmap(s, true, 1);
      } catch (Exception e) {
        r=null;
        Log.e(TAG, "loadBitmap exception: "+e.getMessage());
        e.printStackTrace();
      }
    return r;
  }

  /**
   * Reads 1 KB chunks until end of stream and closes it; an IOException ends reading silently and
   * keeps what was read. The bytes are decoded with the platform default charset.
   */
  String readStream(InputStream is) {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    try {
      int read;
      do {
        read = is.read(buffer);
        if (read > 0) bo.write(buffer, 0, read);
      } while (read != -1);
      bo.close();
      is.close();
    } catch (IOException e) {
    }

    return bo.toString();
  }
  byte[] readStreamBinary(InputStream is) {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    try {
      int read;
      do {
        read = is.read(buffer);
        if (read > 0) bo.write(buffer, 0, read);
      } while (read != -1);
      bo.close();
      is.close();
    } catch (IOException e) {
    }

    return bo.toByteArray();
  }
  
  /**
   * With tryflat, the result of the by-name retry is returned at once, so the logging below is
   * skipped on that path.
   */
  public String loadString(String file, boolean tryflat) {
    AssetManager assets = mContext.getAssets();
    InputStream stream;
    String ret=null;
    Log.d(TAG, "LoadingString "+file);
    try {
      stream = assets.open(file);
      ret = readStream(stream);
      stream.close();
    } catch (IOException e) {
      if (tryflat)
      {
        ret=loadString(findAsset(file), false);
        return ret;
      }
    }
    if (ret == null)
      Log.e(TAG, "filenot found "+file);
    Log.d(TAG, "found "+file);
    return ret;
  }
  
  public String loadString(String file) {
    String r;
    try {
      r=loadString(file, true);
    } catch (Exception e) {
      r=null;
      Log.e(TAG, "loadString exception: "+e.getMessage());
      e.printStackTrace();
    }
    return r;
  }
  
  /**
   * A null file skips opening and leaves null, so a retry whose findAsset lookup failed ends with
   * null instead of throwing.
   */
  public byte[] loadBinary(String file, boolean tryflat) {
    AssetManager assets = mContext.getAssets();
    InputStream stream;
    byte[] ret=null;
    Log.d(TAG, "Loading Binary " + file);
    try {
      if (file != null)
      {
        stream = assets.open(file);
        ret = readStreamBinary(stream);
        stream.close();
      }
    } catch (IOException e) {
      if (tryflat)
      {
        ret=loadBinary(findAsset(file), false);
        return ret;
      }
    }
    if (ret == null)
      Log.e(TAG, "filenot found "+file);
    else
      Log.d(TAG, "found "+file);
    return ret;
  }
  
  public byte[] loadBinary(String file) {
    byte[] r;
    try {
      r=loadBinary(file, true);
    } catch (Exception e) {
      Log.e(TAG, "loadBinary Exception: "+e.getMessage());
      e.printStackTrace();
      r=null;
    }
    return r;
  }
  
  public void vibrate() {
    Vibrator v = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    long milliseconds = 500;
    v.vibrate(milliseconds);
  }
  
  public void clearGC() {
    System.gc();
  }

  /**
   * Same private files directory that openFileOutput writes into.
   */
  public String getDocumentsDir(){
    String ret = mContext.getFilesDir().getAbsolutePath();
    assert ret != null : "couldn't get documents dir!!!";
    Log.d(TAG, "docdir = "+ret);
    return ret;
  }


  /**
   * Must run on the UI thread; loaderShow and loaderDismiss post it there.
   */
  public void loaderDismissOnUI() {
    if (loading != null) loading.dismiss(); 
    loading = null;
  }

  /**
   * On the UI thread, closes any dialog still showing, then shows an indeterminate dialog the user
   * cannot cancel.
   */
  public void loaderShow() {
    Runnable run=new Runnable(){
    public void run() {
      loaderDismissOnUI();
      if (loading==null) {loading = ProgressDialog.show(mContext, "Loading...",
        "Thank you for your patience :)", true, false);
    }
  }};
    mContext.runOnUiThread(run);
  }
  public void loaderDismiss() {
    Runnable run=new Runnable(){
      public void run() {
      loaderDismissOnUI();
    }};
    mContext.runOnUiThread(run);
  }
  /**
   * Text size is 0.08 of the screen dpi in pixels, so 320 dpi gives 25. Text wraps at width and is
   * drawn from the top left onto a transparent bitmap; lines past height are cut off.
   */
  public Bitmap drawText(String text, int width, int height) {
    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(bmp);

    TextPaint paint= new TextPaint();
    double dpi = DeviceInfo.dpi(this.mContext);
    int size=(int) (0.08*dpi);
    paint.setTextSize(size);
    StaticLayout layout=new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    layout.draw(cv);
    
    return bmp;
  }
  
  /**
   * Uses the same paint and wrapping as drawText, so the result tells callers how tall to make a
   * drawText bitmap.
   */
  public int getTextHeight(String text, int width) {
    TextPaint paint= new TextPaint();
    double dpi = DeviceInfo.dpi(this.mContext);
    int size=(int) (0.08*dpi);
    paint.setTextSize(size);
    StaticLayout layout=new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    return layout.getHeight();
  }
  
  public double getDPI() {
    double dpi_value = DeviceInfo.dpi(this.mContext);
    return dpi_value;
  }
  
}
