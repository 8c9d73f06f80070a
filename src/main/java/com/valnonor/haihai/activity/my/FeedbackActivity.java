package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.haihai.R;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

/**
 * Sends the typed feedback and a way to reach the user to the server.
 */
public class FeedbackActivity extends Activity {

	private EditText text;
	private EditText contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting_feedback);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("意见反馈");
		text = (EditText) findViewById(R.id.text_feedback);
		contact = (EditText) findViewById(R.id.text_feedback_contact);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.publish:
			send();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void send() {
		UserApiClient.getInstance().feedback(UserModule.getInstance().getSharedUserToken(this),
				text.getText().toString(), contact.getText().toString(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (statusCode == 200) {
							DataJsonResult<Boolean> dataJsonResult = JsonHelper.parseDataJson(content);
							Toast.makeText(FeedbackActivity.this, dataJsonResult.getMoreInfo(), Toast.LENGTH_SHORT).show();
							if (dataJsonResult.getCode().equals("200")) {
								finish();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}
				});
	}
}
