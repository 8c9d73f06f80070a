package com.valnonor.haihai.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that a flow can close several screens at once.
 */
public class MyActivityManager {

	private List<Activity> activities = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every kept activity that is not of the given class.
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.getClass().equals(cls)) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
