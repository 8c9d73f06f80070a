/*
 * Shows the user's notification messages in a list backed by a local cache. On creation it sets up
 * the list, adds any "newCount" extra from the launching intent to a running count, and asks the
 * server for notifications. A non-empty reply is written to the cache and its size added to that
 * count, then that many entries are read back from the cache into the list. Pulling to load more
 * replaces the list with the whole cache, tapping a row fetches the related trend and opens it in
 * TrendDetailActivity, and a menu action empties both the cache and the list.
 */
package com.valnonor.haihai.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.MyMessageAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.MyComment;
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

import org.afinal.simplecache.ACache;

/**
 * 所有的提示消息
 * */
public class NotifyActivity extends BaseActivity{

	private static final String TAG = "HaiHaiMyMessageActivity";
	public ActionBar actionbar;

	private XListView myMessageListView;
	MyMessageAdapter adapter;
	/**
	 * Handed to the adapter at creation and only changed in place, never reassigned; each change
	 * is followed by notifyDataSetChanged so the rows update.
	 */
	List<MyComment> list = new ArrayList<MyComment>();
	private Trend mtrend;
	private ACache notifyCache;
	/**
	 * How many of the newest cached entries to show: it starts from the intent extra and grows by
	 * the size of each non-empty fetch, so an extra of 2 plus 3 fetched gives 5, and the first 5
	 * cache entries are shown.
	 */
	int newCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
	}

	private void initView() {
		setContentView(R.layout.my_general);
		actionbar = getActionBar();
		actionbar.setTitle("消息");
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		myMessageListView = (XListView) findViewById(R.id.activity_listview);
		// Pull-down refresh is off, so the only list gesture is pull-up load more, which reads
		// from the cache rather than the server.
		myMessageListView.setPullRefreshEnable(false);
		myMessageListView.setPullLoadEnable(true);
		
		myMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, not the position, is used as the index into list, and that entry's
				// trend id is fetched with the current user's token.
				String mtrendId = list.get((int) id).getTrendId();
				DynamicApiClient.getInstance().getDynamicById(UserModule.getInstance().getUser(NotifyActivity.this).getToken(), mtrendId, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess" + content);
						// Only a 200 reply opens the detail screen; any other status code does
						// nothing.
						if (statusCode == 200) {
							DataJsonResult<JSONObject> result = JsonHelper
									.parseDataJson(content);
							JSONObject json = result.getData();
							// The "liked" flag sits beside the "trend" object in the reply data,
							// so it is copied onto the parsed Trend by hand.
							boolean liked = json.getBooleanValue("liked");
							JSONObject trends = json.getJSONObject("trend");
							mtrend = JSON.parseObject(trends.toJSONString(),
									Trend.class);
							mtrend.setLiked(liked);

							// The author, tags and comments arrive inside the trend as JSON
							// strings and are parsed separately; a null tag or comment array
							// leaves that list unset on the Trend.
							String userjson = trends
									.getString("simpleUser");
							User user = JSON.parseObject(userjson, User.class);
							mtrend.setSimpleUser(user);
							List<TrendTag> mtrendtags = JSON.parseArray(
									mtrend.getTags(), TrendTag.class);
							if (mtrendtags != null) {
								mtrend.setTrendTagslist(mtrendtags);
							}

							List<Comment> mcomments = JSON.parseArray(
									mtrend.getComments(), Comment.class);
							if (mcomments != null) {
								mtrend.setCommentslist(mcomments);
								int mcount = mcomments.size();
								// Each comment also carries its author as a JSON string, which is
								// turned into a User here.
								for (int j = 0; j < mcount; j++) {
									Comment mc = mcomments.get(j);
									String muserjson = mc.getSimpleUser();
									User muser = JSON.parseObject(muserjson,
											User.class);
									mc.setUser(muser);
								}
							}
							
							
							Intent intent = new Intent(NotifyActivity.this,
									TrendDetailActivity.class);
							Bundle bundle = new Bundle();
							// The fully built Trend goes to the detail screen as a Serializable
							// extra under the key "Trend".
							bundle.putSerializable("Trend", mtrend);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG, "onFailure" + content);
						Toast.makeText(NotifyActivity.this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		myMessageListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {

			}
			
			@Override
			public void onLoadMore() {
				Log.d(TAG, "onLoadMore");
				// Loading more replaces the list with the whole cache instead of fetching another
				// page.
				readFromCache();
			}
		});
				
		adapter = new MyMessageAdapter(this, list);
		myMessageListView.setAdapter(adapter);
		
		// Added to the field rather than assigned, so any count it already holds is kept.
		newCount += getIntent().getIntExtra("newCount", 0);
		load();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notify_menu, menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both handled cases still reach the superclass call at the end, and its result is
		// returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.message_clean:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("提示");
			builder.setMessage("是否确认清除消息记录");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming empties the cache named "NotifyCache" and the rows on
							// screen together.
							notifyCache = ACache.get(NotifyActivity.this, "NotifyCache");
							notifyCache.clear();
							list.clear();
							adapter.notifyDataSetChanged();
							Toast.makeText(NotifyActivity.this, "已清除",
									Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 从缓存中读取最近新消息
	 * */
	private void readNewFromCache(int count){
		// Appends the first count cache entries to the current list without clearing it. For
		// example, a count of 5 with 3 cached adds all 3, and a count of 2 with 6 cached adds
		// entries 0 and 1. A null or empty cache adds nothing but still stops the load-more
		// indicator.
		int i;
		List<MyComment> mlist = DynamicApiClient.getInstance().readFromNotifyCache(this);
		if(mlist != null && mlist.size() > 0){
			for(i=0; i<=count-1 && i<mlist.size(); i++){
				list.add(mlist.get(i));
				adapter.notifyDataSetChanged();
			}
		}
		myMessageListView.stopLoadMore();
	}
	

	/**
	 * 从缓存中读取消息
	 * */
	private void readFromCache(){
		// The list is emptied first, so the full cache read below replaces earlier rows instead of
		// duplicating them; with a null or empty cache the list stays empty.
		list.clear();
		adapter.notifyDataSetChanged();
		List<MyComment> mlist = DynamicApiClient.getInstance().readFromNotifyCache(this);
		if(mlist != null && mlist.size() > 0){
			list.addAll(mlist);
			adapter.notifyDataSetChanged();
		}
		myMessageListView.stopLoadMore();
	}
	
	/**
	 * 加载最新消息
	 * */
	private void load(){
		// Requests the notifications with the current user's token; the reply data is read as a
		// JSON array.
		DynamicApiClient.getInstance().getTrendNotifs(UserModule.getInstance().getUser(this).getToken(),	
				new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d(TAG, "onSuccess" + content);
				if(statusCode == 200){
					DataJsonResult<JSONArray> result = JsonHelper.parseDataJson(content);
					JSONArray data = result.getData();
					// The cache write and the newCount increase happen only when the array is
					// non-empty.
					int count = data.size();
					/*将已读消息缓存*/
					if(count > 0){
						// Each non-empty fetch goes ahead of the cached array under one key; an
						// empty fetch keeps the previous cache.
						DynamicApiClient.getInstance().saveToNotifyCache(NotifyActivity.this, data);
						newCount += count;
					}
					for(int i=count-1; i>=0; i--){
						JSONObject mData = data.getJSONObject(i);
						MyComment myComment = JSON.parseObject(mData.toJSONString(), MyComment.class);
						if(mData.getString("message") != null){
							String commentContent =mData.getString("message");
							myComment.setContent(commentContent);
						}
						Log.d(TAG, "myCommentID="+myComment.getTrendId());
						Log.d(TAG, "myCommentString="+myComment.getContent());
						String notifierStr = mData.getString("notifier");
						User notifier = JSON.parseObject(notifierStr, User.class);
						myComment.setNotifier(notifier);
						
					}
					
					// With no new messages from either the intent or the fetch, nothing is read
					// from the cache and the list stays empty until load more.
					if(newCount != 0)
						readNewFromCache(newCount);
					onLoad();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d(TAG, "onFailure" + content);
				Toast.makeText(NotifyActivity.this, "获取数据失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				// On failure only the load-more indicator is stopped; the list keeps the rows it
				// already had.
				myMessageListView.stopLoadMore();
			}
		});
	}


	private void onLoad() {
		// Stops both pull indicators and sets the header's time label.
		myMessageListView.stopRefresh();
		myMessageListView.stopLoadMore();
		myMessageListView.setRefreshTime("刚刚");
	}

}
