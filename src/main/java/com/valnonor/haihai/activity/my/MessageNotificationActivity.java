package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valnonor.haihai.R;
import com.valnonor.haihai.util.MySharedPreference;

/**
 * Three notification switches (chat messages, comments, likes), kept on this device for the user
 * of the "phone" extra. A switch never touched is on.
 */
public class MessageNotificationActivity extends Activity {

	private static final int[] SWITCHES = {R.id.switch1, R.id.switch2, R.id.switch3};
	private static final String[] KEYS = {"conversationNotification", "commentNotification", "zanNotice"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notification);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("消息通知");
		final MySharedPreference preference = new MySharedPreference(this);
		String phone = getIntent().getStringExtra("phone");
		for (int i = 0; i < SWITCHES.length; i++) {
			final String key = phone + KEYS[i];
			Switch view = (Switch) findViewById(SWITCHES[i]);
			view.setChecked(!"off".equals(preference.getKeyStr(key)));
			view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					preference.setKeyStr(key, checked ? "on" : "off");
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
