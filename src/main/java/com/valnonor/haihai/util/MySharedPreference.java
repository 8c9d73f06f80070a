package com.valnonor.haihai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings. A missing key reads as "", and storing null removes the key.
 */
public class MySharedPreference {

	private SharedPreferences preferences;

	public MySharedPreference(Context context) {
		preferences = context.getSharedPreferences(IConstants.PACKAGE_NAME,
				Context.MODE_PRIVATE);
	}

	public void setKeyStr(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getKeyStr(String key) {
		return preferences.getString(key, "");
	}
}
