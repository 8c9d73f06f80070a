/*
 * Runs a screen for creating a circle: the user picks one of twelve categories from a dropdown,
 * types a name and takes or picks a picture, which is cropped and previewed. Picking goes from the
 * avatar click through a choice dialog and a camera or gallery activity, then to the crop
 * activity, and each result comes back through onActivityResult, which keeps the latest file path
 * in imagePath. Publishing from the menu checks the inputs, fetches an upload token, uploads the
 * picture, and after a good upload calls publish again to send the create request. The fields
 * type, imagePath, image and uploaded carry state between these asynchronous callbacks.
 */
package com.valnonor.haihai.activity.event;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valnonor.haihai.R;
import com.valnonor.haihai.hx.utils.ImageUtils;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.util.media.QiniuImageUploadUtil;
import com.valnonor.haihai.widget.cropimage.CropImage;

import java.io.File;
import java.text.ParseException;

public class GroupCreateActivity extends Activity implements View.OnClickListener{
	private static String TAG = "GroupCreateActivity";
	/**
	 * Camera photos are written into this folder on external storage, which is created before each
	 * capture.
	 */
	private static File tempPicDirectory = new File(Environment
			.getExternalStorageDirectory() + "/haihai/pic");
	/**
	 * imagePath is the local file of the current picture (the cropped copy once cropping returns).
	 * image is the remote URL made from the upload key.
	 */
	private String imagePath, image;
	private boolean uploaded; // 图片是否已上传成功
	private LinearLayout llGroupItem, llGroupList;
	private ImageView ivAvatar, ivGroupList;
	/**
	 * Stays empty until a category is tapped, then holds its 1-based index as text, which valid()
	 * requires.
	 */
	private String type = "";
	private EditText etGroupName;
	private TextView tvGroupList;
	private TextView[] tvGroupItem;
	private ImageViewUtils imageViewUtils = new ImageViewUtils();
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		setContentView(R.layout.activity_create_group);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_group, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like back. The create_group item starts the validate, upload and publish
		// chain.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.create_group:
			try {
				publish();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		setContentView(R.layout.activity_create_group);
		llGroupItem = (LinearLayout) findViewById(R.id.ll_group_item);
		llGroupList = (LinearLayout) findViewById(R.id.ll_group_list);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivGroupList = (ImageView) findViewById(R.id.iv_group_list);
		etGroupName = (EditText) findViewById(R.id.et_group_name);
		tvGroupList = (TextView) findViewById(R.id.tv_group_list);
		// Only the dropdown header and the avatar use this listener, and onClick tells them apart
		// by view id.
		llGroupList.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			selectImage();
			break;
		case R.id.ll_group_list:
			llGroupItem.setVisibility(LinearLayout.VISIBLE);
			// Each open rebinds twelve labels to the even-numbered children of llGroupItem and
			// sets their texts, skipping GROUPCATEGORY[0]. For example, i = 0 uses child 0 with
			// GROUPCATEGORY[1], and i = 11 uses child 22 with GROUPCATEGORY[12], so that layout
			// needs at least 23 children and the array at least 13 entries.
			tvGroupItem = new TextView[12];
			ivGroupList.setBackgroundResource(R.drawable.up_arrow_icon);
			for (int i = 0; i < tvGroupItem.length; i++) {
				tvGroupItem[i] = (TextView) llGroupItem.getChildAt(i * 2);
				tvGroupItem[i].setText(IConstants.GROUPCATEGORY[i + 1]);
				// A final copy of the index is needed because the anonymous listener runs later
				// and cannot read the loop variable.
				final int flag = i;
				tvGroupItem[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keeps type aligned with the GROUPCATEGORY index. Tapping the third label
						// (flag 2) stores "3" and shows that label in the header.
						type = "" + (flag + 1);
						tvGroupList.setText(tvGroupItem[flag].getText()
								.toString());
						llGroupItem.setVisibility(LinearLayout.GONE);
						ivGroupList.setBackgroundResource(R.drawable.down_arrow_icon);
					}
				});
			}
			break;
		}

	}

	private void publish() throws ParseException {
		if (valid()) {
			// The same key names the uploaded object and builds the image URL, so both refer to
			// one file. Example: phone 13800000000 and a clock of 12345 give "circle/13800000000/"
			// plus the 32-character MD5 of "12345.png".
			// The image is uploaded first; its upload's OK answer calls publish() again, which
			// then sends the request.
			if (!uploaded) {
				String key = "circle/"
						+ UserModule.getInstance().getSharedUserPhone(this)
						+ "/"
						+ QiniuImageUploadUtil.getInstance().parseStrToMd5L32(
								System.currentTimeMillis() + ".png");
				getQiniuToken(imagePath, key);
				// The URL is set before the upload finishes. If the upload fails, uploaded stays
				// false, so the next publish makes a new key and a new URL.
				image = QiniuImageUploadUtil.domain + key;
				return;
			}
			// Cleared before sending, so any later publish uploads the picture again.
			uploaded = false;
			EventApiClient.getInstance()
					.circlePublish(
							UserModule.getInstance().getSharedUserToken(this),
							etGroupName.getText().toString(), type, image,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									android.util.Log.d(TAG + "publish",
											"onSuccess" + content);
									// Only status 200 is handled. Any other status ends without a
									// message, and a null data object counts as a refusal whose
									// reason is shown.
									if (statusCode == 200) {
										DataJsonResult<JSONObject> dataJsonResult = JsonHelper
												.parseDataJson(content);
										JSONObject data = dataJsonResult
												.getData();
										if (data != null) {
											Toast.makeText(
													GroupCreateActivity.this,
													"发布成功", Toast.LENGTH_LONG)
													.show();
											Intent intent = new Intent();
											// The caller receives RESULT_OK with the extra
											// "result" set to "1".
											intent.putExtra("result", "1");
											setResult(RESULT_OK, intent);
											finish();
										} else {
											Toast.makeText(
													GroupCreateActivity.this,
													dataJsonResult.getMoreInfo(),
													Toast.LENGTH_LONG).show();
										}
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									super.onFailure(error, content);
									android.util.Log.d(TAG + "failure",
											"onFailure" + content);
									Toast.makeText(GroupCreateActivity.this,
											"发布失败，请检查网络连接", Toast.LENGTH_LONG).show();
								}
							});
		}

	}

	/**
	 * The checks run in order (category, name, picture), and only the first failure is shown.
	 * imagePath is set as soon as the camera or gallery returns, so an uncropped picture also
	 * passes.
	 */
	private boolean valid() {
		if (type.isEmpty()) {
			Toast.makeText(this, "请至少选择一种类型!", Toast.LENGTH_LONG).show();
			return false;
		}
		if (StringUtils.isBlank(etGroupName.getText().toString())) {
			Toast.makeText(this, "请取个名字!", Toast.LENGTH_LONG).show();
			return false;
		}
		if (imagePath == null) {
			Toast.makeText(this, "请上传一张图片!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void selectImage() {
		// The tapped entry is matched by its label text, so these labels and the comparisons below
		// must stay identical.
		final CharSequence[] items = { "拍照", "从相册中获取", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加头像");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("拍照")) {
					// The photo file is named by the current time in milliseconds. Its URI goes
					// into the static pictureUrl so onActivityResult can read the path back after
					// the camera returns.
					tempPicDirectory.mkdirs();
					File picture = new File(tempPicDirectory,
							System.currentTimeMillis() + ".jpg");
					pictureUrl = Uri.fromFile(picture);
					Intent i = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
					startActivityForResult(i, REQUEST_CAMERA);

				} else if (items[item].equals("从相册中获取")) {

					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_FILE);

				} else if (items[item].equals("取消")) {
					dialog.dismiss();
				}
			}
		});

		builder.show();
	}

	/**
	 * The crop result is saved beside the source with ".save.png" appended, so /x/123.jpg becomes
	 * /x/123.jpg.save.png. The 3:3 ratio gives a square crop.
	 */
	private void startCropImage(String imagePath) {
		Intent intent = new Intent(GroupCreateActivity.this, CropImage.class);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("image-save-path", imagePath + ".save.png");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);

		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Runs in two steps: the user API returns a token, and the image is uploaded under fileName
	 * with that token. Every failure along the way ends with a toast and no publish.
	 */
	private void getQiniuToken(final String imagePath, final String fileName) {
		UserApiClient.getInstance().getQiniuToken(
				UserModule.getInstance().getSharedUserToken(this), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper
									.parseDataJson(content);
							// The upload starts only on status 200 with a data object. Otherwise
							// nothing is uploaded and the circle is not created.
							if (dataJsonResult.getData() != null) {
								String token = (String) dataJsonResult
										.getData().get("token");
								QiniuImageUploadUtil.getInstance()
										.uploadImage(imagePath, fileName, token, new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo info,
													org.json.JSONObject response) {
												Log.d("tag", "onSuccess" + response + info);
												// Setting uploaded before calling publish again
												// makes valid() run a second time and skip to the
												// create request. That request uses the form values
												// as they are at that moment.
												if (info.isOK()) {
													uploaded = true;
													try {
														publish();
													} catch (ParseException e) {
														e.printStackTrace();
													}
												} else {
													Toast.makeText(GroupCreateActivity.this, "图片上传失败",
															Toast.LENGTH_LONG).show();
												}
											}
										});
							} else {
								Toast.makeText(GroupCreateActivity.this,
										dataJsonResult.getMoreInfo(), Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						Toast.makeText(GroupCreateActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * These request codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	protected static final int REQUEST_CAMERA = 0;
	protected static final int SELECT_FILE = 1;
	private static final int CROP_PICTURE = 3;
	public static Uri pictureUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Cancelled results are ignored, so imagePath and the preview keep their earlier values.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				if (resultCode == RESULT_OK && pictureUrl != null) {
					imagePath = pictureUrl.getPath();
					startCropImage(imagePath);
				}
				break;
			// 相册返回
			case SELECT_FILE:
				if (resultCode == RESULT_OK) {
					// The gallery returns a content URI, which ImageUtils turns into a file path
					// for the crop activity.
					Uri selectedImage = imageReturnedIntent.getData();
					imagePath = ImageUtils.getAbsoluteImagePath(selectedImage,
							this);
					startCropImage(imagePath);
				}
				break;
			// 裁剪返回
			case CROP_PICTURE:
				// The cropped path replaces the original. If the extra is missing, imagePath
				// becomes null and valid() will ask for a picture again.
				imagePath = imageReturnedIntent
						.getStringExtra("image-save-path");
				if (imagePath != null) {
					imageViewUtils.displayImage(this, imagePath, ivAvatar);
					Log.d("tag", imagePath);
				}
				break;
			}
		}

	}

}
