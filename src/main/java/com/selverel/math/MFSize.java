/*
 * Mutable integer width and height pair, both public and reassignable.
 */
package com.selverel.math;

public class MFSize {
	public int width, height;

	public MFSize(int w, int h) { width = w; height = h; }
}
