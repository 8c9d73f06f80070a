package com.valnonor.haihai;

import android.app.Application;

import com.valnonor.haihai.util.MyActivityManager;

public class MainApplication extends Application {

	private MyActivityManager activityManager = new MyActivityManager();

	/**
	 * The open screens that extend BaseActivity, in the order they were created.
	 */
	public MyActivityManager getActivityManager() {
		return activityManager;
	}
}
