/*
 * Shows the signed-in user's avatar and name at the top of a settings screen and sends taps on its
 * five rows to other screens. The activity is the click listener for every row, and onClick picks
 * the action by view id. Two rows first ask for confirmation in a dialog. Clearing the cache
 * empties two named ACache stores. Logging out wipes the stored user id, token and password, opens
 * InitActivity, finishes this screen and ends the process.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.register.InitActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.media.ImageViewUtils;

import org.afinal.simplecache.ACache;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * All five rows register this activity in initView, so one onClick serves them and tells them
	 * apart by their layout ids.
	 */
	private RelativeLayout  logout,info,rlAccountSecure, rlMessageNotification, rlClearCache;
	private ImageViewUtils imageViewUtils;
	private ImageView avatar;
	private TextView name;
	/**
	 * Both caches stay null until the clear-cache dialog is confirmed, and they are looked up
	 * again by name on each confirmation.
	 */
	private ACache mActivityCache;
	private ACache mDynamicCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("设置");
		setContentView(R.layout.fragment_setting);
		info=(RelativeLayout)findViewById(R.id.setting_basicinfo);
		rlAccountSecure = (RelativeLayout) findViewById(R.id.rl_account_secure);
		rlMessageNotification = (RelativeLayout) findViewById(R.id.rl_message_notification);
		rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		logout=(RelativeLayout)findViewById(R.id.setting_logout);
		avatar=(ImageView)findViewById(R.id.setting_avatar);
		name=(TextView)findViewById(R.id.setting_name);
		info.setOnClickListener(this);
		rlAccountSecure.setOnClickListener(this);
		rlMessageNotification.setOnClickListener(this);
		rlClearCache.setOnClickListener(this);
		logout.setOnClickListener(this);
		imageViewUtils = new ImageViewUtils();
		// A stored user is expected here, because getAvatar and getUsername are called on the
		// result without a null check.
		User user=UserModule.getInstance().getUser(this);
		// The avatar URL is drawn as a circular image into the header ImageView.
		imageViewUtils.displayCircleImage(this, user.getAvatar(), avatar);
		name.setText(user.getUsername());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow in the action bar acts as Back, and the item still goes on to super,
		// whose return value is the result.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_basicinfo:
			startActivity(new Intent(this,InfosActivity.class));
			break;
		case R.id.rl_account_secure:
			Intent intent=new Intent(this,AccountSecureActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_message_notification:
			Intent messageIntent = new Intent(this,
					MessageNotificationActivity.class);
			// The phone comes from the shared user values written at registration; logout does not
			// clear it.
			messageIntent.putExtra("phone", UserModule.getInstance().getSharedUserPhone(this));
			startActivity(messageIntent);
			break;
		case R.id.rl_clear_cache:
			AlertDialog.Builder clearCacheBuilder = new AlertDialog.Builder(this);
			clearCacheBuilder.setTitle("提示");
			clearCacheBuilder.setMessage("是否确认清除缓存");
			clearCacheBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each store is opened by its name and then emptied completely by
							// clear(), so no entry in either name survives the confirmation.
							mActivityCache = ACache
									.get(SettingActivity.this, "mActivityCache");
							mDynamicCache = ACache
									.get(SettingActivity.this, "DynamicCache");
							mActivityCache.clear();
							mDynamicCache.clear();
							Toast.makeText(SettingActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
							
						}
					});
			clearCacheBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			clearCacheBuilder.create().show();
			break;
		case R.id.setting_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否确认退出?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Id, token and password are set to null before InitActivity
								// starts, so the next screen finds no saved login; the phone is
								// left in place.
								UserModule.getInstance().setSharedUserId(SettingActivity.this, null);
								UserModule.getInstance().setSharedUserToken(SettingActivity.this, null);
								UserModule.getInstance().setSharedPwd(SettingActivity.this, null);
								startActivity(new Intent(SettingActivity.this,InitActivity.class));
								finish();
								// finish() followed by System.exit(0) ends the whole process after
								// InitActivity has been requested.
								System.exit(0);
							}
						});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		
		default:
			break;
		}
	};

	private void checkVersion(){
	}
}
