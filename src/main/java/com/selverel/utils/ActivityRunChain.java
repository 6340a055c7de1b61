package com.selverel.utils;

import android.app.Activity;

public class ActivityRunChain {
	/**
	 * Work to run as an activity is created and as it stops.
	 */
	public interface ChainRunnable {
		void onCreate(Activity a);
		void onStop(Activity a);
	}
}
