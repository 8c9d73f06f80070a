/*
 * Shows every circle in a grid with swipe-to-refresh; each refresh replaces the list with the
 * getAllCircle result, turning each entry's circle, joined flag and creator into an Event. Tapping
 * a cell opens GroupDetailActivity for a result, and any result leads to another refresh. The
 * static groupFragmentInstance points at this fragment from onCreateView until onDestroy.
 */
package com.valnonor.haihai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.adapter.GroupListAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表
 */
public class GroupFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HaiHaiGroupFragment";
    // 当前存活的实例，销毁时置空
    public static GroupFragment groupFragmentInstance = null;
    private SwipeRefreshLayout swipeLayout;
    private GridView gvGroup;
    List<Event> list = new ArrayList<Event>();
    GroupListAdapter adapter;
    User user;
    /**
     * After a refresh it holds the publish time of the last circle parsed.
     */
    private Long lastTime = null;
    /**
     * Grid position of the most recently tapped cell.
     */
    private int position = 0;
    long filterType;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        swipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        // A swipe calls onRefresh on this fragment.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        gvGroup = (GridView) v.findViewById(R.id.gridView);
        gvGroup.setOnItemClickListener(this);

        groupFragmentInstance = this;
        return v;
    }

    @Override
    public void onRefresh() {
        onMRefresh();
        // The spinner is hidden after a fixed 2000 ms whether or not the request has answered by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 刷新圈子列表
     */
    public void onMRefresh() {
        Log.d(TAG + "filterValue",filterType + "");
        // Reads the user set in onActivityCreated, so it must run after that method.
        EventApiClient.getInstance().getAllCircle(user.getToken(),
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // The list is cleared on every success callback before the status check,
                        // so a non-200 answer leaves the grid empty.
                        Log.d(TAG + "Refreshtag", "onSuccess" + content); list.clear();
                        adapter.notifyDataSetChanged();
                        if (statusCode == 200) {
                            DataJsonResult<JSONArray> dataJsonResult = JsonHelper
                                    .parseDataJson(content);
                            JSONArray data = dataJsonResult.getData();

                            int count = data.size();
                            for (int i = 0; i < count; i++) {
                                JSONObject json = data.getJSONObject(i);
                                // joined is an int read from the wrapper object, and image is
                                // copied from the circle JSON onto the parsed Event.
                                int joined = json.getIntValue("joined");
                                JSONObject event = json.getJSONObject("circle");
                                Event tdata = JSON.parseObject(event.toJSONString(), Event.class);
                                tdata.setImage(event.getString("image"));
                                tdata.setJoined(joined);
                                JSONObject user = json.getJSONObject("creator");
                                User creator = JSON.parseObject(user.toJSONString(), User.class);
                                tdata.setCreator(creator);
                                list.add(tdata);
                                // Ends as the publish time of the last circle in the response.
                                lastTime = tdata.getPublishTime();

                            }

                            adapter.notifyDataSetChanged();

                        }
                    }

                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d(TAG + "onFailure", "onFailure" + content);
                        // The answer may come after the fragment has left its activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "获取数据失败，请检查网络连接",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = UserModule.getInstance().getUser(getActivity());
        // The adapter shares list, so the clear and adds in onMRefresh show up once
        // notifyDataSetChanged runs.
        adapter = new GroupListAdapter(getActivity(), list);
        DiscoverFragment.Selected=1;
        gvGroup.setAdapter(adapter);
        onMRefresh();
    }

    private void onLoad() {

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG+"position=", position + "");
        Log.d(TAG+"id=", id + "");
        this.position = position;
        Log.d("tag", list.size() + ":" + position);

        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        // The Event is taken from the grid's adapter at the tapped position and sent as "group"
        // with "from" set to 0, under request code 1.
        intent.putExtra("group", (Event)(gvGroup.getAdapter().getItem(position)));
        intent.putExtra("from", 0);
        startActivityForResult(intent, 1);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.d(TAG, TAG + "onActivityResult");
        // Request and result codes are ignored; every return refreshes the grid and schedules the
        // spinner to hide.
        onRefresh();
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestoy");
        super.onDestroy();
        // Cleared once the fragment is destroyed so the static field no longer points at it.
        groupFragmentInstance = null;

    }


}
