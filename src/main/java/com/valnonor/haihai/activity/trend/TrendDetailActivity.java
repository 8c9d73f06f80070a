/*
 * Shows one trend with its comments, and lets the user like or unlike it, post a comment or a
 * reply, and share it to WeChat. onCreate reads the Trend passed in the intent, fires two requests
 * that fill the shared comment list, and hands that list and the trend to a TrendDetailAdapter.
 * Later responses change the list and mTrend in place and then call notifyDataSetChanged, so the
 * adapter and this activity must keep referring to the same list object. Row clicks pick a reply
 * target in commentTo, which the send button passes along with the comment.
 */
package com.valnonor.haihai.activity.trend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.adapter.TrendDetailAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.PasteEditText;
import com.valnonor.haihai.widget.xListview.XListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class TrendDetailActivity extends BaseActivity implements View.OnClickListener {
	private XListView dynamicListView;
	ImageView imagezan;
	TrendDetailAdapter adapter;
	protected static final String TAG = "TrendDetailActivity";
	private IWXAPI api;
	private Button buttonSend;
	private PasteEditText mEditTextContent;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, never reassigned, so the
	 * adapter keeps seeing the current comments.
	 */
	List<Comment> list = new ArrayList<Comment>();
	User user;
	/**
	 * User id of the commenter being replied to; a row click sets it and the next comment sends
	 * it, and it is null for a plain comment.
	 */
	public String commentTo;
	String startId ;
	/**
	 * Starts as the Trend from the intent and is replaced by the parsed server copy once
	 * getDynamicById succeeds; likes, sharing and comments all read whichever object is current.
	 */
	Trend mTrend;
	/**
	 * Scrolls to the last row so a new comment stays in view, then makes the input focusable.
	 */
	public void editClick(View v) {
		dynamicListView.setSelection(dynamicListView.getCount() - 1);
		mEditTextContent.setFocusable(true);
	}

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_detial);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		api = WXAPIFactory.createWXAPI(this, IConstants.APP_ID);
		dynamicListView = (XListView) findViewById(R.id.dynamic_listview);

		imagezan = (ImageView) findViewById(R.id.iv_zan);
		imagezan.setOnClickListener(this);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setHint("添加评论");
		// Opening from a comment action puts the cursor straight into the comment box.
		if (getIntent().getStringExtra("from") != null
				&& getIntent().getStringExtra("from").equals("comment")) {
			mEditTextContent.requestFocus();
		}
		buttonSend = (Button) findViewById(R.id.btn_send);
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the box holds at least one character.
				if (s.toString().length() > 0) {
					buttonSend.setEnabled(true);
				} else {
					buttonSend.setEnabled(false);
				}
			}
		});
		buttonSend.setOnClickListener(this);
		// The Trend extra supplies the id for both requests and is what the adapter shows until
		// getDynamicById replaces it.
		mTrend = (Trend) getIntent().getExtras().getSerializable(
				"Trend");
		String trendId=mTrend.getId();
			// Both requests fill the same list and each clears it first, so the comments show once
			// whichever response arrives last.
			getDynamicById(trendId);
			getComment(trendId);
		adapter = new TrendDetailAdapter(TrendDetailActivity.this, list, mTrend,
				mEditTextContent);
		dynamicListView.setAdapter(adapter);
		// Pull-to-refresh and load-more are both off, so the listener below only resets the header
		// and footer if the list triggers them anyway.
		dynamicListView.setPullLoadEnable(false);
		dynamicListView.setPullRefreshEnable(false);
		dynamicListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Log.d("tag", "onRefresh");
				onLoad();
			}

			@Override
			public void onLoadMore() {
				Log.d("tag", "onRefresh");
				onMLoadMore();
				onLoad();
			}
		});
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "id=" + id + "position=" + position);
				
				// Row id 0 is skipped and id n maps to list index n-1; for example, id 3 replies
				// to list.get(2), and the hint then names that commenter.
				if (id != 0) {
					Comment comment = list.get((int) id - 1);
					commentTo = comment.getUser().getId();
					mEditTextContent.setHint("回复"
							+ comment.getCommenterName());
				}

			}
		});
	}

	/**
	 * Fetches the trend's comments with an empty third argument. On status 200 the data array
	 * becomes Comment objects, and each comment's simpleUser JSON string is parsed into a User and
	 * attached before the result replaces the list contents.
	 */
	private void getComment(String trendId) {
		DynamicApiClient.getInstance().getComment(UserModule.getInstance().getSharedUserToken(this),trendId, "", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("getComment", "onSuccess" + content);
				if (statusCode == 200) {
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					list.clear();	
					List<Comment> mcomments = new ArrayList<Comment>();
					 mcomments = JSON.parseArray(dataJsonResult.getData().toString(),Comment.class);
					
					// When parsing gives null, whatever list mTrend already holds is copied
					// instead; mTrend's list is then set to null, so it only carries comments on
					// their way into the list.
					if(mcomments!=null){
						mTrend.setCommentslist(mcomments);
						int mcount=mcomments.size();
						for(int j=0;j<mcount;j++){
							Comment mc=mcomments.get(j);
							String muserjson=mc.getSimpleUser();
							User muser=JSON.parseObject(muserjson,User.class);
							mc.setUser(muser);
						}
					}

					if (mTrend.getCommentslist() != null) {
						list.addAll(mTrend.getCommentslist());
					}
					mTrend.setCommentslist(null);
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d(TAG + "getcomment", "onFailure" + content);
				Toast.makeText(TrendDetailActivity.this, "获取数据失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			
			}

		});
		
	}

	/**
	 * Reloads the full trend. The data object holds a liked flag beside the trend, and the trend's
	 * simpleUser, tags and comments fields are JSON strings that are parsed into User, TrendTag
	 * and Comment objects in turn.
	 */
	private void getDynamicById(String id) {
		DynamicApiClient.getInstance().getDynamicById(UserModule.getInstance().getUser(this).getToken(),id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("getDyById", "onSuccess" + content);
				if (statusCode == 200) {
					DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONObject json = dataJsonResult.getData();		
					// fastjson's getBooleanValue gives false when liked is absent, so a missing
					// flag shows the unliked icon.
					boolean liked = json.getBooleanValue("liked");
					JSONObject trend = json.getJSONObject("trend");
					// This assignment makes mTrend a new object, which the adapter then shows
					// instead of the Trend passed to it in onCreate.
					mTrend = JSON.parseObject(trend.toJSONString(),Trend.class);
					mTrend.setLiked(liked);
					
					String userjson=trend.getString("simpleUser");
					User user=JSON.parseObject(userjson,User.class);
					mTrend.setSimpleUser(user);

					List<TrendTag> tags= JSON.parseArray(mTrend.getTags(),TrendTag.class);
					if(tags!=null){
					mTrend.setTrendTagslist(tags);
					}
					
					List<Comment> mcomments=JSON.parseArray(mTrend.getComments(),Comment.class);
				
					if(mcomments!=null){
						mTrend.setCommentslist(mcomments);
						int mcount=mcomments.size();
						for(int j=0;j<mcount;j++){
							Comment mc=mcomments.get(j);
							String muserjson=mc.getSimpleUser();
							User muser=JSON.parseObject(muserjson,User.class);
							mc.setUser(muser);
						}
					}

					// Unlike getComment, the list is cleared here only when comments were parsed,
					// so a trend with no comments field keeps whatever getComment already loaded.
					if(mTrend.getCommentslist()!=null){
						list.clear();
						list.addAll(mTrend.getCommentslist());
					}
					
					mTrend.setCommentslist(null);
					// The adapter gets the new Trend object, and the like icon is matched to the
					// server's liked flag.
					adapter.setTrend(mTrend);
					if (mTrend.isLiked()) {
						imagezan.setImageResource(R.drawable.iv_zan_selected);
					} else {
						imagezan.setImageResource(R.drawable.iv_zan);
					}
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("getByid", "onFailure" + content);
				Toast.makeText(TrendDetailActivity.this, "获取数据失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			
			}

		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trend_detail, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_share_friends:
			shareToWx(0);
			break;
		case R.id.action_share_circle:
			shareToWx(1);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the trend to WeChat as a webpage message: chooseIndex 1 targets the timeline, and any
	 * other value, 0 included, targets a chat session. The thumbnail is the bundled hi2 drawable,
	 * compressed as JPEG at quality 80.
	 */
	private void shareToWx(int chooseIndex) {
		// 初始化一个WXWebpageObject对象: the trend's image is its only link
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mTrend.getImage();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象: the author's name and the trend's text

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = mTrend.getSimpleUser().getUsername();
		msg.description = mTrend.getContent();

		// 构造一个Req
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.hi2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = chooseIndex != 1 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * Tags the request with the type followed by the current millisecond count, for example
	 * "webpage" and then the digits, or with the bare milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void onMLoadMore() {

	}

	/**
	 * Closes both the refresh header and the load-more footer and labels the last refresh time.
	 */
	private void onLoad() {
		dynamicListView.stopRefresh();
		dynamicListView.stopLoadMore();
		dynamicListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送评论
		case R.id.btn_send:
			// Posts the typed text as a comment on the current trend, with commentTo as the reply
			// target.
			final String content = mEditTextContent.getText().toString();
			if (content != null && content.length() > 0) {
				// commentTo is cleared only when this hint check passes; otherwise it keeps the
				// user id from the last row click.
				if (mEditTextContent.getHint().toString() == "添加评论") {
					commentTo = null;
				}
				DynamicApiClient
				.getInstance()
				.addComment(UserModule.getInstance().getSharedUserToken(this), mTrend.getId(),content,commentTo ,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								Log.d("tag", "data:" + content);
								DataJsonResult<JSONObject> result = JsonHelper
										.parseDataJson(content);
								Log.d("tag", "data:" + result.getMessage());
								// Any moreInfo from the server is shown whether or not the comment
								// was accepted.
								if(result.getMoreInfo()!=null){
									Toast.makeText(TrendDetailActivity.this, result.getMoreInfo(),
											Toast.LENGTH_SHORT).show();								
								}
								String code = result.getCode();
								// On code 200 the returned comment gets its User parsed from
								// simpleUser and is appended to the list, then the box is emptied
								// and the keyboard hidden; any other code leaves the typed text in
								// place.
								if ((Integer.valueOf(code)) == 200) {
									JSONObject json = result.getData();	
									Comment comment = JSON.parseObject(json.toJSONString(),Comment.class);
									String muserjson=comment.getSimpleUser();
									User muser=JSON.parseObject(muserjson,User.class);
									comment.setUser(muser);
									list.add(comment);
									adapter
									.notifyDataSetChanged();
									mEditTextContent.setText("");
									InputMethodManager imm = (InputMethodManager) TrendDetailActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											mEditTextContent.getWindowToken(), 0);
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								Log.d("tag", "data:" + content);
							}
						});
			}
			break;
		case R.id.iv_zan:
			// The request sent depends on the current liked flag, which changes only when the
			// server answers with code 200, so taps made before that answer send the same request
			// again.
			if (mTrend.isLiked()) {
				DynamicApiClient
						.getInstance()
						.unlikeIt(UserModule.getInstance().getSharedUserToken(this), mTrend.getId(),
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										Log.d("tag", "data:" + content);
										DataJsonResult<JSONObject> result = JsonHelper
												.parseDataJson(content);
										String code = result.getCode();
										if ((Integer.valueOf(code)) == 200) {
											mTrend.setLiked(false);
											imagezan
													.setImageResource(R.drawable.iv_zan);
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										Log.d("tag", "error:" + content);
									}
								});
			} else {
				DynamicApiClient
						.getInstance()
						.likeIt(UserModule.getInstance().getSharedUserToken(this),mTrend.getId(),
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										Log.d("tag", "data:" + content);
										DataJsonResult<JSONObject> result = JsonHelper
												.parseDataJson(content);
										String code = result.getCode();
										if ((Integer.valueOf(code)) == 200) {
											mTrend.setLiked(true);
											imagezan
													.setImageResource(R.drawable.iv_zan_selected);
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										Log.d("tag", "error:" + content);
									}

								});
			}
			break;
		}
	}
}
