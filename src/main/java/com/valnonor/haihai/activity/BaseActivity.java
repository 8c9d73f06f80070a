package com.valnonor.haihai.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valnonor.haihai.MainApplication;

/**
 * Base of the content screens: each is kept in the application's activity manager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainApplication) getApplication()).getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		((MainApplication) getApplication()).getActivityManager().popActivity(this);
		super.onDestroy();
	}
}
