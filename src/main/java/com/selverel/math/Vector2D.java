/*
 * Mutable 2D float vector whose operations mostly overwrite the receiver in place rather than
 * returning new vectors. Static helpers convert between Vector2D arrays and flat x,y float arrays
 * and scale or copy whole arrays.
 */
package com.selverel.math;

import android.view.MotionEvent;

public class Vector2D {
	public float x, y;
	
	public Vector2D() { x = 0.0f; y = 0.0f; }
	public Vector2D(Vector2D v) { x = v.x; y = v.y; }
	public Vector2D(float ax, float ay) { x = ax; y = ay; }
	public Vector2D(float[] xy) {
		this(xy[0], xy[1]);
	}
	
	public void set(float ax, float ay) { x = ax; y = ay; }
	public void set(Vector2D a) { set( a.x, a.y ); }
	public void zero() {
		this.y = this.x = 0;
	}
	/**
	 * Copies src[start..start+len) into dest[0..len) through set, so every dest element must
	 * already exist.
	 */
	public static void memcpy(Vector2D[] dest, Vector2D[] src, int start, int len) {
		for(int i = start; i < start + len; i++) 
			dest[i - start].set(src[i]);
	}
	
	/**
	 * Stores start minus end in this vector; sub passes this as start, giving this minus b.
	 */
	public void diff( Vector2D start, Vector2D end ) {
		x = start.x - end.x; y = start.y - end.y;
	}
	
	public void sub(Vector2D b) {
		diff(this, b);
	}
	
	public float dis2() {
		return (x * x + y * y);
	}
	
	public void event(MotionEvent ev) {
		x = ev.getX(); 
		y = ev.getY();
	}
	
	// return distance squared
	public float dis2(Vector2D mine) {
		// Works on a copy so the receiver keeps its value.
		Vector2D newpt = new Vector2D(this);
		newpt.diff(this, mine);
		return newpt.dis2();
	}
	
	public float length() {
		return (float)Math.sqrt(dis2());
	}
	
	/**
	 * Replaces this with frombase minus this, turning (1,1) with frombase (4,5) into (3,4).
	 */
	public void to(Vector2D frombase ) {
		set( frombase.x - x, frombase.y - y );
	}
	
	public void move(Vector2D dis) {
		add(dis);
	}
	
	public void move(float dx, float dy) {
		x += dx;
		y += dy;
	}
	/**
	 * Adds dis divided by factor, so dis (10,4) with factor 2 moves by (5,2).
	 */
	public void move(Vector2D dis, float factor) {
		set( x + dis.x/factor, y + dis.y/factor );
	}
	
	public void add(Vector2D a) {
		set( a.x + x, a.y + y );
	}
	
	public void scale(float a) {
		x *= a;
		y *= a;
	}
	
	public void divide(float a) {
		x /= a;
		y /= a;		
	}
	
	public static void scale(Vector2D[] a, float s) {
		for(int i = 0; i < a.length; i++) {
			a[i].x *= s;
			a[i].y *= s;
		}
	}
	
	public float[] toFloatArray() {
		float[] r = { x, y };
		return r;
	}
	
	public static float[] toFloats( Vector2D[] v ) {
		return toFloats(v, 0, v.length-1);
	}
	
	/**
	 * end is inclusive: start 1, end 2 yields four floats x1,y1,x2,y2.
	 */
	public static float[] toFloats( Vector2D[] v, int start, int end ) {
		float[] points = new float[(end-start+1)*2];
		for ( int i = start; i <= end; i++ ) {
			points[(i-start)*2] = v[i].x;
			points[(i-start)*2+1] = v[i].y;
		}
		return points;
	}
	
	/**
	 * Expects an even length; {1,2,3,4} gives (1,2),(3,4), while an odd length fails when reading
	 * the missing last y.
	 */
	public static Vector2D[] toVector2Ds( float[] v ) {
		Vector2D[] vlist = new Vector2D[v.length / 2];
		for ( int i = 0; i < v.length;  i+=2) {
			Vector2D temp = new Vector2D();
			temp.x = v[i];
			temp.y = v[i+1];
			vlist[i/2] = temp;
		}
		return vlist;
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}

	@Override
	public Vector2D clone() {
		return new Vector2D(this);
	}

}
