/*
 * Lays out a set of drawables as a grid of equal cells, sized by the widest and tallest icon, then
 * draws them and turns taps into select or delete callbacks on a Delegate. setIcons, called
 * directly or through an adapter's Observer update, stores the array and requests layout.
 * onMeasure derives the height from the icon count, and onSizeChanged fixes iconsPerRow and
 * positions every drawable through updateBounds. onDraw, updateBounds and getIndexFromPoint all
 * depend on iconsPerRow, so nothing is drawn or hit until the view has been sized with icons
 * present. The cached icon width and height are shared across these steps and reset whenever the
 * icon array changes.
 */
package com.selverel.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.activities.ModelPickerActivity;
import com.selverel.libs.activities.R;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.util.Observable;
import java.util.Observer;

public class IconSelectorView extends View implements Observer {
	private static final String TAG = "IconSelectorView";

	/**
	 * Receives taps; which method is called depends on the deleting flag at the moment the finger
	 * lifts.
	 */
	public interface Delegate {
		/**
		 * View is being touched, at index
		 * @param v this view
		 * @param index index of selected
		 */
		public void onSelect(IconSelectorView v, int index);
		/**
		 * View is in delete mode, at index has been tapped
		 * @param v
		 * @param index
		 */
		public void onDelete(IconSelectorView v, int index);
	}
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	/**
	 * Must be set before any tap completes, because onTouchEvent calls it without a null check.
	 */
	Delegate delegate;

	/**
	 * Either null or non-empty, since setIcons turns an empty array into null and callers need
	 * only test for null.
	 */
	Drawable icons[];
	int iconHorizontalSpacing = 5;
	int iconVerticalSpacing = 5;
	//Set in onSizeChanged, dont' use it during "setup" methods.
	int iconsPerRow = 0;

	/**
	 * When true, each icon gets a close badge and a tap reports onDelete instead of onSelect.
	 */
	boolean deleting = false;

