/*
 * Lets the user pick a model from two icon grids, a public one and a private one. Each grid is
 * backed by a ModelPickerAdapter that Config.run returns for GET_PUBLIC_MODELS or
 * GET_PRIVATE_MODELS. The activity is the delegate of both IconSelectorViews. A tap ends in
 * select, which puts the index and whether it came from the private grid into the result intent as
 * "modelInt" and "privateSelected", recycles both views and finishes. The delete button toggles
 * the private grid into deleting mode, where taps reach onDelete and remove models through the
 * adapter. Back finishes with the CANCELED code.
 */
package com.selverel.libs.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selverel.libs.IconSelectorView;
import com.selverel.utils.Flurry;

import java.util.Observable;

public class ModelPickerActivity
    extends Flurry.Activity
    implements
        IconSelectorView.Delegate
{
    public ModelPickerActivity() {

    }

    /**
     * Request codes handed to Config.run; each call is expected to return a ModelPickerAdapter for
     * that group of models.
     */
    public static final int GET_PRIVATE_MODELS = 1;
    public static final int GET_PUBLIC_MODELS = 2;

    private static final String TAG = "ModelPicker";

    public interface DrawableFactory {
        Drawable createDrawable(Bitmap bitmap);
    }

    /**
     * Subclasses supply the models by index from 0 to getCount() - 1; the context is only stored
     * here for subclasses to read.
     */
    public static abstract class ModelPickerAdapter extends Observable {
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }
        
        public Context getContext() {
            return context;
        }

        abstract public int getCount();
        abstract public Drawable getDrawable(int index);
        abstract public Bitmap getBitmapUnscaled(int index);
        abstract public void deleteModel(int index);

        /**
         * Calls getDrawable once per index, in order; a count of zero gives an empty array.
         */
        public Drawable[] getDrawableArray() {
            int N = getCount();
            Drawable[] result = new Drawable[N];
            for (int i=0; i<N; i++) {
                result[i] = getDrawable(i);
            }
            return result;
        }

        /**
         * Returns a bitmap that can be drawn into. An immutable source is copied as ARGB_8888 and
         * the source is recycled, so the caller owns the returned bitmap and any reference to the
         * original is no longer usable.
         */
        public Bitmap getMutableUnscaledBitmap(int i) {
            Bitmap bmp = getBitmapUnscaled(i);
            if (!bmp.isMutable()) {
                Bitmap mutableBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                bmp.recycle();
                bmp = mutableBmp;
            }
            return bmp;            
        }
    }

    boolean isHoneycomb = false;

    public final static int GALLERY_DIMENSIONS = 100;
    IconSelectorView publicModels;
    ModelPickerAdapter publicAdapter;
    IconSelectorView privateModels;
    ModelPickerAdapter privateAdapter;
    private int position;
    public boolean privateSelected = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
        // True only on API 11 or later with an xlarge screen layout.
        isHoneycomb = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); //get rid of the title bar
		
		setContentView(R.layout.modelpicker);

        publicModels = (IconSelectorView)findViewById(R.id.public_models);
        publicAdapter = (ModelPickerAdapter) Config.run(this, GET_PUBLIC_MODELS);
        publicModels.setDelegate(this);
        // Public icons are always filled, even when the adapter reports zero models.
        publicModels.setIcons(publicAdapter.getDrawableArray());
        publicModels.setAdapter(publicAdapter);

        privateModels = (IconSelectorView)findViewById(R.id.private_models);
        privateAdapter = (ModelPickerAdapter) Config.run(this, GET_PRIVATE_MODELS);
        privateModels.setDelegate(this);
        privateModels.setAdapter(privateAdapter);
        Log.d(TAG, "private model count =" + privateAdapter.getCount());
        // With no private models, the whole private section is hidden instead of showing an empty
        // grid.
        if (privateAdapter == null || privateAdapter.getCount() <= 0) {
            hidePrivate();
        }
        else {
            privateModels.setIcons(privateAdapter.getDrawableArray());
        }
    }

    /**
     * Hides the grid, its label and the delete button together, since deleting means nothing
     * without private models.
     */
    public void hidePrivate() {
        privateModels.setVisibility(View.GONE);
	
        findViewById(R.id.private_models_text).setVisibility(View.GONE);
        findViewById(R.id.delete_button).setVisibility(View.GONE);
    }

	public int getPosition()
	{
		return position;
	}

    
    public static final int CANCELED = 4;
    /**
     * Scales by density / 160; at 240 dpi, 100 dp gives 100 * 1.5 = 150 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
    }

    /**
     * The same result intent is built for both grids; only the "privateSelected" extra tells the
     * caller which list "modelInt" indexes.
     */
    public void select(int index, boolean isPrivate) {
        position = index;
        privateSelected = isPrivate;
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("modelInt", position);            
        extras.putBoolean("privateSelected", isPrivate);
        returnIntent.putExtras(extras);

        if (isPrivate) {
            setResult(Activity.RESULT_OK, returnIntent);
        }
        else {
            setResult(Activity.RESULT_OK, returnIntent);
        }

        // Both grids are recycled before finishing, because this activity does not come back after
        // a selection.
        if (publicModels != null)
            publicModels.recycle();
        if (privateModels != null)
            privateModels.recycle();
        
        finish();
    }
		
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
	}

    /**
     * Removes the model through the adapter, then hides the private section once the last one is
     * gone.
     */
    public void deletePrivateModel(int index) {
        privateAdapter.deleteModel(index);
        if (privateAdapter.getCount() == 0) {
            hidePrivate();
        }
    }


    @Override
    public void onBackPressed() {
        // CANCELED (4) is a custom result code distinct from Activity.RESULT_CANCELED, and no
        // intent data is attached.
        setResult(CANCELED);
        finish();

    }

    public void onDeletePressed(View v) {
        Button theButton = (Button) v;
        // Flips the deleting mode and relabels the button to match the new state: "Done" while
        // deleting, "Delete" otherwise.
        privateModels.setDeleting(!privateModels.isDeleting());
        if (privateModels.isDeleting()) {
            theButton.setText("Done");
        }
        else {
            theButton.setText("Delete");
        }

    }

    @Override
    public void onDelete(IconSelectorView iconSelector, int position) {
        deletePrivateModel(position);

    }

    @Override
    public void onSelect(IconSelectorView iconSelector, int position) {
        // Identity comparison decides the source grid; any view other than publicModels counts as
        // private.
        if (iconSelector == publicModels) {
            select(position, false);
        }
        else {
            select(position, true);
        }
    }

}
