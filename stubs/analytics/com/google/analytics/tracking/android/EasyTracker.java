package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics SDK's EasyTracker, which no package registry serves. It keeps the
 * three members the activities call and records and sends nothing.
 */
public class EasyTracker {

	private static final EasyTracker istanza = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return istanza;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
