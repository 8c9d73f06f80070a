/*
 * Lets the user pin voice notes onto a chosen photo before publishing it. The photo is shown in a
 * square as wide as the screen. A tap on the square places a marker and reveals a press-to-talk
 * button. A recording of positive length turns that marker into a voice button and a TrendTag. The
 * cancel link undoes the most recent tag, and the publish menu item sends the image path and the
 * finished tags to PublishTrendActivity. The fields isUpload, listImage, listTv and listTag
 * together track which markers are finished.
 */
package com.valnonor.haihai.activity.trend;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.hx.adapter.VoicePlayClickListener;
import com.valnonor.haihai.hx.utils.CommonUtils;
import com.valnonor.haihai.util.DensityUtil;
import com.easemob.util.VoiceRecorder;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateTrendActivity extends BaseActivity {
	private static final String TAG = "CreateTrendActivity";
	private RelativeLayout mRelativeLayout;
	/**
	 * Marker views, voice buttons and tags are appended in step and removed from the end, so the
	 * last entries of each list belong together.
	 */
	private List<ImageView> listImage = new ArrayList<ImageView>();
	private List<Button> listTv = new ArrayList<Button>();
	private List<TrendTag> listTag = new ArrayList<TrendTag>();
	private String imagePath;
	private ImageView imageview;
	private LinearLayout llSpeakButton, llHint;
	private ImageView ivSpeak;
	private TextView tvCancel;

	/**
	 * True while the newest marker still waits for its recording.
	 */
	private boolean isUpload;
	public static String voicePath;
	private static PowerManager.WakeLock wakeLock;
	static VoiceRecorder voiceRecorder;
	static String toVoiceName;

	/**
	 * Passed to the voice recorder. It only logs the messages it receives.
	 */
	private static Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("tag", "micImageHandler " + msg.what);
		};
	};
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_trend_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("动态发布");
		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.lineartags);
		imageview = (ImageView) this.findViewById(R.id.imageView);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imagepath");
		isUpload = false;
		initView();

	}

	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		llSpeakButton = (LinearLayout) findViewById(R.id.ll_press_to_speak);
		llHint = (LinearLayout) findViewById(R.id.ll_hint);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setVisibility(View.GONE);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!listImage.isEmpty() && listImage.size() > 0) {
					addedViewCancel();
				}
			}
		});

		// The photo and the tag layer are both sized to screenWidth by screenWidth, so tap
		// coordinates fall on the photo.
		screenWidth = dm.widthPixels;
		Log.d(TAG + "screenWidth", String.valueOf(screenWidth));
		imageview.getLayoutParams().width = screenWidth;
		imageview.getLayoutParams().height = screenWidth;
		mRelativeLayout.getLayoutParams().width = screenWidth;
		mRelativeLayout.getLayoutParams().height = screenWidth;
		setPreviewLicense(imagePath);

		mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("getLocationInWindow:" + event.getX() + "," + event.getY());

				// Clamps the tap so the 65dp voice button fits. For example, with a screen 1080px
				// wide and 65dp equal to 195px, a tap at x 1000 becomes 885, and a tap at y 50
				// becomes 195.
				int tempX = (int) event.getX();
				int tempY = (int) event.getY();
				if (tempX > screenWidth - DensityUtil.dip2px(CreateTrendActivity.this, 65)) {
					tempX = screenWidth - DensityUtil.dip2px(CreateTrendActivity.this, 65);
				}
				if (tempY < DensityUtil.dip2px(CreateTrendActivity.this, 65)) {
					tempY = DensityUtil.dip2px(CreateTrendActivity.this, 65);
				}
				addingView(tempX, tempY);
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trend_create, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.trend_create:
			//直接发布
			Intent intent = new Intent(CreateTrendActivity.this, PublishTrendActivity.class);
			intent.putExtra("imagePath", imagePath);
			// Sends only the finished tags. A marker still waiting for its recording is not in
			// listTag.
			intent.putExtra("listTag", (Serializable) listTag);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The superclass is called even after a case has been handled, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void addingView(final int x, final int y) {

		Log.d("isUpload", "isUpload=" + isUpload);
		// A new tap while a marker is still unfinished removes that marker first, so at most one
		// unfinished marker exists at a time.
		if (isUpload) {
			// 上一个未完成的标注点被替换
			ImageView iv = listImage.get(listImage.size() - 1);
			mRelativeLayout.removeView(iv);
			listImage.remove(listImage.size() - 1);
		}

		isUpload = true;
		ImageView imageview = new ImageView(this);

		imageview.setImageResource(R.drawable.btn_xuanze_sel);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = DensityUtil.dip2px(this, 10);
		layoutParams.width = DensityUtil.dip2px(this, 10);
		layoutParams.setMargins(x, y, 0, 0);
		mRelativeLayout.addView(imageview, layoutParams);
		listImage.add(imageview);

		final TrendTag mtag = new TrendTag();
		mtag.setX(x);
		mtag.setY(y);

		// A marker in the left half gets the right-pointing image, and one in the right half gets
		// the left-pointing image. For example, x 300 on a 1080px screen is below 540, so it gets
		// the right-pointing image.
		if (x < screenWidth / 2) {
			mtag.setImageName("bg_tag_right");
		} else {
			mtag.setImageName("bg_tag_left");
		}

		llSpeakButton.setVisibility(View.VISIBLE);
		llHint.setVisibility(View.GONE);
		// Every tap resets the voice path and creates a new recorder and wake lock. The touch
		// listener is also replaced, so it always captures this tap's x and tag.
		voicePath = "";
		voiceRecorder = new VoiceRecorder(micImageHandler);
		toVoiceName = "voice";
		wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		ivSpeak = (ImageView) findViewById(R.id.iv_speak);
		ivSpeak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Recording needs an SD card. Without one, a toast is shown and the press is
					// not handled.
					if (!CommonUtils.isExitsSdcard()) {
						String needSdcardText = getResources().getString(R.string.Send_voice_need_sdcard_support);
						Toast.makeText(CreateTrendActivity.this, needSdcardText, Toast.LENGTH_SHORT).show();
						return false;
					}

					try {
						v.setPressed(true);
						// The wake lock is acquired here and released on ACTION_UP, on
						// ACTION_CANCEL or when starting the recording fails.
						wakeLock.acquire();
						if (VoicePlayClickListener.isPlaying)
							VoicePlayClickListener.currentPlayListener.stopPlayVoice();
						voiceRecorder.startRecording(null, toVoiceName, getApplicationContext());
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						Toast.makeText(CreateTrendActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
						return false;
					}

					return true;
				case MotionEvent.ACTION_MOVE:
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					// A negative y means the finger was lifted above the button, so the recording
					// is thrown away.
					if (event.getY() < 0) {
						// 手指移出按钮范围则放弃录音
						voiceRecorder.discardRecording();
					} else {
						String noPermissionText = getResources().getString(R.string.Recording_without_permission);
						String tooShortText = getResources().getString(R.string.The_recording_time_is_too_short);
						String sendFailedText = getResources().getString(R.string.send_failure_please);
						try {
							int length = voiceRecorder.stopRecoding();
							// Only a positive length creates the tag. A length of FILE_INVALID shows the
							// no-permission message, and any other value shows the too-short
							// message.
							if (length > 0) {
								Log.d("tag", "voice path " + voiceRecorder.getVoiceFilePath() + " name :" + voiceRecorder.getVoiceFileName(toVoiceName));
								voicePath = voiceRecorder.getVoiceFilePath();
								llSpeakButton.setVisibility(View.GONE);
								llHint.setVisibility(View.VISIBLE);
								tvCancel.setVisibility(View.VISIBLE);
								setTags(mtag, x);
							} else if (length == VoiceRecorder.FILE_INVALID) {
								Toast.makeText(getApplicationContext(), noPermissionText, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), tooShortText, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(CreateTrendActivity.this, sendFailedText, Toast.LENGTH_SHORT).show();
						} 
					}
					result = true;
					break;
				// Any other action, such as a cancelled gesture, releases the wake lock and
				// discards the recording.
				default:
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					break;
				}
				return result;
			}
		});
		Log.d("tag", "x " + x + " y" + y);
	}
	
	private void setTags(final TrendTag mtag, final int x) {
		// With an empty voice path, only the marker view is removed and no tag is made.
		if (voicePath.length() <= 0) {
			ImageView iv = listImage.get(listImage.size() - 1);
			mRelativeLayout.removeView(iv);
		} else {
			mtag.setAudio(voicePath);
			mtag.setType(2);
			if (x < screenWidth / 2) {
				mtag.setImageName("bg_tag_voice_right");
			} else {
				mtag.setImageName("bg_tag_voice_left");
			}

			Button Tv = new Button(CreateTrendActivity.this);
			Tv.setOnClickListener(new VoiceTagClickListenner(CreateTrendActivity.this, mtag));
			Tv.setBackgroundResource(R.drawable.bg_tag_voice_1);
			// The 65dp button starts 5dp to the right of the tap and 55dp above it. This is why
			// taps are clamped to at least 65dp from the top.
			float tempx = mtag.getX() + DensityUtil.dip2px(CreateTrendActivity.this, 5);
			float tempy = mtag.getY() - DensityUtil.dip2px(CreateTrendActivity.this, 55);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.width = DensityUtil.dip2px(CreateTrendActivity.this, 65);
			layoutParams.height = DensityUtil.dip2px(CreateTrendActivity.this, 65);
			layoutParams.setMargins((int) tempx, (int) tempy, 0, 0);

			mRelativeLayout.addView(Tv, layoutParams);
			listTv.add(Tv);

			listTag.add(mtag);

			// Clears the pending flag, so the next tap keeps this marker.
			addedViewSuccess();
		}
	}

	private void addedViewSuccess() {
		isUpload = false;
	}

	/**
	 * Removes the last marker, voice button and tag together. This relies on the three lists
	 * holding one entry per finished tag in the same order, so an unfinished marker goes first.
	 */
	private void addedViewCancel() {
		if (isUpload) {
			mRelativeLayout.removeView(listImage.remove(listImage.size() - 1));
		}
		isUpload = false;
		llSpeakButton.setVisibility(View.GONE);
		ImageView iv = listImage.get(listImage.size() - 1);
		mRelativeLayout.removeView(iv);
		listImage.remove(listImage.size() - 1);

		Button bn = listTv.get(listTv.size() - 1);
		mRelativeLayout.removeView(bn);
		listTv.remove(listTv.size() - 1);

		listTag.remove(listTag.size() - 1);

		// The cancel link is hidden once no markers remain.
		if (listImage.size() == 0) {
			tvCancel.setVisibility(View.GONE);
		}
	}

	// 用Picasso加载本地图片作为预览
	private void setPreviewLicense(String licensePath) {
		// Builds a file URI from the local path, and fit scales the picture to the square view.
		Picasso.with(this)
			  .load("file:///"+licensePath)
			  .fit()
			  .into(imageview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
