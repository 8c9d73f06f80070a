/*
 * Lists the groups of a user, by default the logged-in one, and opens GroupDetailActivity for a
 * tapped row. initData picks the id from the "userId" extra or falls back to the logged-in user's
 * id. initView binds the XListView to a MyGroupListAdapter over the list field and runs the first
 * fetch. onMRefresh empties the list at once, then calls getUserCircle with the id and token. On a
 * 200 reply each entry's "circle" object becomes an Event marked joined.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.adapter.MyGroupListAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.DensityUtil;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends Activity implements 
		AdapterView.OnItemClickListener {

	public ActionBar actionbar;
	private XListView doingListView;
	private int position = 0;
	private static final String TAG = "HaiHaiActivityFragment";
	List<Event> list = new ArrayList<Event>();
	MyGroupListAdapter adapter;
	User user;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_general);
		initData();
		initView();

	}

	private void initData() {
		userId = getIntent().getStringExtra("userId");
		user = UserModule.getInstance().getUser(this);
		
		// without an explicit user, show the logged-in user's groups
		if(userId==null){
			// The token always comes from the logged-in user, even when userId names someone else.
			userId = user.getId();
		}
	}

	private void initView() {
		actionbar = getActionBar();
	    actionbar.setDisplayHomeAsUpEnabled(true);
	    actionbar.setTitle("群组列表");
		doingListView = (XListView) findViewById(R.id.activity_listview);
		doingListView.setOnItemClickListener(this);
		doingListView.setPullLoadEnable(false);
		doingListView.setPullRefreshEnable(true);
		doingListView.setDividerHeight(DensityUtil.dip2px(this, 0.5f));
		
		adapter = new MyGroupListAdapter(this, list);
		doingListView.setAdapter(adapter);
		doingListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.d("tag", "onRefresh");
				onMRefresh();

			}

			@Override
			public void onLoadMore() {
				

			}
		});
		onMRefresh();
		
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
	
	public  void onMRefresh(){

		// The list is emptied and redrawn before the request goes out, so the screen stays blank
		// while waiting and after a failure.
		list.clear();
		adapter.notifyDataSetChanged();
		EventApiClient.getInstance().getUserCircle(userId, user.getToken(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag", "onSuccess"+content);
				if (statusCode == 200) {
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONArray data = dataJsonResult.getData();
					// A missing data array skips parsing but still closes the refresh header,
					// leaving the list empty.
					if(data!=null){
					int count = data.size();
					for (int i = 0; i < count; i++) {
						JSONObject json = data.getJSONObject(i);
						// Each element wraps the group under "circle"; only that inner object is
						// mapped to an Event.
						String eventJson = json.getJSONObject("circle").toJSONString();
						Event group = JSON.parseObject(eventJson, Event.class);
						// Entries from this endpoint get joined = 1 whatever the payload says.
						group.setJoined(1);
						list.add(group);

					}
					}
					onLoad();
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag", "onFailure"+content);
				Toast.makeText(MyGroupActivity.this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				// Only the refresh header is stopped; onLoad is not used on this path.
				doingListView.stopRefresh();

			}
			
		});
	}
	
	private void onLoad() {
		doingListView.stopRefresh();
		doingListView.stopLoadMore();
		doingListView.setRefreshTime("刚刚");
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		this.position = position;
		Log.d("tag", list.size()+":"+position);
		Intent intent = new Intent(this,GroupDetailActivity.class);
		// Reads the row through the list view's own adapter, which takes the position exactly as
		// the click reported it, header rows included.
		intent.putExtra("group", (Event) doingListView.getAdapter().getItem(position));
		intent.putExtra("from", 0);
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestoy");
		super.onDestroy();
	}

}
