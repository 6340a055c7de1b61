package com.selverel.utils;

import android.app.Activity;

/**
 * Only a holder for the ChainRunnable interface.
 */
public class ActivityRunChain {
	/**
	 * Work to run as an activity starts and as it stops.
	 */
	public interface ChainRunnable {
		void onStart(Activity a);
		void onStop(Activity a);
	}
}
