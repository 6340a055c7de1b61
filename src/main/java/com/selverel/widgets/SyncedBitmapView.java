/*
 * Copies this view's matrix into a partner view through setMatrix whenever it changes and when the
 * partner is set, but only while this view shows a drawable.
 */
package com.selverel.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class SyncedBitmapView extends BitmapView
{
	SyncedBitmapView syncWith;

	
	public SyncedBitmapView(Context context) { super(context); }
	
	public SyncedBitmapView(Context context, AttributeSet attrs) { super(context, attrs); } 

	
	@Override
	public void onMatrixChanged()
	{
		super.onMatrixChanged();
		
		if (syncWith != null && drawable != null)
		{
			syncWith.setMatrix(matrix);
		}
	}
	
	/**
	 * Passing null stops syncing.
	 */
	public void setSync(SyncedBitmapView which)
	{
		syncWith = which;
		if (syncWith != null && drawable != null)
		{
			syncWith.setMatrix(matrix);
		}
	}
}
