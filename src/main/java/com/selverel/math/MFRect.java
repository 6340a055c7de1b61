/*
 * Holds a float rectangle as its top-left corner plus width and height, built from a point set, an
 * Android RectF or another MFRect, and derives center, right and bottom from those four values.
 */
package com.selverel.math;

public class MFRect {
	public float x, y;
	public float height, width;
	
	public MFRect() { x = 0; y = 0; height = 0; width = 0; }
	
	/**
	 * Builds the bounding box of the points and needs at least one, since vec[0] seeds it; (1,5)
	 * and (4,2) give x=1, y=2, width=3, height=3.
	 */
	public MFRect( Vector2D[] vec ) {
		x = vec[0].x; y = vec[0].y;
		float x2 = vec[0].x;
		float y2 = vec[0].y;
		for ( int i = 0; i < vec.length; i++ ) {
			if (vec[i].x < x ) x = vec[i].x;
			if (vec[i].y < y ) y = vec[i].y;
			if (vec[i].x > x2 ) x2 = vec[i].x;
			if (vec[i].y > y2 ) y2 = vec[i].y;
		}
		width = x2 - x;
		height = y2 - y;
	}
	
	public MFRect(android.graphics.RectF myRect) {
		set(myRect);
	}
	
	public MFRect(MFRect rect) {
		set( rect );
	}

	public float centerx() {
		return x + width / 2;
	}

	public void set(android.graphics.RectF myRect) {
		x = myRect.left;
		y = myRect.top;
		width = myRect.width();
		height = myRect.height();
	}

	public void set(MFRect rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}
	
	public Vector2D offset() {
		Vector2D vin = new Vector2D();
		vin.x = x;
		vin.y = y;
		return vin;
	}
	
	public float[] toFloatArray() {
		float[] rect = {x, y, width, height};
		return rect;
	}
	
	public float bottom() {
		return y + height;
	}
	
	public float right() {
		return x + width;
	}

	/**
	 * Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
	 */
	public void roundValues() {
		x = Math.round(x);
		y = Math.round(y);
		width = Math.round(width);
		height = Math.round(height);
	}
}
