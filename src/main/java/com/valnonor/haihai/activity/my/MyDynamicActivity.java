/*
 * Shows the logged-in user's timeline as a pull-to-refresh list of trends. onCreate reads the user
 * from UserModule, then initView binds the XListView to a TrendListAdapter over the list field and
 * runs the first fetch through onMRefresh, the same method a pull-down calls. Each fetch calls
 * getTimelines with the user's token and id. On a 200 reply the list is emptied and rebuilt from
 * the TREND entries, with their author, tags and each comment's author parsed from nested JSON.
 * Paging is switched off, so the list holds only the latest response.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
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
import com.valnonor.haihai.adapter.TrendListAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HaiHaiMyGeneralActivity";
	public ActionBar actionbar;
	private XListView ListView;
	/**
	 * Handed to the adapter in initView; each successful fetch clears and refills this same
	 * instance and then calls notifyDataSetChanged.
	 */
	List<Trend> list = new ArrayList<Trend>();
	TrendListAdapter adapter;
	User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_general);
		// initData has to run before initView, because initView ends in onMRefresh, which reads
		// the user's token and id.
		initData();
		initView();

	}

	private void initData() {
		user = UserModule.getInstance().getUser(this);
	}

	private void initView() {
		actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle("我的动态");
		ListView = (XListView) findViewById(R.id.activity_listview);
		ListView.setPullRefreshEnable(true);
		
	    adapter = new TrendListAdapter(this, list);
		ListView.setAdapter(adapter);
		ListView.setPullLoadEnable(false);
		ListView.setPullRefreshEnable(true);
		ListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				onMRefresh();

			}

			@Override
			public void onLoadMore() {
				

			}
		});
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		onMRefresh();

	}
	private void onMRefresh() {
		UserApiClient.getInstance().getTimelines(user.getToken(),user.getId(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d(TAG, "onSuccess" + content);
						if (statusCode == 200) {
							// The list is cleared only on a 200 reply, so other replies and
							// failures leave the previous entries on screen.
							list.clear();
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							int count = data.size();
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								String type = json.getString("type");
								
								// only timeline entries of type TREND are shown
								if(type.equals("TREND")){
									// The Trend takes its fields from the whole trend object,
									// while the author is parsed separately from its simpleUser
									// field and attached.
									JSONObject trend = json.getJSONObject("trend");
									Trend tdata = JSON.parseObject(
											trend.toJSONString(), Trend.class);
									String userjson = trend.getString("simpleUser");
									// This local user is the entry's author and hides the user
									// field inside the loop.
									User user = JSON.parseObject(userjson, User.class);
									tdata.setSimpleUser(user);
									// The timeline path reads no liked flag, so every entry starts
									// unliked.
									tdata.setLiked(false);
									
									// The tags and comments arrive as JSON strings; fastjson's
									// parseArray returns null for a null string, and then the list
									// setter is skipped.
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
											// Each comment carries its author as a JSON string
											// too, which is parsed and attached here.
											String muserjson = mc.getSimpleUser();
											User muser = JSON.parseObject(muserjson, User.class);
											mc.setUser(muser);
										}
									}
									
									list.add(tdata);
								}
								
							}
							// Closes the refresh header and stamps the refresh label before the
							// redraw.
							onLoad();
							adapter.notifyDataSetChanged();
						}
						
					}



					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG, "onFailure" + content);
						Toast.makeText(MyDynamicActivity.this, "获取数据失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						ListView.stopRefresh();

					}
				});
	}
	
	/**
	 * Shared end-of-request step: stops both the refresh and load-more indicators and sets the
	 * last-refresh label.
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
			// The Up arrow enabled in initView acts as back.
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
