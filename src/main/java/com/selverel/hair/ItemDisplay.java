package com.selverel.hair;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selverel.math.Vector2D;

import java.util.ArrayList;

/**
 * Drawable that holds movable bitmap items over a base image and also handles the touches that
 * move, scale and delete them. Items are kept in draw order, so the last entry is drawn on top and
 * is the one being moved or scaled.
 */
public class ItemDisplay extends Drawable implements View.OnTouchListener {
	private static final String TAG = "ItemDisplay";
	RectF testRect;
	/**
	 * matrix maps item space to view space; inv is its inverse and turns touch coordinates into
	 * item space. Touches are ignored until setMatrix has been called.
	 */
	Matrix matrix, inv = new Matrix();
	ArrayList<Items> items = new ArrayList<Items>();
	float origAngle = 0, origDist;
	boolean isMoving = false, allowmovement, showCloseBtn = false;
	/**
	 * Scaling is clamped to between 1/5 and 5 times the item bitmap's own size.
	 */
	float MINDECREASEFACTOR = 5;
	float MAXINCREASEFACTOR = 5;
	boolean hoveredCloseBtn = false, pointerDown = false;
	int mode, DRAG = 1, ZOOM = 2;
	/**
	 * Once numItems reaches this, addItem refuses new items. numItems must stay equal to
	 * items.size(), so every add, remove and clear has to update both.
	 */
	int MAXNUMITEMS = 20;
	int numItems = 0;
	Vector2D origPos;
	RectF origRect, origRectScale;
	boolean closeBtnJustDowned = false;

	Bitmap bmp, closeBtn, closeBtnDark;
	Resources resources;

	public ItemDisplay(Bitmap bmp, Resources resources) {
		this.bmp = bmp;
		this.resources = resources;
		closeBtn = BitmapFactory.decodeResource(resources, R.drawable.close);
		closeBtnDark = BitmapFactory.decodeResource(resources,
				R.drawable.closedark);
	}

	@Override
	public void draw(Canvas canvas) {
		// draw all the items
		for (int i = 0; i < items.size(); i++) {
			// A null source rect draws the whole bitmap stretched into the item's current
			// rectangle.
			canvas.drawBitmap(items.get(i).bitmap(), null,
					items.get(i).rectangle(), null);
		}
		// draw the close btn if needed
		if (showCloseBtn && items.size() != 0) {
			if (hoveredCloseBtn) {
				canvas.drawBitmap(closeBtnDark, null, items.get(items.size() - 1).getCloseRect(),
						null);
			} else {
				canvas.drawBitmap(closeBtn, null, items.get(items.size() - 1).getCloseRect(),
						null);
			}
		}
		if (testRect != null) {
			Paint p = new Paint();
			p.setColor(Color.CYAN);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRect(testRect, p);
		}
	}

