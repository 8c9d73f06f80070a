/*
 * Lists events in a pull-to-refresh XListView with paging turned off. The intent's filterType
 * picks the source. A value of 0 loads, through UserApiClient.getTimelines, the timeline of the
 * user named by the "userId" extra (or of the signed-in user) and keeps only EVENT entries. Any
 * other value asks EventApiClient.getEvents for that category and attaches each event's joined
 * flag and creator. Both paths refill the list shared with the adapter. Tapping an event opens
 * EventDetailActivity for a result, and its "result" extra either updates the tapped row's joined
 * flag or triggers a new load.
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
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.adapter.EventListAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyDoingsActivity extends Activity implements AdapterView.OnItemClickListener {
    public ActionBar actionbar;
    private XListView doingListView;
    /**
     * Shared by the adapter and both load callbacks, and replaced on each successful load.
     */
    List<Event> list = new ArrayList<Event>();
    /**
     * Holds the publish time of the last event added on the category path.
     */
    private Long lastTime = null;
    EventListAdapter adapter;
    private static final String TAG = "MyDoingsActivity";
    /**
     * Index of the last tapped row; onActivityResult reuses it to find the event to update.
     */
    private int position = 0;
    private String userId;
    User user;
    /**
     * 0 means all. Any other value is a 1-based category, so 1 selects
     * IConstants.ACTIVITYCATEGORY[0] for the title.
     */
    private int filterType; //默认是0，显示全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_general);
        initData();
        initView();
    }



    /**
     * 初始化视图数据
     */
    private void initData(){
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        user = UserModule.getInstance().getUser(this);
        filterType  = getIntent().getIntExtra("filterType", 0);
        //默认显示我的活动
        if(userId==null){
            userId = user.getId();
        }
    }



    /**
     * 初始化视图
     */
    private void initView(){
        actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // For example, filterType 0 gives the plain title, while filterType 2 appends ":" and
        // ACTIVITYCATEGORY[1]. filterType must lie between 0 and the array length, or the lookup
        // goes out of bounds.
        String titleText = "活动列表" + (filterType==0?"":":"+ IConstants.ACTIVITYCATEGORY[filterType-1]); //是否包含活动分类
        actionbar.setTitle(titleText);

        doingListView = (XListView)findViewById(R.id.activity_listview);
        doingListView.setOnItemClickListener(this);
        //禁用分页
        doingListView.setPullLoadEnable(false);
        //可以刷新
        doingListView.setPullRefreshEnable(true);
        adapter = new EventListAdapter(this, list);
        doingListView.setAdapter(adapter);
        // Only refresh is wired. onLoadMore stays empty because paging is disabled above.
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
        // Loads once on creation. Later loads come from pull-to-refresh or from a detail result of
        // "1".
        onMRefresh();//调用一次刷新
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    public void onMRefresh(){
        adapter.notifyDataSetChanged();
        // Category path: the list is cleared on any success callback before the status is checked.
        // onLoad and the final notify run only for status 200.
        if(filterType!=0){ //当全部时 从userapiclient 中 取timelines 否则通过筛选列表类型 从eventclient中取getallevents
        EventApiClient.getInstance().getEvents(UserModule.getInstance().getSharedUserToken(this),
                true, null, null, String.valueOf(filterType), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG + "Refreshtag", "onSuccess" + content);
                list.clear();
                adapter.notifyDataSetChanged();
                if (statusCode == 200) {
                    DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
                    JSONArray data = dataJsonResult.getData();
                    if(data != null) {
                        int count = data.size();
                        for(int i=0;i<count;i++) {
                            JSONObject json = data.getJSONObject(i);
                            // joined is read from the wrapper object rather than from the event
                            // and copied onto the parsed Event. getIntValue yields 0 when the
                            // field is absent.
                            int joined = json.getIntValue("joined");
                            JSONObject event = json.getJSONObject("event");
                            Event tdata = JSON.parseObject(event.toJSONString(), Event.class);
                            tdata.setJoined(joined);

                            // The creator also comes from the wrapper and is attached to the
                            // event, which the timeline path does not do.
                            JSONObject user = json.getJSONObject("creator");
                            User creator = JSON.parseObject(user.toJSONString(), User.class);
                            tdata.setCreator(creator);

                            list.add(tdata);
                            //lastTime在实现分页时起作用 暂时不需要
                            lastTime = tdata.getPublishTime();
                        }
                    }
                    onLoad();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag", "onFailure" + content);
                Toast.makeText(MyDoingsActivity.this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                // The indicator is stopped on failure, but the rows already shown stay in place.
                doingListView.stopRefresh();
            }
        });
        }
        else{
            // Timeline path: the list is cleared only for status 200, so any other success status
            // keeps the old rows.
            UserApiClient.getInstance().getTimelines(user.getToken(), userId,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            Log.d(TAG + "Refreshtag", "onSuccess" + content);

                            if (statusCode == 200) {
                                list.clear();
                                DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
                                JSONArray data = dataJsonResult.getData();
                                if(data != null) {
                                    int count = data.size();
                                    for(int i=0;i<count;i++) {
                                        JSONObject json = data.getJSONObject(i);
                                        // Only entries whose type is exactly "EVENT" are listed.
                                        // Their joined flag and creator are not set here.
                                        if(json.getString("type").equals("EVENT")) {
                                            String eventJson = json.getJSONObject("event").toJSONString();
                                            Event event = JSON.parseObject(eventJson, Event.class);
                                            list.add(event);
                                        }
                                    }
                                }
                                onLoad();
                                adapter.notifyDataSetChanged();

                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.d("tag", "onFailure" + content);
                            Toast.makeText(MyDoingsActivity.this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                            doingListView.stopRefresh();
                        }
                    });
        }
    }
    /**
     * Stops both the refresh and load-more indicators and sets the refresh-time label.
     */
    private void onLoad() {
        doingListView.stopRefresh();
        doingListView.stopLoadMore();
        doingListView.setRefreshTime("刚刚");
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.position  = position;
        Log.d("tag",list.size()+":"+position);
        Intent intent = new Intent(this, EventDetailActivity.class);
        // The click position is applied to the list view's own adapter, and the same position is
        // used again in onActivityResult.
        Event event = (Event)doingListView.getAdapter().getItem(position);
        intent.putExtra("event",event);
        // onActivityResult does not check this request code, so every result delivered to this
        // activity is handled the same way.
        startActivityForResult(intent, 1);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        Log.d("tag", "onActivityResult2");

        // The "result" extra decides the update: DETAIL_EVENT_JIARU_NO sets the tapped row's
        // joined to 0, DETAIL_EVENT_JIARU_YES sets it to 1, and "1" reloads the whole list.
        String result = data.getExtras().getString("result");
        if(result.equals(EventDetailActivity.DETAIL_EVENT_JIARU_NO)){
            ((Event)doingListView.getAdapter().getItem(position)).setJoined(0);
            //修改list中状态
        }
        if(result.equals(EventDetailActivity.DETAIL_EVENT_JIARU_YES)){
            ((Event)doingListView.getAdapter().getItem(position)).setJoined(1);
            //修改list中状态
        }
        if(result.equals("1")){
            onMRefresh();
        }
    }
    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestoy");
        super.onDestroy();
    }
}
