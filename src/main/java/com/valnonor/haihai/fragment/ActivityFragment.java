/*
 * Shows a pull-to-refresh, load-more list of events in an XListView, backed by the list field that
 * the adapter also reads. onActivityCreated fetches the stored user, wires the adapter and the
 * XListView listener, then starts onMRefresh; pulling down calls onMRefresh and pulling up calls
 * onMLoadMore. Refresh asks for the newest page, replaces the list and caches the raw response,
 * while load more sends lastTime as the cursor and appends. Both parse each item into an Event
 * with its joined value and creator and update lastTime as they go. Tapping an item opens its
 * detail screen, and coming back triggers a refresh.
 */
package com.valnonor.haihai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.adapter.EventListAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends Fragment implements  AdapterView.OnItemClickListener {

	private static final String TAG = "HaiHaiActivityFragment";
	MainActivity activity;
	private XListView dynamicListView;
	EventListAdapter adapter;
	List<Event> list = new ArrayList<Event>();
	/**
	 * Publish time of the last event shown, passed as the paging cursor. Null
	 * requests the newest page.
	 */
	private Long lastTime = null;
	private int position=0;
	long filterType;
	/**
	 * Points at this fragment from onCreateView until onDestroy, and is null before the first view
	 * is made and after destroy.
	 */
	public static ActivityFragment activityFragmentInstance=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_activity, container, false);
		dynamicListView = (XListView) v.findViewById(R.id.activity_listview);
		dynamicListView.setOnItemClickListener(this);
		activityFragmentInstance=this;
		return v;
		
	}

	/**
	 * 上拉加载更多数据
	 */
	public  void onMLoadMore() {
		// Reads user, which onActivityCreated sets, so this must not run before that callback; a
		// null lastTime here would fetch the newest page again instead of the next one.
		EventApiClient.getInstance().getEvents(user.getToken(), true, lastTime,
				null, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d(TAG + "onMLoadMore", "onSuccess" + content);

						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
							JSONArray data=dataJsonResult.getData();
							// Each element holds an event object, an int joined and a creator
							// object; the event is parsed, then given the joined value and the
							// parsed creator before being added.
							int count = data.size();
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								int joined=json.getIntValue("joined");
								JSONObject event = json.getJSONObject("event");
								Event tdata = JSON.parseObject(event.toJSONString(), Event.class);
								tdata.setJoined(joined);
								JSONObject user = json.getJSONObject("creator");
								User creator = JSON.parseObject(user.toJSONString(), User.class);
								tdata.setCreator(creator);
								list.add(tdata);
								// Overwritten for every item, so after the loop lastTime is the
								// final item's publish time: items with times 30, 20 and 10 leave
								// it at 10, the cursor for the next call.
								lastTime = tdata.getPublishTime();
							}
							onLoad();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						// The answer may come after the fragment has left its activity.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						// Only the footer spinner is stopped; the list is left as it was.
						dynamicListView.stopLoadMore();
					}
				});

	}

	/**
	 * 下拉刷新数据
	 */
	public void onMRefresh() {
		Log.d(TAG + "filterValue", "" + filterType);
		// A null cursor asks for the first page, whatever lastTime currently holds.
		EventApiClient.getInstance().getEvents(user.getToken(), true, null,
				null, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d(TAG + "Refreshtag", "onSuccess" + content);
						// The list is cleared before the status check, so a response other than
						// 200 leaves it empty.
						list.clear();
						adapter.notifyDataSetChanged();

						if (statusCode == 200) {
							 DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
							 // Stores the raw response so readFromCache can rebuild the list
							 // without the network, unless the fragment has left its activity.
							 if (getActivity() != null) {
								 EventApiClient.getInstance().putCache(getActivity(), content);
							 }
								JSONArray data=dataJsonResult.getData();
								int count = data.size();
								for (int i = 0; i < count; i++) {
									JSONObject json = data.getJSONObject(i);
									int joined=json.getIntValue("joined");
									JSONObject event = json.getJSONObject("event");
									Event tdata = JSON.parseObject(event.toJSONString(), Event.class);
									tdata.setJoined(joined);
									JSONObject user = json.getJSONObject("creator");
									User creator = JSON.parseObject(user.toJSONString(), User.class);
									tdata.setCreator(creator);
									list.add(tdata);
									lastTime = tdata.getPublishTime();
								}
								onLoad();
								adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						// The answer may come after the fragment has left its activity.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						dynamicListView.stopRefresh();
					}
				});

	}

	User user ;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// fragment 初始化 添加数据
		user = UserModule.getInstance().getUser(getActivity());
		adapter = new EventListAdapter(getActivity(), list);
		dynamicListView.setAdapter(adapter);
		dynamicListView.setPullLoadEnable(true);
		dynamicListView.setPullRefreshEnable(true);
		// Resets DiscoverFragment's static Selected to 0 each time this fragment's activity is
		// created.
		DiscoverFragment.Selected=0;
		dynamicListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.d("tag", "onRefresh");
				onMRefresh();
			}

			@Override
			public void onLoadMore() {
				onMLoadMore();

			}
		});
		 // First load, made once the adapter and listener are in place so the callbacks can update
		 // them.
		 onMRefresh();
	}

	/**
	 * Clears the list first, so a null or empty cache leaves it empty; the indicators are stopped
	 * only when cached events were found.
	 */
	private void readFromCache() {
		list.clear();
		adapter.notifyDataSetChanged();
		List<Event> elist=EventApiClient.getInstance().readFromCache(getActivity());
		if (null != elist && elist.size() > 0) {
			list.addAll(elist);
			onLoad();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops both the header and the footer indicators, whichever one was running, and sets the
	 * refresh label to the text meaning "just now".
	 */
	private void onLoad() {
		dynamicListView.stopRefresh();
		dynamicListView.stopLoadMore();
		dynamicListView.setRefreshTime("刚刚");
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		this.position=position;
		Log.d("tag", list.size()+":"+position);
		Intent intent = new Intent(getActivity(), EventDetailActivity.class);
		// The event comes from the list view's own adapter at the clicked position; request code 1
		// is not checked on return.
		intent.putExtra("event", (Event)dynamicListView.getAdapter().getItem(position));
		startActivityForResult(intent, 1);		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes on every return, whatever the request code, result code or data.
		onMRefresh();
	}


	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestoy");
		super.onDestroy();
		activityFragmentInstance=null;
	}
}
