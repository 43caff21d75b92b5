/*
 * Static registry that finishes the added activities together. Adding under a name already present
 * replaces the entry in its old position. finishAll works in insertion order, skips activities
 * already finishing, then empties the map.
 */
package com.daltalin.client.android.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityStack {

	private static Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static void addActivity(Activity activity, String name) {
		activities.put(name, activity);
	}

	public static void finishAll() {
		for (Activity activity : activities.values()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
