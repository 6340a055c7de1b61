package com.selverel.utils;

/**
 * Measures the time since the last start(), or since creation before the first one.
 */
public class Timer {
	long startNanos = System.nanoTime();

	public void start() {
		startNanos = System.nanoTime();
	}

	public double seconds() {
		// 1,500,000,000 elapsed nanoseconds give 1.5 seconds.
		return (System.nanoTime() - startNanos) / 1e9;
	}
}
