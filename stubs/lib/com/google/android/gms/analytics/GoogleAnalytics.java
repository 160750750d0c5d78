/*
 * Plain stand-in for Google Analytics (its package is not served by the registries reached here):
 * it sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/** A tracker for the configuration in the given xml resource. */
	public Tracker newTracker(int configResId) {
		// configResId is ignored here; the library reads the tracker's settings from it.
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
