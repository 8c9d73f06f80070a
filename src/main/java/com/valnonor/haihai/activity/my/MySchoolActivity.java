/*
 * Shows trends filtered by one university, with pull-to-refresh and paging. initData reads the
 * user and the "school" and "schoolName" extras. initView binds the XListView to a
 * TrendListAdapter over the list field, routes refresh to onMRefresh and load-more to onMLoadMore,
 * and fetches once. Both call getDynamic with the token, the cursor startId, an empty string and
 * the school filter; onMRefresh resets the cursor and replaces the list, while onMLoadMore
 * appends. Each parsed trend's id becomes the new cursor, so a load-more continues after the last
 * trend shown, and tapping a row opens TrendDetailActivity.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.TrendListAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MySchoolActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HaiHaiSchoolMySchoolActivity";
	public ActionBar actionbar;
	private XListView ListView;
	List<Trend> list = new ArrayList<Trend>();
	TrendListAdapter adapter;
	User user;
	/**
	 * Paging cursor: "" when a refresh starts, then the id of the last trend parsed; after a page
	 * with ids 9, 8, 7 it is "7" and the next load-more sends "7".
	 */
	String startId;
	/**
	 * Passed unchanged as the filter of every getDynamic call; null if the "school" extra is
	 * missing.
	 */
	String filterUniveristy;
	String universityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_general);
		initData();
		initView();

	}

	private void initData() {
		user = UserModule.getInstance().getUser(this);
		filterUniveristy = getIntent().getStringExtra("school");
		universityName = getIntent().getStringExtra("schoolName");
	}

	private void initView() {
		actionbar = getActionBar();
		actionbar.setTitle(universityName);
		actionbar.setDisplayHomeAsUpEnabled(true);  
		actionbar.setDisplayShowTitleEnabled(true);
	
		ListView = (XListView) findViewById(R.id.activity_listview);
		ListView.setPullLoadEnable(true);
		ListView.setPullRefreshEnable(true);
		
	    adapter = new TrendListAdapter(this, list);
		ListView.setAdapter(adapter);
		ListView.setPullLoadEnable(true);
		ListView.setPullRefreshEnable(true);
		ListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				onMRefresh();

			}

			@Override
			public void onLoadMore() {
				onMLoadMore();
				

			}
		});
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes list with the row id the adapter reports, so the adapter's getItemId
				// must return the list index.
				Trend mtrend = list.get((int) id);
				Intent intent = new Intent(MySchoolActivity.this,
						TrendDetailActivity.class);
				Bundle bundle = new Bundle();
				// Stored as Serializable under "Trend", so Trend must implement Serializable.
				bundle.putSerializable("Trend", mtrend);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		onMRefresh();

	}

	protected void onMLoadMore() {
		Log.d(TAG,"university="+filterUniveristy);
		// The third argument is always an empty string in this class.
		DynamicApiClient.getInstance().getDynamic(user.getToken(),startId, "",filterUniveristy,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d(TAG, "onSuccess" + content);
						if (statusCode == 200) {

							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();

							int count = data.size();
							for (int i = 0; i < count; i++) {

								JSONObject json = data.getJSONObject(i);

								// The liked flag sits on the wrapper, not on the trend;
								// getBooleanValue yields false when it is absent.
								boolean liked = json.getBooleanValue("liked");
								JSONObject trend = json.getJSONObject("trend");
								Trend tdata = JSON.parseObject(
										trend.toJSONString(), Trend.class);
								tdata.setLiked(liked);
								
								String userjson = trend.getString("simpleUser");
								User user = JSON.parseObject(userjson, User.class);
								tdata.setSimpleUser(user);
								
								List<TrendTag> tags = JSON.parseArray(tdata.getTags(),TrendTag.class);
								if(tags!=null)
									tdata.setTrendTagslist(tags);
								List<Comment> mcomments = JSON
										.parseArray(tdata.getComments(),Comment.class);
								if(mcomments!=null){
									tdata.setCommentslist(mcomments);

									int mcount = mcomments.size();
									for(int j=0;j<mcount;j++){
										Comment mc = mcomments.get(j);
										String muserjson = mc.getSimpleUser();
										User muser = JSON.parseObject(muserjson, User.class);
										mc.setUser(muser);
									}
								}
								
								// Appending keeps earlier pages; only onMRefresh clears the list.
								list.add(tdata);
								// the last loaded id is the paging cursor for the next request
								startId = tdata.getId();

								
							}
							onLoad();
							adapter.notifyDataSetChanged();
						}
						
					}



					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG, "onFailure" + content);
						Toast.makeText(MySchoolActivity.this, "获取数据失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						// The cursor is untouched on failure, so the next load-more asks for the
						// same page again.
						ListView.stopLoadMore();

					}
				});
		
	}
	private void onMRefresh() {
		Log.d("tag", "onRefresh");
		Log.d(TAG,"university="+filterUniveristy);
		// An empty cursor makes the request start over instead of continuing after the last loaded
		// trend.
		startId = "";
		DynamicApiClient.getInstance().getDynamic(user.getToken(), startId, "",filterUniveristy,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						// The list is cleared on any onSuccess, before the status check, so a
						// non-200 reply also empties it.
						list.clear();
						adapter.notifyDataSetChanged();
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							int count = data.size();
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								
								JSONObject trend = json.getJSONObject("trend");
								Trend tdata = JSON.parseObject(
										trend.toJSONString(), Trend.class);
								
								String userjson = trend.getString("simpleUser");
								User user = JSON.parseObject(userjson, User.class);
								tdata.setSimpleUser(user);
								
								
								// Same cursor rule as onMLoadMore, set here before liked, tags and
								// comments are filled in.
								startId = tdata.getId();

								boolean liked = json.getBooleanValue("liked");
								tdata.setLiked(liked);
								// As in onMLoadMore, a null tags or comments string gives a null
								// list and the setter is skipped.
								List<TrendTag> tags = JSON.parseArray(tdata.getTags(),TrendTag.class);
								if(tags!=null)
									tdata.setTrendTagslist(tags);
								List<Comment> mcomments = JSON
										.parseArray(tdata.getComments(),Comment.class);
								if(mcomments!=null){
									tdata.setCommentslist(mcomments);

									int mcount = mcomments.size();
									for(int j=0;j<mcount;j++){
										Comment mc = mcomments.get(j);
										String muserjson = mc.getSimpleUser();
										User muser = JSON.parseObject(muserjson, User.class);
										mc.setUser(muser);
									}
								}
								

								list.add(tdata);
							}
							onLoad();
							adapter.notifyDataSetChanged();
						}
					}



					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						ListView.stopRefresh();
						Toast.makeText(MySchoolActivity.this, "获取数据失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();

					}
				});
	}
	
	/**
	 * Shared end step of both requests: stops the refresh and load-more indicators together and
	 * sets the last-refresh label.
	 */
	private void onLoad() {
		ListView.stopRefresh();
		ListView.stopLoadMore();
		ListView.setRefreshTime("刚刚");
	}
	@Override
	public void onClick(View v) {
		
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With no break, control leaves the switch and the superclass still sees every item.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
