package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.register.MessageActivity;
import com.valnonor.haihai.module.UserModule;

/**
 * The account's phone number, and a row that changes the password: an SMS code to that phone
 * first, then the new password.
 */
public class AccountSecureActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acount_setting);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("账号与安全");
		((TextView) findViewById(R.id.account_number)).setText(UserModule.getInstance().getSharedUserPhone(this));
		findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra("phone", UserModule.getInstance().getSharedUserPhone(this));
		intent.putExtra("from", "modifypwd");
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
