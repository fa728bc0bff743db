/*
 * Keeps a process-wide list of open activities, with every access synchronized on the class;
 * adding an activity that is already listed does nothing, so each one appears at most once.
 */
package com.evvadex.d9000;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open now. Each adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityList {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
