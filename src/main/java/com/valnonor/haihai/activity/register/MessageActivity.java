/*
 * Runs the SMS verification step. It sends a code to a phone number, locks the resend link for 60
 * seconds, and checks the four-character code the user enters. The phone comes from the intent, or
 * from a text field when none is given. After the server accepts the code, PasswordActivity opens
 * with the phone and the caller's "from" value.
 */
package com.valnonor.haihai.activity.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;

public class MessageActivity extends Activity implements View.OnClickListener {

	private Button btnNext;

	@InjectView(R.id.textView_resend)
	TextView resend;
	@InjectView(R.id.editText_message)
	EditText messagEditText;
	private TextView tvPhone;
	private EditText etPhone;

	private String phone;
	/**
	 * Passed on to PasswordActivity unchanged; it defaults to "message" when the caller gives
	 * none.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("短信验证");
		// Injection must follow setContentView so the annotated views already exist.
		ButterKnife.inject(this);
		this.phone = this.getIntent().getStringExtra("phone");
		this.from = this.getIntent().getStringExtra("from");
		if(from == null){
			from = "message";
		}
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests an SMS code for the current phone. On HTTP 200 it shows the server's message and
	 * starts the resend countdown; failures are only logged.
	 */
	private void sendMessage() {
		UserApiClient.getInstance().sendSmsCode(phone,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<Integer> result = JsonHelper
									.parseDataJson(content);
							Log.d("tag", "data:" + result.getMoreInfo());
							Toast.makeText(getApplicationContext(),
									result.getMoreInfo(), Toast.LENGTH_LONG)
									.show();
							countDownForCodeValidation();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}

				});
	}

	protected void countDownForCodeValidation() {
		// Resend stays unclickable until onFinish, which blocks repeat requests during the 60 s
		// window.
		resend.setClickable(false);
		CountDownTimer Count = new CountDownTimer(60 * 1000, 1000) { // 构造CountDownTimer对象

			public void onTick(long millisUntilFinished) { // 重写父类的onTick()方法
				// Integer division drops the fraction, so 59800 ms left shows as 59 followed by
				// the seconds unit.
				resend.setText(millisUntilFinished / 1000 + "秒"); // 设置倒计时时间
			}

			public void onFinish() { // 重写父类的onFinish()方法
				resend.setText("重新发送");
				resend.setClickable(true);
			}
		};
		Count.start(); // 调用start()方法开始倒计时
	}

	private void initView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		messagEditText = (EditText) findViewById(R.id.editText_message);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		// A phone passed in is shown read-only and the code is sent at once. Otherwise the user
		// types a number into etPhone and taps resend to send the code.
		if (!phone.isEmpty()) {
			etPhone.setVisibility(View.GONE);
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(phone);
			sendMessage();
		} else {
			etPhone.setVisibility(View.VISIBLE);
			tvPhone.setVisibility(View.GONE);
		}
		resend = (TextView) findViewById(R.id.textView_resend);
		btnNext.setOnClickListener(this);
		resend.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Only exactly four characters pass. For example "123" or "12345" shows the error
			// toast and is not sent.
			if (messagEditText.getText().length() == 4) {
				String code = messagEditText.getText().toString();
				checkSmsMessageCode(code);

			} else {
				Toast.makeText(this, "验证码输入有误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.textView_resend:
			// While etPhone is shown the number is read from it on every tap, so corrections count.
			if(etPhone.getVisibility() == View.VISIBLE){
				phone=etPhone.getText().toString();
			}
			// The number is checked with StringUtils.isMobileNO before any request; an invalid
			// number returns focus to the input field.
			if (StringUtils.isMobileNO(phone)) {
				sendMessage();
			} else {
				Toast.makeText(this, "输入手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
				etPhone.requestFocus();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the code for server validation. It returns false in every case, so the outcome arrives
	 * only through the callback.
	 */
	private boolean checkSmsMessageCode(String code) {
		// When no phone came with the intent, the number typed in etPhone is read at submit time.
		if(phone.isEmpty()){
			phone=etPhone.getText().toString();
		}
		UserApiClient.getInstance().validateSmsCode(phone, code,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<Integer> result = JsonHelper
									.parseDataJson(content);
							Log.d("tag", "data:" + result.getMoreInfo());
							Toast.makeText(getApplicationContext(),
									result.getMoreInfo(), Toast.LENGTH_LONG)
									.show();
							// A data value of 1 means the code was accepted. Any other value only
							// shows the toast and keeps the user on this screen.
							if (result.getData() == 1) {
								Intent intent = new Intent(MessageActivity.this,
										PasswordActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("from", from);
								startActivity(intent);
							}
							
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}

				});
		return false;
	}

}
