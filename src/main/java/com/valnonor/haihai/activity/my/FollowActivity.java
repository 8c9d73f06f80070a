package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.adapter.FollowUserAdapter;
import com.valnonor.haihai.data.FollowUser;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The users that the user of the "GETID" extra follows; a row opens that user's page.
 */
public class FollowActivity extends Activity implements AdapterView.OnItemClickListener {

	protected List<FollowUser> list = new ArrayList<FollowUser>();
	protected FollowUserAdapter adapter;
	protected String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_follow);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getTitleText());
		userId = getIntent().getStringExtra("GETID");
		ListView listView = (ListView) findViewById(R.id.dynamic_listview);
		adapter = new FollowUserAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					if (dataJsonResult.getData() != null) {
						list.clear();
						list.addAll(JSON.parseArray(dataJsonResult.getData().toJSONString(), FollowUser.class));
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag", "onFailure" + content);
			}
		});
	}

	protected String getTitleText() {
		return "关注";
	}

	protected void load(AsyncHttpResponseHandler handler) {
		UserApiClient.getInstance().getFollow(UserModule.getInstance().getSharedUserToken(this),
				userId, true, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalActivity.class);
		intent.putExtra("user", list.get(position).getUser());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