	public IconSelectorView(Context context) {
		super(context);
		init();
	}
	public IconSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public IconSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		icons = null;
	}

	public void setIcons(Drawable[] iconArray) {
		// Detach the old drawables so their invalidations no longer redraw this view.
		if (icons != null) {
			for (Drawable draw : icons) {
				draw.setCallback(null);
			}
		}

		//make sure 0 length array = null array for truthiness
		if (iconArray != null)
			if (iconArray.length == 0)
				iconArray = null;

		icons = iconArray;
		// Resetting the cache to -1 makes getIconWidth and getIconHeight rescan the new icons.
		mIconWidth = -1;
		mIconHeight = -1;
		if (icons != null) {
			if (iconCallback == null)
				iconCallback = new IconCallback();
			for (Drawable draw : icons) {
				draw.setCallback(iconCallback);
			}
			// Until onSizeChanged has run, iconsPerRow is 0 and this places nothing; the real
			// placement happens after layout.
			updateBounds();
			mIconWidth = -1;
			mIconHeight = -1;
		}
		else {
			//call draw if drawn being set to null
			invalidate();
		}
		// The icon count and size decide the measured height and the icons per row.
		requestLayout();
	}

	public void setDeleting(boolean del) {
		deleting = del;
		// Redraws at once so the close badges appear or disappear.
		invalidate();
	}
	public boolean isDeleting() { return deleting; }

	/**
	 * Largest intrinsic size among the icons, or -1 when not yet computed; every grid cell uses
	 * this size.
	 */
	int mIconWidth = -1;
	int mIconHeight = -1;
	/**
	 * Scans all icons once and keeps the maximum; requires icons to be non-null.
	 */
	int getIconWidth() {
		if (mIconWidth < 0) {
			for (Drawable icon : icons) {
				if (mIconWidth < icon.getIntrinsicWidth())
					mIconWidth = icon.getIntrinsicWidth();
			}
			return mIconWidth;
		}
		return mIconWidth;
	}
	int getIconHeight() {
		if (mIconHeight < 0) {
			for (Drawable icon : icons) {
				if (mIconHeight < icon.getIntrinsicHeight())
					mIconHeight = icon.getIntrinsicHeight();
			}
			return mIconHeight;
		}
		return mIconHeight;
	}

	/**
	 * Get icons per row, with a given width in pixels.
	 * @param width
	 */
	int getIconsPerRow(int width) {
		Log.d(TAG, "modelerror: width = " + width);
		int iconWidth = getIconWidth();
		Log.d(TAG, "modelerror: iconWidth = " + iconWidth);
		
		iconWidth += iconHorizontalSpacing;
		Log.d(TAG, "modelerror: iconhorizontalspacing = " + iconHorizontalSpacing);

		// Fits as many icon-plus-spacing cells as the width allows, then adds one more when the
		// last icon fits without trailing spacing: width 121, icon 20 and spacing 5 give 121/25 =
		// 4, and since 4*20 + 3*5 = 95 is below 121 - 25 = 96 the result becomes 5, whose 5*20 +
		// 4*5 = 120 still fits.
		int iconsperrow = width / iconWidth;

		Log.d(TAG, "modelerror: iconsperrow0 = " + iconsperrow);
		if ((iconsperrow * getIconWidth()) + (iconsperrow - 1) * iconHorizontalSpacing < width - iconWidth) {
			iconsperrow += 1;
		}
		Log.d(TAG, "modelerror: iconsperrow1 = " + iconsperrow);
		return iconsperrow;
	}

	int getRowsForWidth(int width) {
		int iconsperrow = getIconsPerRow(width);

		// Ceiling division: 11 icons at 4 per row give 2 full rows plus a remainder of 3, so 3
		// rows.
		int rows = icons.length / iconsperrow;
		
		int finalRow = icons.length % iconsperrow;
		if (finalRow > 0)
			rows++;

		return rows;
	}

	int getNeededHeight(int width) {
		int rows = getRowsForWidth(width);
		int iconHeight = getIconHeight();

		// Spacing goes only between rows: 3 rows of 20 px with 5 px spacing need 60 + 10 = 70 px.
		return rows * iconHeight + (rows - 1) * iconVerticalSpacing;
	}

	int selected_index;

	/**
	 * Maps a touch to a cell by dividing by the icon size: with 20x20 icons and 4 per row, (45,
	 * 30) gives column 2, row 1, index 6; -1 means a point right of the last column or past the
	 * last icon.
	 */
	int getIndexFromPoint(float xp, float yp) {
		int x = (int) (xp / (float) getIconWidth());
		int y = (int) (yp / (float) getIconHeight());

		if (x >= iconsPerRow)
			return -1;

		int index = y * iconsPerRow + x;
		if (index >= icons.length)
			return -1;
		return index;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no icons there is nothing to lay out, so the view takes no height.
		if (icons == null) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
			return;
		}
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int desiredWidth;

		switch (mode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
		// No width is offered in this mode, so the view asks for room for four icon cells.
		case MeasureSpec.UNSPECIFIED:
		default:
			desiredWidth = (getIconWidth() + iconHorizontalSpacing) * 4;
			break;
		}

		int desiredHeight = getNeededHeight(desiredWidth);
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	
	@Override
	public void onSizeChanged(int width, int height, int oldw, int oldh) {
		if (icons == null) {
			iconsPerRow = 0;
		}
		else {
			// Fixes the column count for the new width and repositions every icon to match.
			iconsPerRow = getIconsPerRow(width);
			updateBounds();
		}
	}

	/**
	 * Reused rects, so drawing and layout allocate nothing per frame.
	 */
	Rect bounds = new Rect();
	Rect regionRect = new Rect();
	Rect clipBounds = new Rect();
	public void updateBounds() {
		int iw = getIconWidth();
		int ih = getIconHeight();

		if (icons != null) {
			if (iconsPerRow > 0) {
				// Rows have no upper bound here; the loop ends by returning once the index passes
				// the last icon.
				for (int y = 0; ; y++) {
					for (int x = 0; x < iconsPerRow; x++) {
						int index = y * iconsPerRow + x;
						if (index >= icons.length) {
							invalidate();
							return;
						}
						Drawable curIcon = icons[index];
						synchronized (curIcon) {
							int w = curIcon.getIntrinsicWidth();
							int h = curIcon.getIntrinsicHeight();
							// Centres each icon inside its cell of the shared maximum size, so
							// smaller drawables sit in the middle.
							bounds.left    = x * iw + (x - 1) * iconHorizontalSpacing + (iw - w) /2;
							bounds.right   = bounds.left + w;
							bounds.top      = y * ih + (y - 1) * iconVerticalSpacing   + (ih - h) / 2;
							bounds.bottom = bounds.top + h;
							curIcon.setBounds(bounds);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills bounds with the full cell rect for column x and row y, on the same grid as
	 * updateBounds but without centring; onDraw uses it to place the delete badge.
	 */
	void getRectIndex(Rect bounds, int x, int y) {
		bounds.left    = getIconWidth() *  x + iconHorizontalSpacing * (x - 1);
		bounds.top      = getIconHeight() * y + iconVerticalSpacing   * (y - 1);
		bounds.right   = bounds.left + getIconWidth();
		bounds.bottom = bounds.top + getIconHeight();
	}

	void setSelectedIndex(int selected) {
		Log.d(TAG, "deleting: selected = " + selected);
		
		// Returns the previous icon to its plain enabled state before the new one is shown as
		// pressed; -1 or any out-of-range index just clears.
		if (selected_index >= 0 && selected_index < icons.length)
			icons[selected_index].setState(ENABLED_STATE_SET);
		selected_index = selected;
		if (selected_index >= 0 && selected_index < icons.length)
			icons[selected_index].setState(PRESSED_ENABLED_FOCUSED_STATE_SET);
	}

	Bitmap closeBitmap;
	public void drawDelete(Canvas canvas, Rect bounds) {
		// Decoded on first use and kept for later draws.
		if (closeBitmap == null) {
			closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_close);
		}
		// Places the close badge in the top-right corner of the cell.
		int x = bounds.right - closeBitmap.getWidth();
		int y = bounds.top;
		canvas.drawBitmap(closeBitmap, x, y, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (iconsPerRow > 0 && icons != null) {
			int N = icons.length;

			// Icons outside the dirty region are skipped below.
			canvas.getClipBounds(clipBounds);

			{
				int numPerRow = iconsPerRow;
				int totalRows = icons.length / numPerRow;
				if (numPerRow * (totalRows - 1) < icons.length)
					totalRows++;

				for (int y = 0; y < totalRows; y++) {
					for (int x = 0; x < numPerRow; x++) {
						int pos = y * numPerRow + x;
						if (pos >= N) {
							// The first cell past the last icon ends the whole drawing pass.
							return;
						}
						Drawable curIcon = icons[pos];

						if (curIcon != null)
						{
							getRectIndex(regionRect, x, y);

							synchronized (curIcon) {
								if (Rect.intersects(clipBounds, curIcon.getBounds())) {
									curIcon.draw(canvas);
								}
							}
							if (deleting) {
								drawDelete(canvas, regionRect);
							}
						}
					}
				}
			}
		}
	}

	double thresHold = -1;

	Vector2D startPoint = new Vector2D();
	Vector2D curPoint = new Vector2D();
	Vector2D diffPoints = new Vector2D();
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		curPoint.set(event.getX(), event.getY());
		// Computed on the first touch and stored squared, as DeviceInfo.ppc() times itself.
		if (thresHold < 0) {
			thresHold = DeviceInfo.ppc() * 1.0;
			thresHold *= thresHold;
		}
		// With no icons there is nothing to select.
		if (icons == null)
			return false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startPoint.set(curPoint);
			// Touches outside every icon yield -1, which clears any selection.
			int newSelected = getIndexFromPoint(startPoint.x, startPoint.y);
			if (newSelected >= icons.length)
				newSelected = -1;
			if (newSelected < 0)
				newSelected = -1;

			setSelectedIndex(newSelected);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			setSelectedIndex(-1);
			return true;
		case MotionEvent.ACTION_UP:
			// Counts as a tap only when an icon was pressed and the movement between down and up
			// stays under the threshold; the event is consumed either way.
			if (selected_index >= 0) {
				diffPoints.diff(curPoint, startPoint);
				if (diffPoints.dis2() < thresHold) {
					performClick();
					if (deleting)
						delegate.onDelete(this, selected_index);
					else
						delegate.onSelect(this, selected_index);
				}
				return true;
			}
			break;
		}
		// Returning true while an icon is selected keeps the gesture coming to this view; a down
		// event outside every icon returns false.
		return selected_index >= 0;
	}

	/**
	 * Redraws only the region of the drawable that asks for it; scheduling requests are ignored,
	 * so animated drawables do not advance on their own.
	 */
	class IconCallback implements Drawable.Callback {
		private static final String TAG = "IconCallback";
		@Override
		public void invalidateDrawable(Drawable who) {
			invalidate(who.getBounds());
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) { }

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) { }
		
	}
	IconCallback iconCallback;

	/**
	 * Frees the pixel memory of bitmap-backed icons and drops the array; the view cannot show them
	 * afterwards.
	 */
	public void recycle() {
		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				if (icons[i] instanceof BitmapDrawable) {
					BitmapDrawable bmpDrawable = (BitmapDrawable)icons[i];
					if (bmpDrawable != null) {
						bmpDrawable.getBitmap().recycle();
					}
				}
			}
			icons = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable must be a ModelPickerAdapter; each notification replaces the icons with
		// its current drawables.
		final ModelPickerActivity.ModelPickerAdapter adapter = (ModelPickerActivity.ModelPickerAdapter)observable;
		Drawable[] array = adapter.getDrawableArray();
		setIcons(array);
	}

	ModelPickerActivity.ModelPickerAdapter adapter;
	public void setAdapter(ModelPickerActivity.ModelPickerAdapter adapter) {
		this.adapter = adapter;
		// Registers for later changes, then clears and loads the adapter's drawables right away
		// instead of waiting for the first notification.
		adapter.addObserver(this);
		adapter.setContext(getContext());
		setIcons(null);
		update(adapter, null);
	}
	public ModelPickerActivity.ModelPickerAdapter getAdapter() { return adapter; }
}
