package com.selverel.math;

import android.graphics.Rect;

/**
 * Integer rectangle stored as top-left corner plus size.
 */
public class MFRect2 {
	public MFPoint origin;
	public MFSize size;

	public MFRect2(MFPoint origin, MFSize size) {
		this.origin = origin;
		this.size = size;
	}

	public Rect toRect() {
		// Origin (10, 20) with size 30x40 gives Rect(10, 20, 40, 60).
		return new Rect(origin.x, origin.y, origin.x + size.width, origin.y + size.height);
	}
}
