/*
 * Runs the launch screen. After a delay it either signs in again with the phone and password saved
 * from an earlier session, or shows the login and register entries. It also cross-fades a set of
 * launch images in an endless cycle. On first use it imports the bundled university list into the
 * local database in the background. The Handler holds every delayed step and is cleared in
 * onDestroy so none of them outlive the activity.
 */
package com.valnonor.haihai.activity.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.UniversitiesOfProvince;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.data.database.UniversitySqlHelper;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class InitActivity extends Activity {

	private static String TAG = "InitActivity";
	private Button btnLogin;
	private LinearLayout llRegister;
	/**
	 * Milliseconds used both as the length of every fade and as the delay between steps, so each
	 * step starts as the previous fade ends.
	 */
	public int animationTime = 4000;
	/**
	 * Created in onCreate. It queues the delayed startup runnable and every self-posting Animation
	 * step, and onDestroy clears all of them.
	 */
	private Handler handler;
	private ImageView biaotiImageView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		initView();
		// The bundled list is loaded only while the university table is empty, so the asset is
		// read once and later launches skip it.
		if (!new UniversitySqlHelper(this).universityExist()) {
			new LoadJsonResourceTask().execute();
		}
		handler = new Handler();
		// Runs after one animationTime delay (4000 ms), so the splash shows before either
		// automatic login or the buttons appear.
		Runnable init = new Runnable() {
			@Override
			public void run() {
				String pwd = UserModule.getInstance().getSharedPwd(
						getApplicationContext());
				// A stored password means credentials were saved earlier, so login is tried with
				// the stored phone and password. The buttons stay hidden unless that login fails.
				if (!pwd.isEmpty()) {
					login(UserModule.getInstance().getSharedUserPhone(
							getApplicationContext()), UserModule.getInstance()
							.getSharedPwd(getApplicationContext()));
				} else {
					btnLogin.setVisibility(View.VISIBLE);
					llRegister.setVisibility(View.VISIBLE);
				}
				YoYo.with(Techniques.TakingOff).duration(animationTime)
						.playOn(findViewById(R.id.image_launch));
				biaotiImageView.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(biaotiImageView);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch2));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch3));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch4));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch5));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch6));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch7));
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch8));
				// Starts the image cycle one delay later. This runnable fires at 4000 ms, and at
				// 8000 ms image_launch1 fades into image_launch2.
				handler.postDelayed(new Animation(R.id.image_launch1),
						animationTime);
			}
		};
		handler.postDelayed(init, animationTime);
	}

	/**
	 * One step of a repeating cross-fade over image_launch1 to image_launch8. Each step posts the
	 * next step before it animates, and image_launch8 wraps back to image_launch1. At 4000 ms per
	 * step, Animation(1) runs at 8000 ms, Animation(8) at 36000 ms and Animation(1) again at 40000
	 * ms, a 32000 ms cycle that lasts until onDestroy clears the handler.
	 */
	class Animation implements Runnable {
		/**
		 * The R.id of the image that fades out in this step; the step fades in the next image.
		 */
		private int image;

		public Animation(int image) {
			this.image = image;
		}

		@Override
		public void run() {
			switch (image) {
			case R.id.image_launch8:
				// The wrap-around case that makes the cycle endless.
				handler.postDelayed(new Animation(R.id.image_launch1),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch8));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch1));
				break;
			case R.id.image_launch7:
				handler.postDelayed(new Animation(R.id.image_launch8),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch7));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch8));
				break;
			case R.id.image_launch6:
				handler.postDelayed(new Animation(R.id.image_launch7),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch6));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch7));
				break;
			case R.id.image_launch5:
				handler.postDelayed(new Animation(R.id.image_launch6),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch5));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch6));
				break;
			case R.id.image_launch4:
				handler.postDelayed(new Animation(R.id.image_launch5),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch4));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch5));
				break;
			case R.id.image_launch3:
				handler.postDelayed(new Animation(R.id.image_launch4),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch3));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch4));
				break;
			case R.id.image_launch2:
				handler.postDelayed(new Animation(R.id.image_launch3),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch2));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch3));
				break;
			case R.id.image_launch1:
				handler.postDelayed(new Animation(R.id.image_launch2),
						animationTime);
				YoYo.with(Techniques.FadeOut).duration(animationTime)
						.playOn(findViewById(R.id.image_launch1));
				YoYo.with(Techniques.FadeIn).duration(animationTime)
						.playOn(findViewById(R.id.image_launch2));
				break;
			}
		}
	}

	private void initView() {
		biaotiImageView = (ImageView) findViewById(R.id.imageView_biaoti);
		// The login button opens NewLoginActivity, and the register row below opens
		// RegisterActivity.
		btnLogin = (Button) findViewById(R.id.btn_join);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(InitActivity.this,
						NewLoginActivity.class));
			}
		});
		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		llRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(InitActivity.this,
						RegisterActivity.class));
			}
		});
	}

	/**
	 * Loads the bundled university list and stores it through UniversitySqlHelper. onCreate runs it
	 * while the table is empty. The input parameters are ignored.
	 */
	class LoadJsonResourceTask extends AsyncTask<String, String, String> {

		/**
		 * Reads resource.json with a single read into a buffer sized by available(). Any
		 * IOException is printed and null is returned.
		 */
		@Override
		protected String doInBackground(String... uri) {
			String responseString = null;
			try {
				InputStream is = getAssets().open("resource.json");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				// The asset bytes are decoded as UTF-8.
				responseString = new String(buffer, "UTF-8");
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			List<UniversitiesOfProvince> universitiesOfProvinces = JSON
					.parseArray(result, UniversitiesOfProvince.class);
			new UniversitySqlHelper(getApplicationContext())
					.write(universitiesOfProvinces);
		}
	}

	/**
	 * Signs in with the given phone and password. Depending on the reply it opens
	 * ExtraInfoActivity, opens MainActivity, or reveals the manual login and register entries.
	 */
	private void login(final String phone, final String pwd) {
		UserApiClient.getInstance().signIn(phone, pwd,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("initLogintag", "onSuccess" + content + ":" + statusCode);
						// Only an HTTP 200 body is parsed; any other status code leaves the screen
						// as it is.
						if (statusCode == 200) {
							DataJsonResult<JSONObject> result = JsonHelper
									.parseDataJson(content);
							// The body carries its own code as the string "200". Any other value
							// is shown as a toast with the server's moreInfo, and the buttons are
							// revealed for manual login.
							if (result.getCode().equals("200")) {
								// A success with no user data sends the user to ExtraInfoActivity
								// with the phone, to complete their details.
								if (result.getData() == null) {
									Intent i = new Intent(InitActivity.this,
											ExtraInfoActivity.class);
									i.putExtra("phone", phone);
									startActivity(i);
								} else {
									User userData = JsonHelper.parseData(
											result.getData(), User.class);
									if (userData != null) {
										Log.d("tag",
												"userData "
														+ userData
																.getUsername());
										// Stores the user record, then saves the id, token and
										// phone in shared storage so later launches can reuse
										// them.
										UserModule.getInstance().insertUser(
												userData,
												getApplicationContext());
										UserModule.getInstance()
												.setSharedUserId(
														InitActivity.this,
														userData.getId());
										UserModule.getInstance()
												.setSharedUserToken(
														InitActivity.this,
														userData.getToken());
										UserModule.getInstance()
												.setSharedUserPhone(
														InitActivity.this, phone);
										Intent i = new Intent(InitActivity.this,
												MainActivity.class);
										// NEW_TASK with CLEAR_TASK empties the task before
										// MainActivity starts, so Back from MainActivity does not
										// return to this splash.
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
									}

								}

							} else {
								btnLogin.setVisibility(View.VISIBLE);
								llRegister.setVisibility(View.VISIBLE);
								Toast.makeText(getApplicationContext(),
										result.getMoreInfo(), Toast.LENGTH_SHORT)
										.show();
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("initLogintag", "onFailure" + content);
						Toast.makeText(getApplicationContext(), "请检查网络连接",
								Toast.LENGTH_SHORT).show();
						btnLogin.setVisibility(View.VISIBLE);
						llRegister.setVisibility(View.VISIBLE);
					}
				});

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Removing all pending callbacks stops the self-reposting Animation chain and any startup
		// runnable still waiting. Without this they would keep firing against the destroyed
		// activity's views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
