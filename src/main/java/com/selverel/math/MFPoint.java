/*
 * Mutable integer point; the constructor sets both public coordinates.
 */
package com.selverel.math;

public class MFPoint {
	public int x, y;

	public MFPoint(int ax, int ay) { x = ax; y = ay; }
}
