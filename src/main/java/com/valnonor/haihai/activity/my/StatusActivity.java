/*
 * Fetches the signed-in user's timeline from the server and lists it, where each entry is either a
 * Trend or an Event. Trends go to the adapter as separator items and Events as normal items. Both
 * kinds are also appended to the items list in the order of the response. A tap uses the list
 * position as an index into items, picks the detail screen by the object's exact class and passes
 * the object along.
 */
package com.valnonor.haihai.activity.my;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.UserTimelineAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/** 我的动态主界面 **/
public class StatusActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The adapter receives entries in the same order as items, and onItemClick depends on that
	 * order to map a tapped row back to its object.
	 */
	private UserTimelineAdapter adapter;
	private ListView listView;
	private User user;
	/**
	 * Every new instance starts with an empty list, so onCreate always takes the loading path. The
	 * else branch in initView only refills the adapter when items already holds entries.
	 */
	private List<Object> items = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		setContentView(R.layout.fragment_follow);
		listView = (ListView) findViewById(R.id.dynamic_listview);
		listView.setDivider(null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("我的动态");
		adapter = new UserTimelineAdapter(this);
		listView.setAdapter(adapter);
		if (items.size() == 0) {
			// The user has to be set before load(), because the request reads its token and id.
			user = UserModule.getInstance().getUser(this);
			load();
		} else {
			for (Object item : items) {
				if (item.getClass().equals(Trend.class)) {
					adapter.addSeparatorItem(item);
				} else {
					adapter.addItem(item);
				}
			}
		}
		listView.setOnItemClickListener(this);
	}

	/**
	 * The timeline request is asynchronous, so rows appear only when the callback adds them, after
	 * this method has returned.
	 */
	public void load() {
		adapter.notifyDataSetChanged();
		UserApiClient.getInstance().getTimelines(user.getToken(), user.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						// Only status 200 is parsed; any other status leaves the list as it is,
						// and a failure is only logged.
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray datas = dataJsonResult.getData();
							if (datas != null) {
								int contentLen = datas.size();
								for (int i = 0; i < contentLen; i++) {
									JSONObject object = datas.getJSONObject(i);
									// The type field selects the nested object: "TREND" reads
									// "trend" and "EVENT" reads "event". Any other type adds
									// nothing, so a response of TREND, EVENT, OTHER yields items
									// at positions 0 and 1 only.
									String type = object.getString("type");
									String json = null;
									if (type.equals("TREND")) {
										json = object.getJSONObject("trend")
												.toJSONString();
										Trend trend = JSON.parseObject(json,
												Trend.class);
										// The trend's tags string is parsed as a JSON array of
										// TrendTag and stored back on the same object.
										trend.setTrendTagslist(JSON.parseArray(trend.getTags(), TrendTag.class));
										adapter.addSeparatorItem(trend);
										items.add(trend);
									} else if (type.equals("EVENT")) {
										json = object.getJSONObject("event")
												.toJSONString();
										Event event = JSON.parseObject(json,
												Event.class);
										items.add(event);
										adapter.addItem(event);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					};
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The comparison uses the exact class, so an object of any other class, including a
		// subclass, opens nothing.
		if (items.get(position).getClass().equals(Event.class)) {
			Event event = (Event) items.get(position);
			Intent intent = new Intent(this, EventDetailActivity.class);
			// The Event goes as an extra together with the fromTimeline flag, and the detail
			// screen slides in from the left.
			intent.putExtra("event", event);
			intent.putExtra("fromTimeline", true);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else if (items.get(position).getClass().equals(Trend.class)) {
			Trend trend = (Trend) items.get(position);
			Intent intent = new Intent(this, TrendDetailActivity.class);
			Bundle bundle = new Bundle();
			// The Trend goes in a Bundle under the key "Trend".
			bundle.putSerializable("Trend", trend);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

}