	/**
	 * draw a new item to the screen
	 */
	public void addItem(Context ctx, Bitmap itemBmp) {
		// The count check uses ==, so it only blocks when numItems is exactly at the limit.
		if (numItems == MAXNUMITEMS) {
			Toast toasty = Toast
					.makeText(
							ctx,
							"Maximum number of items reached. Please delete some to add more",
							Toast.LENGTH_SHORT);
			toasty.setGravity(Gravity.TOP, 0, 100);

			toasty.show();
		} else {
			numItems++;
			pointerDown = false;
			// set the rect to be in the middle of the image

			float originalHeight = bmp.getHeight();
			float originalWidth = bmp.getWidth();
			float itemHeight = itemBmp.getHeight();
			float itemWidth = itemBmp.getWidth();

			// This centers the item on the base bitmap. For example, a 400x300 base and a 100x50
			// item give the rect (150, 125, 250, 175).
			float newLeft = (originalWidth - itemWidth) / 2;
			float newTop = (originalHeight - itemHeight) / 2;
			RectF newRect = new RectF(newLeft, newTop, newLeft + itemWidth,
					newTop + itemHeight);
			Items newItem = new Items(resources, itemBmp, newRect);
			items.add(newItem);
			invalidateSelf();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (matrix == null) {
			return false;
		}

		float[] pointsTouch = { event.getX(), event.getY() };
		// Touch points are in view coordinates, so they go through the inverse matrix before being
		// hit-tested against item rects.
		inv.mapPoints(pointsTouch);

		float xTouch = pointsTouch[0], yTouch = pointsTouch[1];

		/* only do stuff to the items if we have permission to move them */
		if (allowmovement) {
			// The hover state is recomputed on every event, so the dark close icon follows the
			// finger.
			if (items.size() != 0 && items.get(items.size() - 1).pressedCloseButton(xTouch, yTouch)) {
				hoveredCloseBtn = true;
			} else {
				hoveredCloseBtn = false;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "touchitems: down");
				showCloseBtn = false;
				mode = DRAG;
				invalidateSelf();

				// see if they're trying to press on any of the items
				for (int i = items.size() - 1; i >= 0; i--) {
					// see if they pressed on the close button
					if (items.get(i).pressedCloseButton(xTouch, yTouch)) {
						showCloseBtn = true;
						return true;
					}
					// move that item to the end if its bounds are within the
					// perimeters of the item
					else if (items.get(i).contains(xTouch, yTouch)) {
						// After the shift, the touched item is the last entry, and all later code
						// works on items.size() - 1.
						shiftPositions(i);
						showCloseBtn = true;
						origPos = new Vector2D(xTouch, yTouch);
						// origRect is the item's live rectangle object, not a copy. Dragging
						// builds new rects from it, so the live one is never changed in place.
						origRect = items.get(items.size() - 1).rectangle();
						origRectScale = new RectF();
						invalidateSelf();
						isMoving = true;
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d(TAG, "touchitems: actual pointer up");
				pointerDown = false;
				isMoving = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.d(TAG, "touchitems: actual pointer down!!!!!!!");
				// falls through to the move handling, which captures the
				// original distance between the fingers
			case android.view.MotionEvent.ACTION_MOVE:
				// if there is more than 1 pointer and the current touch is not
				// a pointer, assume that it's a pointer
				if (event.getPointerCount() >= 2 && !pointerDown) {
					// capture the original distance between the pointers to use
					// as the indicator of zoom
					if (!isMoving) {
						// A second finger only starts a zoom if the first finger landed on an
						// item. Otherwise the event is reported as not handled.
						return false;
					}
					Log.d(TAG, "touchitems: pointer down");
					pointerDown = true;
					mode = ZOOM;
					origDist = getDistanceBetweenFingers(event);
					// The rect captured when the second finger goes down is the base for the scale
					// factor; every later move scales from it.
					origRectScale = items.get(items.size() - 1).rectangle();
				}
				// if it was in zoom mode and there's at most 1 pointer, assume
				// it's no longer pointer mode
				else if (mode == ZOOM && event.getPointerCount() <= 1
						&& pointerDown) {
					Log.d(TAG, "touchitems: pointer up");
					pointerDown = false;
					isMoving = false;
					mode = DRAG;
				}
				// if the current touch is not a pointer
				else if (isMoving == true) {
					// if should be in drag mode
					if (mode == DRAG) {
						// translate the item accordingly
						Vector2D temp = new Vector2D(xTouch, yTouch);
						temp.sub(origPos);
						// The drag offset is measured from the first touch and applied to a copy
						// of origRect. This keeps the result from drifting as moves pile up.
						RectF tempRect = translate(new RectF(origRect), temp.x, temp.y);
						// origRectScale is moved as well, so a zoom started mid-drag scales from
						// the current spot.
						origRectScale = translate(origRectScale, temp.x, temp.y);
						items.get(items.size() - 1).setRectangle(tempRect);
						invalidateSelf();
					} else if (mode == ZOOM) {
						// scale the item accordingly
						RectF tempRect = scale(new RectF(origRectScale), event);
						// origRect follows the zoom, so a later drag continues from the scaled
						// size.
						origRect = scale(origRect, event);
						items.get(items.size() - 1).setRectangle(tempRect);
						invalidateSelf();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "touchitems: up");
				isMoving = false;
				pointerDown = false;
				// check for the close button
				if (showCloseBtn && items.size() != 0 && items.get(items.size() - 1).pressedCloseButton(xTouch, yTouch)) {
					numItems--;
					hoveredCloseBtn = false;
					showCloseBtn = false;
					items.remove(items.size() - 1);
					items.trimToSize();
					return true;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * moves a given rect by an x and y amount
	 */
	public RectF translate(RectF rect, float xTranslation, float yTranslation) {
		rect.left += xTranslation;
		rect.right += xTranslation;
		rect.top += yTranslation;
		rect.bottom += yTranslation;

		return rect;
	}

	/**
	 * gets the scaled rect (centered where it originally started) based on the
	 * current distance between the pointers
	 */
	public RectF scale(RectF rect, MotionEvent event) {
		// find the new distance in order to estimate its scale factor
		float curDist = getDistanceBetweenFingers(event);
		// The scale is the ratio of the current to the original finger gap. For example, fingers
		// moving from 100 to 150 apart give a scale of 1.5.
		float scale = curDist / origDist;
		
		Log.d(TAG, "ITEMS~: scalefactor = " + scale);
		// scale with the original height/width
		float newWidth = rect.width() * scale;
		float newHeight = rect.height() * scale;
		float rectWidth = items.get(items.size() - 1).bitmap().getWidth();
		float rectHeight = items.get(items.size() - 1).bitmap().getHeight();
		// make sure they don't get scaled too big/small

		if (newWidth > (MAXINCREASEFACTOR * rectWidth)) {
			newWidth = rectWidth * MAXINCREASEFACTOR;
			newHeight = rectHeight * MAXINCREASEFACTOR;
		} else if (newWidth < (rectWidth / MINDECREASEFACTOR)) {
			newWidth = rectWidth / MINDECREASEFACTOR;
			newHeight = rectHeight / MINDECREASEFACTOR;
		} else if (newHeight > (MAXINCREASEFACTOR * rectHeight)) {
			newWidth = rectWidth * MAXINCREASEFACTOR;
			newHeight = rectHeight * MAXINCREASEFACTOR;
		} else if (newHeight < (rectHeight / MINDECREASEFACTOR)) {
			newWidth = rectWidth / MINDECREASEFACTOR;
			newHeight = rectHeight / MINDECREASEFACTOR;
		}

		// estimate where the new rect should start, ie center it on the
		// original spot
		RectF returnRect = new RectF();
		// The change in size is split evenly between the two sides, so the rect grows or shrinks
		// around its center. For example, width 100 to 150 moves the left edge back by 25 and the
		// right edge out by 25.
		returnRect.left = rect.left - ((newWidth - rect.width()) / 2);
		returnRect.right = rect.right + ((newWidth - rect.width()) / 2);
		returnRect.top = rect.top - ((newHeight - rect.height()) / 2);
		returnRect.bottom = rect.bottom + ((newHeight - rect.height()) / 2);

		return returnRect;
	}

	/**
	 * shift the item that was pressed to the end of the array so that the last
	 * added item is always at the end, and thus is always being touched first
	 */
	public void shiftPositions(int i) {
		// get the item that they've touched
		Items endItem = items.get(i);
		// shift all the items from where they've touched to 1 position left
		for (int j = i; j < items.size() - 1; j++) {
			items.set(j, items.get(j + 1));
		}
		// set the item they touched to the end
		items.set(items.size() - 1, endItem);
	}

	/**
	 * gets the distance between 2 fingers
	 */
	public float getDistanceBetweenFingers(MotionEvent event) {

		// The first pointer comes from getX()/getY(); the last pointer is read by its index.
		float[] tempNums = { event.getX(), event.getY(),
				event.getX(event.getPointerCount() - 1),
				event.getY(event.getPointerCount() - 1) };

		// Both fingers are mapped into item space, so the distance matches the item rect units.
		inv.mapPoints(tempNums);
		Vector2D firstFinger = new Vector2D(tempNums[0], tempNums[1]);
		Vector2D secondFinger = new Vector2D(tempNums[2], tempNums[3]);
		Log.d(TAG, "ITEMS~: firstFinger = " + firstFinger + ", secondFinger = " + secondFinger);
		secondFinger.sub(firstFinger);
		Log.d(TAG, "ITEMS~: distance = " + secondFinger.length()); 
		return secondFinger.length();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicHeight() {
		return bmp.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return bmp.getWidth();
	}

	public int getMinHeight() {
		return bmp.getHeight();
	}

	public int getMinWidth() {
		return bmp.getWidth();
	}

	public void setmovementpermission(boolean set) {
		allowmovement = set;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		// The inverse is computed once here. If the matrix changes later, setMatrix must be called
		// again.
		matrix.invert(inv);
	}

	public void setCloseBtnVisibility(boolean set) {
		showCloseBtn = set;
		invalidateSelf();
	}

	/**
	 * The view is not invalidated here, so removed items stay on screen until the next redraw.
	 */
	public void clear() {
		items.clear();
		numItems = 0;
	}
}
