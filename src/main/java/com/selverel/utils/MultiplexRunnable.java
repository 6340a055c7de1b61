package com.selverel.utils;

/**
 * One callback for several events: num tells which, and the answer depends on it.
 */
public interface MultiplexRunnable {
	/**
	 * May return null; Config reads null as 0 or false.
	 */
	Object run(Object caller, int num);
}
