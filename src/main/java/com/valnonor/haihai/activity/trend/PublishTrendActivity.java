package com.valnonor.haihai.activity.trend;

import android.app.ActionBar;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.haihai.MainApplication;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.lib.http.client.result.Result;
import com.valnonor.haihai.module.DynamicModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.module.event.refreshDynamicListEvent;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.QiniuImageUploadUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Publishes one trend: the local image from the "imagePath" extra, the tags from the "listTag"
 * extra, the caption typed here and the device location.
 */
public class PublishTrendActivity extends BaseActivity {
	private ImageView imageview;
	private EditText edittext;
	private static String TAG = "PublishTrendActivity";
	private String imagePath;
	int screenHeight;
	int screenWidth;
	private List<TrendTag> listTag = new ArrayList<TrendTag>();
	private String imageUrl = null;
	double latitude = 0.0;
	double longitude = 0.0;
	/**
	 * Audio uploads not yet answered, whether one of them failed, and the publish request that
	 * waits for them.
	 */
	private int audioUploads = 0;
	private boolean audioFailed = false;
	private Runnable publish = null;
	private LocationListener locationListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_trend_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("动态发布");
		imagePath = getIntent().getStringExtra("imagePath");
		List<TrendTag> mlistTag = (List<TrendTag>) getIntent().getSerializableExtra(
				"listTag");
		// The "listTag" extra must be present. addAll copies only references, so the tags edited
		// below are the same objects the caller passed.
		listTag.addAll(mlistTag);
		Log.d("tag","count "+ mlistTag.size());
		imageview = (ImageView) findViewById(R.id.imageView1);
		edittext = (EditText) findViewById(R.id.editText1);
		setPreviewLicense(imagePath);
		int count = mlistTag.size();
		//将x,y转换为最终上传数据后台的值
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels ;
		
		// Each tag's x and y are converted here, once and in place, into the values the server
		// expects. Running this loop again would convert them twice.
		for (int i = 0; i < count; i++) {
			TrendTag tag = listTag.get(i);
			float x=tag.getX();
			float y=tag.getY();
			float x1=DynamicModule.getInstance().changeToUploadX(x, screenWidth);
			float y1=DynamicModule.getInstance().changeToUploadY(y, screenWidth);
			Log.d("tag","x:=" + x +" y:="+y);
			Log.d("tag","x1:= " + x1 +" y1:="+y1);
			tag.setX(x1);
			tag.setY(y1);
			// The audio upload starts right away, but the tag still holds the local audio path. It
			// switches to the remote URL only when this upload succeeds, and the publish request
			// waits until every audio upload has answered.
			if(tag.getAudio()!=null){
				// The key is built from the user's phone and an MD5 of the current millisecond and
				// the loop index, so two tags keyed within the same millisecond still get distinct
				// keys: "trend/<phone>/<32 hex chars>.amr".
				final String key = "trend/" + UserModule.getInstance().getSharedUserPhone(this)
						+ "/" + QiniuImageUploadUtil.getInstance().parseStrToMd5L32(System.currentTimeMillis()+""+i)+".amr";		
				audioUploads++;
				QiniuImageUploadUtil.getInstance().uploadFile(this, tag.getAudio(), key, new UpCompletionHandler() {

					@Override
					public void complete(String uploadedKey, ResponseInfo info,
							JSONObject response) {
						Log.d(TAG+"uploadFile", response + info.toString());
						if(info!=null&&info.isOK()){
							tag.setAudio(QiniuImageUploadUtil.domain+key);
						} else {
							audioFailed = true;
						}
						audioUploads--;
						if (audioUploads == 0 && publish != null) {
							publish.run();
						}
					}
				});
			}

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trend_publish, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Publishing first pops every activity except MainActivity. It then takes a location
		// snapshot, uploads the image, and sends the publish request from the upload callback, or
		// from the last audio upload's callback when that answers later.
		case R.id.trend_publish:
			((MainApplication) getApplication()).getActivityManager()
					.popAllActivityExceptOne(MainActivity.class);
			// Runs before the upload so latitude and longitude are set before the callback builds
			// the request. With no fix they stay 0.0.
			getLocation();
			// Unlike the audio key, ".png" goes into the MD5 input, so the key itself has no
			// extension.
			final String key = "trend/" + UserModule.getInstance().getSharedUserPhone(this)
			+ "/" + QiniuImageUploadUtil.getInstance().parseStrToMd5L32(System.currentTimeMillis()+".png");
			
			QiniuImageUploadUtil.getInstance().uploadImage(this,imagePath,key,UserModule.getInstance()
					.getSharedUserToken(this), new UpCompletionHandler() {
						
						@Override
						public void complete(String uploadedKey, ResponseInfo info,
								JSONObject response) {
							Log.d("uploadImagecomplete", response + info.toString());
							if(info!=null&&info.isOK()){
								// imageUrl is set, and the trend published, only when the upload
								// succeeded with a response body. The request goes once every audio
								// upload has answered, and not at all when one of them failed.
								if (response != null) {
									imageUrl = QiniuImageUploadUtil.domain+key;
									final String title = edittext.getText().toString();
									publish = new Runnable() {
										@Override
										public void run() {
											if (audioFailed) {
												Toast.makeText(PublishTrendActivity.this, "动态发布失败", Toast.LENGTH_SHORT).show();
												return;
											}
											DynamicApiClient
												.getInstance()
												.PublishDynamic(UserModule.getInstance().getSharedUserToken(PublishTrendActivity.this), title, imageUrl, listTag, latitude, longitude,
														new AsyncHttpResponseHandler() {
															@Override
															public void onSuccess(int statusCode, String content) {
																super.onSuccess(statusCode, content);
																Log.d(TAG+"publishsuccess", "onSuccess" + content);
																// The toast appears for any HTTP success. The list
																// refresh event is posted only when the body's code
																// is 201.
																Toast.makeText(PublishTrendActivity.this, "动态发布成功", Toast.LENGTH_SHORT).show();
																DataJsonResult<Result> result = JsonHelper.parseDataJson(content);
																Log.d("tag", "data:" + result.getMessage());
																String code = result.getCode();
																if ((Integer.valueOf(code)) == 201) {
																	EventBus.getDefault().post(new refreshDynamicListEvent());
																}
															}
	
															@Override
															public void onFailure(Throwable error,String content) {
																super.onFailure(error, content);
																Log.d("tag", "onFailure" + content);
															}
														});
										}
									};
									if (audioUploads == 0) {
										publish.run();
									}
								}
							}
								
							
						}
					});
			
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reads a last-known fix and never waits for a new one. With GPS enabled only the GPS fix is
	 * used. Otherwise network updates are requested every 1000 ms with no minimum distance, and
	 * the last network fix is read at once. The listener only logs, so it never changes latitude
	 * or longitude; onDestroy removes it.
	 */
	private void getLocation() {
		LocationManager lm;
		lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = lm
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			locationListener = new LocationListener() {
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}

				public void onLocationChanged(Location location) {
					if (location != null) {
						Log.e("Map", "Location changed : Lat: "
								+ location.getLatitude() + " Lng: "
								+ location.getLongitude());
					}
				}
			};
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
					0, locationListener);
			Location location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
			}
			Log.d("APPlocation", "latitude=" + latitude + " longitude="
					+ longitude);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationListener != null) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}

	private void setPreviewLicense(String path) {
		// fit() scales the local file to the ImageView's measured size.
		Picasso.with(this).load("file:///" + path).fit().into(imageview);
	}
}
