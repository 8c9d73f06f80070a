/*
 * Second step of registration for the phone number passed in the intent. It collects an avatar,
 * name, gender, university and enrollment year, then creates the account on the server. The avatar
 * is taken with the camera or picked from the gallery, sent to the crop screen, and the cropped
 * copy is shown as a circle. The university comes from the local database through two chained
 * dialogs, first the province and then the school. Sign-up encodes the cropped file and checks
 * each field in turn. On success it stores the returned user together with the shared id, token
 * and phone, then opens MainActivity as a fresh task.
 */
package com.valnonor.haihai.activity.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.University;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.data.database.UniversitySqlHelper;
import com.valnonor.haihai.hx.utils.ImageUtils;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.widget.CustomListDialog;
import com.valnonor.haihai.widget.cropimage.CropImage;

import java.io.File;
import java.util.List;

public class ExtraInfoActivity extends Activity implements View.OnClickListener {
	private static String TAG="ExtraInfoActivity";
	private ImageView boy, girl, avatar;
	private Button btnSignUp;
	private EditText name, university, enrollYear;
	private String phone;
	private ActionBar actionBar;
	/**
	 * Gender starts as boy, "M", until one of the gender buttons is tapped.
	 */
	private boolean isBoy = true;
	/**
	 * Camera photos are written under this directory in external storage, and it is created on
	 * demand before each capture.
	 */
	private static File tempPicDirectory = new File(Environment
			.getExternalStorageDirectory() + "/haihai/pic");
	private String[] years;
	/**
	 * year and universityId stay 0 until their dialogs set them, each together with its text
	 * field. Because of this, the non-blank checks in createUser on those fields also mean the
	 * numbers were chosen.
	 */
	private int year;
	private int universityId;
	private String gender = "M";
	/**
	 * The camera request writes to this Uri, and onActivityResult reads the path back from it
	 * instead of from the returned intent.
	 */
	public static Uri pictureUrl;
	/**
	 * Path of the uncropped picture; the crop screen saves its result to this path plus
	 * ".save.png", which is the file sign-up encodes.
	 */
	private String imagePath;
	/**
	 * Request codes for the picker intents; the crop screen uses the literal 3.
	 */
	protected static final int SELECT_FILE = 1;
	protected static final int REQUEST_CAMERA = 0;
	private boolean avatarSelected=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		phone = getIntent().getStringExtra("phone");
		initView();
	}

	private void initView() {
		// setDisplayOptions replaces every display flag, which is why home-as-up and the title are
		// switched back on right after.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		university = (EditText) findViewById(R.id.editText_university);
		enrollYear = (EditText) findViewById(R.id.editText_enroll_year);
		btnSignUp = (Button) findViewById(R.id.btn_signup);
		name = (EditText) findViewById(R.id.editText_name);
		boy = (ImageView) findViewById(R.id.imageButton_boy);
		girl = (ImageView) findViewById(R.id.imageButton_girl);
		avatar = (ImageView) findViewById(R.id.imageView_avatar);
		btnSignUp.setOnClickListener(this);
		boy.setOnClickListener(this);
		girl.setOnClickListener(this);
		avatar.setOnClickListener(this);
		university.setOnClickListener(this);
		enrollYear.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int eventID = v.getId();
		switch (eventID) {
		case R.id.imageView_avatar:
			selectImage();
			break;
		case R.id.imageButton_boy:
			boy.setImageResource(R.drawable.btn_sex_boy_sel);
			girl.setImageResource(R.drawable.btn_sex_girl_nor);
			isBoy = true;
			gender = "M";
			Log.i("tag", isBoy + "");
			break;
		case R.id.imageButton_girl:
			boy.setImageResource(R.drawable.btn_sex_boy_nor);
			girl.setImageResource(R.drawable.btn_sex_girl_sel);
			isBoy = false;
			gender = "F";
			Log.i("tag", isBoy + "");
			break;
		case R.id.editText_university:
			final UniversitySqlHelper universitySqlHelper = new UniversitySqlHelper(
					getApplicationContext());
			// Until the university table exists, a toast is shown and no dialog opens.
			if (universitySqlHelper.universityExist()) {
				final List<String> cs = universitySqlHelper.getProvinces();
				CustomListDialog customListDialog = new CustomListDialog(this,
						"选择城市", cs);
				// The array is sized to cs, so toArray fills this same array, and provinces[which]
				// is the tapped row of the first dialog.
				final String[] provinces = new String[cs.size()];
				ArrayAdapter<String> spinner_countries = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item, cs
								.toArray(provinces));
				new AlertDialog.Builder(this).setTitle("选择所在城市")
						.setAdapter(spinner_countries,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String city = provinces[which]
												.toString();
										List<University> us = universitySqlHelper
												.getUniversitiesOfProvince(city);

										// Parallel arrays: index i holds the id and the name of
										// the same university. With A (id 7) and B (id 9), tapping
										// the second row shows B and sets universityId to 9.
										final Integer[] universityIds = new Integer[us
												.size()];
										final String[] universities = new String[us
												.size()];
										for (int i = 0; i < us.size(); i++) {
											universityIds[i] = us.get(i)
													.getId();
											universities[i] = us.get(i)
													.getName();
										}

										ArrayAdapter<String> spinner_schools = new ArrayAdapter<String>(
												ExtraInfoActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												universities);

										new AlertDialog.Builder(
												ExtraInfoActivity.this)
												.setTitle("选择学校")
												.setAdapter(
														spinner_schools,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																university
																		.setText(universities[which]
																				.toString());
																universityId = universityIds[which];
																// The year field is only made visible once a school
																// has been chosen.
																enrollYear
																		.setVisibility(View.VISIBLE);
																dialog.dismiss();
															}
														}).create().show();
										// The province dialog is closed after the school dialog
										// has been shown on top of it.
										dialog.dismiss();
									}
								}).create().show();
			} else {
				Toast.makeText(this, "正在读取学校信息，请稍后", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.editText_enroll_year:
			// Each entry of the years array is parsed with Integer.parseInt, so the resource must
			// hold plain numbers.
			years = getResources().getStringArray(R.array.years);
			ArrayAdapter<String> spinner_years = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item, years);
			new AlertDialog.Builder(this).setTitle("选择入学年份")
					.setAdapter(spinner_years,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									enrollYear.setText(years[which].toString());
									year=Integer.parseInt(years[which]);
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.btn_signup:
			// imagePath is set only after a camera or gallery result, so a blank path means no
			// picture was chosen yet.
			if (StringUtils.isBlank(imagePath)) {
				Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
			} else {
				// The encoded file is the cropped copy that is shown, saved beside the picture
				// under imagePath + ".save.png"; a cancelled crop leaves none, so nothing is sent.
				createUser(ImageUtils.getImageEncoded(imagePath + ".save.png"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in this order: avatar, name, university, year. The first blank one shows its
	 * toast and stops, and the request is sent only when all four pass.
	 */
	private void createUser(String avatarUrl) {
		if(StringUtils.isBlank(avatarUrl)){
			Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isBlank(name.getText().toString())){
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isBlank(university.getText().toString())){
			Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isBlank(enrollYear.getText().toString())){
			Toast.makeText(this, "请选择入学年份", Toast.LENGTH_SHORT).show();
		}else {
			UserApiClient.getInstance().createUser(phone,
					name.getText().toString(), gender, avatarUrl, universityId, year,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);				
							// The response carries the user's token, so only the status is logged
							Log.d(TAG+"createUser", "onSuccess " + statusCode);
							// A non-200 status, missing data or an unparsable user does nothing,
							// and the screen stays open.
							if (statusCode == 200) {
								DataJsonResult<JSONObject> result = JsonHelper.parseDataJson(content);
								Log.d("tag", "data:" + result.getMessage());
								if (result.getData() != null) {
									User userData = JsonHelper.parseData(result.getData(),User.class);
									if (userData != null) {
										Log.d("tag", "userData "+userData.getUsername());
										// The user record and the shared id, token and phone are
										// saved here; SettingActivity later reads the phone and
										// clears the id and token.
										UserModule.getInstance().insertUser(userData,getApplicationContext());
										UserModule.getInstance().setSharedUserId(ExtraInfoActivity.this, userData.getId());
										UserModule.getInstance().setSharedUserToken(ExtraInfoActivity.this, userData.getToken());
										UserModule.getInstance().setSharedUserPhone(ExtraInfoActivity.this, phone);
										Intent intent = new Intent(
												ExtraInfoActivity.this,
												MainActivity.class);
										// NEW_TASK with CLEAR_TASK removes the registration
										// screens from the back stack, so Back from the main
										// screen cannot return here.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										finish();
									}
								}

							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.d("tag", "onFailure"+content);
							// Every failure shows the same network toast, whatever the error.
							Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
						};
					});
		}
	}

	/********** 照片选择 start ************/
	private void selectImage() {
		final CharSequence[] items = { "拍照", "从相册中获取", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传头像");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The tapped row is matched by comparing its label with the same array, so
				// changing a label only needs this array.
				if (items[item].equals("拍照")) {
					tempPicDirectory.mkdirs();
					// The file name uses the current time in milliseconds, which gives each
					// capture a separate .jpg.
					File picture = new File(tempPicDirectory, System
							.currentTimeMillis() + ".jpg");
					pictureUrl = Uri.fromFile(picture);
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
					startActivityForResult(i, REQUEST_CAMERA);
				} else if (items[item].equals("从相册中获取")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_FILE);
				} else if (items[item].equals("取消")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	private void startCropImage(String filePath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", filePath);
		intent.putExtra("image-save-path", filePath + ".save.png");
		intent.putExtra("scale", true);

		// Equal aspect values request a square crop, and its result comes back under request code
		// 3.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				if (pictureUrl != null) {
					// The photo's file path is taken from the Uri stored before the capture.
					imagePath = pictureUrl.getPath();
					startCropImage(imagePath);
				}

			}

			break;
		case SELECT_FILE:
			if (resultCode == RESULT_OK) {
				// This local variable hides the static field. The gallery's content Uri is turned
				// into a file path so the crop screen can read it.
				Uri pictureUrl = imageReturnedIntent.getData();
				imagePath = ImageUtils.getAbsoluteImagePath(pictureUrl, this);
				startCropImage(imagePath);
			}
			break;
		case 3:
			// The crop screen may return no data when it is cancelled
			String path = imageReturnedIntent != null ? imageReturnedIntent
					.getStringExtra("image-save-path") : null;
			// A cancelled crop returns no path, so the avatar and the flag stay unchanged.
			if (path != null) {
				Log.d("tag", path);
				ImageViewUtils utils = new ImageViewUtils();
				utils.displayCircleImage(this, "file:///" + path, avatar);
				avatarSelected = true;
			}
			break;
		default:
			break;
		}

	}

}
