/*
 * Holds one placed overlay: a mutable ARGB_8888 copy of its bitmap, the rectangle it is drawn
 * into, and a close-button rectangle just above that rectangle's top-right corner. The rectangle
 * is kept by reference, so edits made through rectangle() move the item but not closeRect. Only
 * the constructor and setRectangle recompute closeRect from the current rectangle.
 */
package com.selverel.hair;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.selverel.math.Vector2D;

public class Items {
	RectF pos;
	Bitmap bmp;
	
	RectF closeRect;
	Bitmap closeBtn;
	private static final String TAG = "Items";
	Canvas bmpCanvas;

	public Items(Resources resources, Bitmap bmp, RectF pos) {
		this.bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		this.pos = pos;
		this.closeBtn = BitmapFactory.decodeResource(resources,
				R.drawable.close);
		// Example: with right=200, top=50 and a 40x40 close image, closeRect spans x 200..240 and
		// y 10..50.
		this.closeRect = new RectF(pos.right, pos.top
				- closeBtn.getHeight(), pos.right + closeBtn.getWidth(),
				pos.top);
		// rotate only changes this canvas's matrix; nothing in this class draws through it, so the
		// bitmap pixels stay unchanged.
		this.bmpCanvas = new Canvas(this.bmp);
	}
	
	public float getHeight() {
		return pos.height();
	}

	public float getWidth() {
		return pos.width();
	}

	public Vector2D topLeft() {
		return new Vector2D(pos.left, pos.top);
	}

	public Vector2D bottomRight() {
		return new Vector2D(pos.right, pos.bottom);
	}

	public Vector2D topRight() {
		return new Vector2D(pos.right, pos.top);
	}

	public Vector2D bottomLeft() {
		return new Vector2D(pos.left, pos.bottom);
	}
	
	public float left() {
		return pos.left;
	}
	
	public float right() {
		return pos.right;
	}
	
	public float top() {
		return pos.top;
	}
	
	public float bottom() {
		return pos.bottom;
	}

	/**
	 * This is the bitmap's pixel height, which stays the same however the item is scaled on
	 * screen.
	 */
	public float origBmpHeight() {
		return bmp.getHeight();
	}
	
	public float origBmpWidth() {
		return bmp.getWidth();
	}
	
	public Bitmap bitmap() {
		return bmp;
	}
	
	public RectF rectangle() {
		return pos;
	}

	public boolean contains(float x, float y) {
		return pos.contains(x, y);
	}

	public void setRectangle(RectF rectangle) {
		this.pos = rectangle;
		this.closeRect = new RectF(pos.right, pos.top
				- closeBtn.getHeight(), pos.right + closeBtn.getWidth(),
				pos.top);
	}

	public RectF getCloseRect() {
		return closeRect;
	}

	public boolean pressedCloseButton(float xTouch, float yTouch) {
		return closeRect.contains(xTouch, yTouch);
	}

	public void rotate(float angle) {
		this.bmpCanvas.rotate(angle);
	}
}
