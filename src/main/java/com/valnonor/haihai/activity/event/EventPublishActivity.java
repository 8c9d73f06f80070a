/*
 * Lets a user compose an event: pick one of eight type icons, fill title, time, address and
 * message, attach cropped photos, and send it from the menu. Photos come from the camera or
 * gallery, go through the crop screen and land in imagePaths, whose last entry is always the
 * add-picture placeholder. Publishing takes two passes. The first publish() call starts a token
 * request and an upload for each photo, records each URL in images, and each OK upload bumps
 * uploaded. The upload that brings uploaded to images.size() calls publish() again, which posts
 * the event with those URLs.
 */
package com.valnonor.haihai.activity.event;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valnonor.haihai.R;
import com.valnonor.haihai.adapter.PublishImageAdapter;
import com.valnonor.haihai.hx.utils.ImageUtils;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;
import com.valnonor.haihai.util.media.QiniuImageUploadUtil;
import com.valnonor.haihai.widget.HorizontalListView;
import com.valnonor.haihai.widget.cropimage.CropImage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventPublishActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView zixi, bangmang, yundong, haige, yuefan, dianying, youxi, qita;// 8种活动对应的控件
	/**
	 * Stays at 1 until an icon is clicked, so typeSelected, not this value, tells valid() whether
	 * a choice was made.
	 */
	private int publishType = 1;// 活动类型
	private EditText message, time, address, title;
	private HorizontalListView listview;
	private PublishImageAdapter mAdapter;
	protected static final String TAG = "EventPublishActivity";
	private String imagePath;
	protected boolean datetimePickerShow = false; // 时间选择器是否被显示
	/**
	 * Remote URLs of the photos, one for each entry of imagePaths except the placeholder, in the
	 * same order; each first-pass publish() rebuilds it.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Counts OK answers in the current upload round; its comparison with images.size() decides
	 * when the second pass runs, and publish() resets it to 0 both before starting uploads and
	 * before sending.
	 */
	private int uploaded; // 已上传成功的图片数
	private boolean typeSelected = false; // 活动类型是否被选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("事件发布");
		setContentView(R.layout.activity_event_publish);
		// Keeps the keyboard closed when the screen opens, so no field takes input before the user
		// taps it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		zixi = (ImageView) findViewById(R.id.imageView_zixi);
		bangmang = (ImageView) findViewById(R.id.imageView_bangmang);
		yundong = (ImageView) findViewById(R.id.imageView_yundong);
		haige = (ImageView) findViewById(R.id.imageView_haige);
		yuefan = (ImageView) findViewById(R.id.imageView_yuefan);
		dianying = (ImageView) findViewById(R.id.imageView_dianying);
		youxi = (ImageView) findViewById(R.id.imageView_youxi);
		qita = (ImageView) findViewById(R.id.imageView_qita);
		message = (EditText) findViewById(R.id.editText_message);
		time = (EditText) findViewById(R.id.editText_time);
		address = (EditText) findViewById(R.id.editText_address);
		title = (EditText) findViewById(R.id.editText_title);
		listview = (HorizontalListView) findViewById(R.id.hlistview);

		// Every icon starts in its unselected image, and nothing is highlighted until a click sets
		// typeSelected.
		clearSelection();
		zixi.setOnClickListener(this);
		bangmang.setOnClickListener(this);
		yundong.setOnClickListener(this);
		haige.setOnClickListener(this);
		yuefan.setOnClickListener(this);
		dianying.setOnClickListener(this);
		youxi.setOnClickListener(this);
		qita.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		// At first the placeholder URI of the add-picture drawable is the only entry; photos are
		// inserted ahead of it, so it stays at index size()-1, which onItemClick and publish()
		// rely on.
		imagePaths = new ArrayList<String>();
		Uri uri = Uri.parse("android.resource://"
				+ getApplicationContext().getPackageName() + "/drawable/btn_addpic");
		imagePaths.add(uri.toString());
		mAdapter = new PublishImageAdapter(imagePaths, EventPublishActivity.this);
		listview.setAdapter(mAdapter);
		// TYPE_NULL stops the soft keyboard from opening, so the text can only come from the
		// picker dialog, in the format publish() parses.
		time.setInputType(InputType.TYPE_NULL);
		time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// One touch produces several events; the flag keeps them from opening more than
				// one dialog until it is closed.
				if (!datetimePickerShow) {
					showTimePickerDialog(v);
					datetimePickerShow = true;
				}
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case resets all icons, highlights the clicked one and sets publishType to a value
		// from 1 to 8 in the order the icons are listed, so only one icon shows as selected.
		switch (v.getId()) {
		case R.id.imageView_zixi:
			clearSelection();
			zixi.setImageResource(R.drawable.btn_zixi_sel);
			publishType = 1;
			typeSelected = true;
			break;
		case R.id.imageView_bangmang:
			clearSelection();
			bangmang.setImageResource(R.drawable.btn_bangmang_sel);
			publishType = 2;
			typeSelected = true;
			break;
		case R.id.imageView_yundong:
			clearSelection();
			publishType = 3;
			typeSelected = true;
			yundong.setImageResource(R.drawable.btn_yundong_sel);
			break;
		case R.id.imageView_haige:
			clearSelection();
			publishType = 4;
			typeSelected = true;
			haige.setImageResource(R.drawable.btn_haige_sel);
			break;
		case R.id.imageView_yuefan:
			clearSelection();
			publishType = 5;
			typeSelected = true;
			yuefan.setImageResource(R.drawable.btn_yuefan_sel);
			break;
		case R.id.imageView_dianying:
			clearSelection();
			publishType = 6;
			typeSelected = true;
			dianying.setImageResource(R.drawable.btn_dianying_sel);
			break;
		case R.id.imageView_youxi:
			clearSelection();
			publishType = 7;
			typeSelected = true;
			youxi.setImageResource(R.drawable.btn_youxi_sel);
			break;
		case R.id.imageView_qita:
			clearSelection();
			publishType = 8;
			typeSelected = true;
			qita.setImageResource(R.drawable.btn_qita_sel);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_publish, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.event_publish:
			try {
				// A ParseException from the time text is only printed, so the event is not sent
				// and the user sees no message.
				publish();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// The result of super is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 发布活动
	 * 
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	private void publish() throws ParseException {
		// Invalid input shows a toast from valid() and stops here, before any upload starts.
		if (valid()) {
			// The images are uploaded first; the last upload to answer OK calls publish() again,
			// which then sends the request with their URLs.
			if (uploaded < imagePaths.size() - 1) {
				images.clear();
				uploaded = 0;
				for (int i = 0; i < imagePaths.size() - 1; i++) {
					// The loop index is hashed together with the timestamp, so photos keyed in the
					// same millisecond still get distinct names under the user's phone folder.
					String key = "events/" + UserModule.getInstance().getSharedUserPhone(this) + "/" + QiniuImageUploadUtil.getInstance().
							parseStrToMd5L32(System.currentTimeMillis() + "" + i);
					// The token request and upload run asynchronously; the URL below is recorded
					// now and sent once every upload has answered OK.
					getQiniuToken(imagePaths.get(i), key);
					Log.d("tag", QiniuImageUploadUtil.domain + key);
					images.add(QiniuImageUploadUtil.domain + key);
				}
				return;
			}
			// Resetting here means a later publish() starts a new upload round instead of posting
			// again straight away.
			uploaded = 0;
			// The pattern must match the text written by showTimePickerDialog; for example, hour 9
			// and minute 5 are written as 09:05.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long beginTime = f.parse(time.getText().toString()).getTime();
			// The start time comes from the field and the creation time from the device clock,
			// both in epoch milliseconds.
			EventApiClient.getInstance().publish(
					UserModule.getInstance().getSharedUserToken(this),
					title.getText().toString(),
					publishType,
					beginTime,
					System.currentTimeMillis(),
					longitude,
					latitude,
					message.getText().toString(),
					true,
					"",
					"",
					"",
					address.getText().toString(),
					"",
					images, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							Log.d("tag", "onSuccess" + content);
							// A response with any other status code produces no message.
							if (statusCode == 200) {
								DataJsonResult<JSONObject> dataJsonResult = JsonHelper
										.parseDataJson(content);
								JSONObject data = dataJsonResult.getData();
								// A null data object is handled as a refusal: the server's
								// moreInfo text is shown and the screen stays open.
								if (data != null) {
									Toast.makeText(
											EventPublishActivity.this,
											"发布成功",
											Toast.LENGTH_LONG).show();
									
									Intent intent = new Intent();
					                // The caller gets RESULT_OK with result "1" before the screen
					                // closes.
					                intent.putExtra("result", "1");  
									setResult(RESULT_OK,intent);
									finish();
								} else {
									Toast.makeText(
											EventPublishActivity.this,
											dataJsonResult.getMoreInfo(),
											Toast.LENGTH_LONG).show();
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.d("tag", "onFailure" + content);
							Toast.makeText(EventPublishActivity.this, "发布失败，请检查网络连接",
									Toast.LENGTH_LONG).show();
						}

					});
		}
	}

	/**
	 * 内容是否完整
	 */
	private boolean valid() {
		boolean result = false;
		// The type is checked first, so a missing type is reported even when the fields are empty
		// too.
		if (!typeSelected) {
			Toast.makeText(this, "请至少选择一种类型!", Toast.LENGTH_LONG).show();
		} else {
			// A blank title, time, address or message gives one shared message;
			// StringUtils.isBlank decides what counts as blank.
			if (StringUtils.isBlank(title.getText().toString())
					|| StringUtils.isBlank(time.getText().toString())
					|| StringUtils.isBlank(address.getText().toString())
					|| StringUtils.isBlank(message.getText().toString())) {
				Toast.makeText(this, "请输入完整信息!", Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	// 清除所有的选中状态。
	private void clearSelection() {
		zixi.setImageResource(R.drawable.btn_zixi_nor);
		bangmang.setImageResource(R.drawable.btn_bangmang_nor);
		yundong.setImageResource(R.drawable.btn_yundong_nor);
		haige.setImageResource(R.drawable.btn_haige_nor);
		dianying.setImageResource(R.drawable.btn_dianying_nor);
		yuefan.setImageResource(R.drawable.btn_yuefan_nor);
		qita.setImageResource(R.drawable.btn_qita_nor);
		youxi.setImageResource(R.drawable.btn_youxi_nor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last cell, the placeholder, opens the picker, and clicks on attached photos do
		// nothing.
		if (position == imagePaths.size() - 1) {
			selectImage();
		}
	}

	/** 选择图片 */
	private void selectImage() {
		final CharSequence[] items = { "拍照", "从相册中获取", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传头像");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Choices are matched by their label text, so changing a label in items means
				// changing the matching branch.
				if (items[item].equals("拍照")) {
					// mkdirs creates the folder on first use and does nothing when it already
					// exists.
					tempPicDirectory.mkdirs();
					File picture = new File(tempPicDirectory, System
							.currentTimeMillis()
							+ ".jpg");
					// Kept in the field so onActivityResult knows where the camera wrote the
					// photo; the camera's result intent is not read for it.
					pictureUrl = Uri.fromFile(picture);
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
					// EXTRA_OUTPUT makes the camera save the full image at pictureUrl.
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
	 * 调用图片剪辑程序
	 */
	private void startCropImage(String filePath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", filePath);
		// The crop result goes to a new file next to the source, and onActivityResult reads this
		// path back.
		intent.putExtra("image-save-path", filePath + ".save.png");
		intent.putExtra("scale", true);
		// Equal aspect values ask for a square crop.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		// Request code 3 is matched by the literal case 3 in onActivityResult.
		startActivityForResult(intent, 3);
	}

	// 拍照
	protected static final int REQUEST_CAMERA = 0;
	// 从相册中选取图片
	protected static final int SELECT_FILE = 1;
	// 临时图片的地址
	private static File tempPicDirectory = new File(
			Environment.getExternalStorageDirectory() + "/haihai/pic");
	public static Uri pictureUrl;

	/**
	 * Local paths of cropped photos, newest first, followed by the placeholder URI; the adapter
	 * was built on this list and is told of changes through notifyDataSetChanged.
	 */
	private List<String> imagePaths;

	private double latitude;

	private double longitude;

	/**
	 * 获取七牛token
	 */
	private void getQiniuToken(final String path, final String key) {

        // Each photo gets its own token request, sent with the user's session token.
        UserApiClient.getInstance().getQiniuToken(
                UserModule.getInstance().getSharedUserToken(this), true,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Log.d("tag", "onSuccess" + content);
                        // A non-200 answer shows nothing and leaves uploaded short, so the event
                        // is not sent.
                        if (statusCode == 200) {
                            DataJsonResult<JSONObject> dataJsonResult = JsonHelper
                                    .parseDataJson(content);

                            final JSONObject data = dataJsonResult.getData();
                            // Without data no token is read and the image is not uploaded, so
                            // the event is not published.
                            if (data != null) {
                                // The token passed to uploadImage is read as a String from the
                                // data object's "token" field.
                                String token = (String) data.get("token");
                                QiniuImageUploadUtil.getInstance().uploadImage(
                                        path, key, token, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info,
                                                    org.json.JSONObject response) {
                                                Log.d("tag", "onSuccess" + response + info);
                                                // The last image to arrive sends the event.
                                                if (!info.isOK()) {
                                                    Toast.makeText(EventPublishActivity.this, "图片上传失败",
                                                            Toast.LENGTH_LONG).show();
                                                } else if (++uploaded == images.size()) {
                                                    try {
                                                        publish();
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                Toast.makeText(EventPublishActivity.this, dataJsonResult.getMoreInfo(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("tag", "onFailure" + content);
                        // A failed token request gets the same message as a failed upload.
                        Toast.makeText(EventPublishActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled camera, gallery or crop screen changes nothing.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				if (pictureUrl != null) {
					// The camera returns no data of its own, so the photo is found at the URI
					// chosen in selectImage.
					imagePath = pictureUrl.getPath();
					startCropImage(imagePath);
				}
			}
			break;
		case SELECT_FILE:
			if (resultCode == RESULT_OK) {
				// This local hides the static pictureUrl; the gallery returns a content URI, which
				// ImageUtils turns into a file path for the crop screen.
				Uri pictureUrl = imageReturnedIntent.getData();
				imagePath = ImageUtils.getAbsoluteImagePath(pictureUrl, this);
				startCropImage(imagePath);
			}
			break;
		// 剪辑后的图片。
		case 3:
			// Any result code other than cancel is accepted here, and a null path adds nothing.
			String path = imageReturnedIntent
					.getStringExtra("image-save-path");
			if (path != null) {
				// Inserting at index 0 keeps the placeholder last; for example, [add] becomes
				// [photo, add].
				imagePaths.add(0, path);
				mAdapter.notifyDataSetChanged();
				Log.d("tag", path);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	public void showTimePickerDialog(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.date_time_layout);
		dialog.setTitle("选择时间");
		final DatePicker datePicker = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
		final TimePicker timePicker = (TimePicker) dialog
				.findViewById(R.id.timePicker1);
		Button set = (Button) dialog.findViewById(R.id.setBtn);
		Button cancel = (Button) dialog.findViewById(R.id.cancelBtn);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 对所选时间进行判断
				Date nowDate = new Date();
				Log.d(TAG, datePicker.getYear() + "");
				// The Date constructor takes years since 1900 and a 0-based month, which matches
				// DatePicker's own 0-based month.
				Date selectDate = new Date(datePicker.getYear() - 1900,
						datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				// A past time keeps the dialog open with datetimePickerShow still true, so the
				// user must pick again or cancel.
				if (selectDate.before(nowDate)) {
					Toast.makeText(EventPublishActivity.this, "请选择有效活动时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// 将所选时间显示在时间输入框中
					time.setText(String.format("%04d",
							datePicker.getYear())
							+ "-"
							+ String.format("%02d",
									(datePicker.getMonth() + 1))
							+ "-"
							+ String.format("%02d",
									datePicker.getDayOfMonth())
							+ " "
							+ String.format("%02d", timePicker.getCurrentHour())
							+ ":"
							+ String.format("%02d", timePicker.getCurrentMinute())
							);
					// Clearing the flag lets the next touch on the time field open a new dialog.
					datetimePickerShow = false;
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				datetimePickerShow = false;
			}
		});
		// Back or a touch outside closes the dialog too, and the field must open it again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				datetimePickerShow = false;
			}
		});
		dialog.show();
	}
}
