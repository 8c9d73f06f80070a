/*
 * Shows one user's profile page. onCreate only reads the user, or the user's id, from the intent
 * and asks the server for that user. When that answer arrives, getUser sets the follow flag,
 * starts the fan and follow counts, and calls initView. initView inflates the layout and starts
 * the timeline and circle requests, whose callbacks fill the views bound there. The fields
 * following, fanSize, followSize and list link these callbacks to the options menu, the click
 * handlers and the trend list.
 */
package com.valnonor.haihai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.activity.my.FanActivity;
import com.valnonor.haihai.activity.my.FollowActivity;
import com.valnonor.haihai.activity.my.MyDoingsActivity;
import com.valnonor.haihai.activity.my.MyGroupActivity;
import com.valnonor.haihai.activity.my.MySchoolActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.TrendListAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.FollowUser;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

//进入个人信息
public class PersonalActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Used alone or as a prefix, with a method name added, for this screen's log tags.
	 */
	private static final String TAG = "HaiHaiPersonalActivity";
	private TextView name;
	private ImageView avatar;
	private TextView tvSchool;
	private ImageView gender;
	private TextView university;
	private LinearLayout llActivity, llAttention, llFans;
	private TextView tvTrendCount, tvAttentionCount, tvFansCount, tvGroup1,
			tvGroup2, tvGroup3;
	private RelativeLayout rlBasicinfo, rlSchool, rlGroup1, rlGroup2, rlGroup3,
			rlEvent1, rlEvent2, rlActivity, rlGroup;
	private ListView trendsListView;
	private ImageView ivChat;
	private ImageView ivGroup1, ivGroup2, ivGroup3, ivEvent1, ivEvent2;
	private TextView tvEvent1, tvEvent2;
	/**
	 * Number of TREND items in the timeline response; load resets it and its callback writes it to
	 * tvTrendCount.
	 */
	private int dynamicCount;
	private int zanCount;
	/**
	 * Id of the profile being shown; compared with the logged-in user's id to hide chat and the
	 * follow menu on one's own profile.
	 */
	private String userId;
	/**
	 * Count of fan entries whose followRelation is 2 or 3; follow and unfollow move it by one, and
	 * onClick uses zero to refuse opening the fan list.
	 */
	private int fanSize;
	/**
	 * Count of follow entries whose followRelation is 1 or 3; stays 0 until getFollow's response
	 * is counted.
	 */
	private int followSize;
	private TrendListAdapter adapter;
	/**
	 * Trends shown by the adapter, appended in server order by load; onItemClick looks items up
	 * here by row id.
	 */
	List<Trend> list = new ArrayList<Trend>();
	/**
	 * Starts as the intent's User, if any, and is replaced by the server's copy in getUser before
	 * initView reads it.
	 */
	private User user;
	/**
	 * Whether the viewer follows this user; onPrepareOptionsMenu picks the follow or unfollow menu
	 * from it.
	 */
	private boolean following = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set here; setContentView runs only in initView, after the user request
		// succeeds.
		initData();
	}

	/**
	 * Runs from getUser's success callback, so user is already the server copy. It ends by
	 * starting load and getGroup, whose callbacks write into the views bound above them.
	 */
	private void initView() {
		setContentView(R.layout.activity_personal);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(user.getUsername());
		rlBasicinfo = (RelativeLayout) findViewById(R.id.basicinfo);
		rlBasicinfo.setOnClickListener(this);
		ivChat = (ImageView) findViewById(R.id.iv_chat);
		// On one's own profile the chat icon is hidden and the header is made unclickable, so
		// onClick never reaches chat for oneself.
		if (userId.equals(UserModule.getInstance().getSharedUserId(this))) {
			ivChat.setVisibility(View.GONE);
			rlBasicinfo.setClickable(false);
		}
		name = (TextView) findViewById(R.id.username);
		university = (TextView) findViewById(R.id.university);
		avatar = (ImageView) findViewById(R.id.avatar);
		new ImageViewUtils().displayCircleImage(this, user.getAvatar(), avatar);
		gender = (ImageView) findViewById(R.id.gender);
		tvTrendCount = (TextView) findViewById(R.id.tv_trends_counts);
		tvAttentionCount = (TextView) findViewById(R.id.tv_attention_counts);
		tvFansCount = (TextView) findViewById(R.id.tv_fan_counts);
		llAttention = (LinearLayout) findViewById(R.id.ll_Attention);
		llFans = (LinearLayout) findViewById(R.id.ll_fans);
		rlSchool = (RelativeLayout) findViewById(R.id.rl_school);
		trendsListView = (ListView) findViewById(R.id.trends);
		tvSchool = (TextView) findViewById(R.id.schoolTextView);
		tvSchool.setText(user.getUniversityName());
		adapter = new TrendListAdapter(this, list);
		name.setText(user.getUsername());
		// University name and enrollment year, joined by two spaces.
		university.setText(user.getUniversityName() + "  "
				+ user.getEnrollYear());
		// Only the exact value "F" picks the girl icon; any other value gets the boy icon.
		if (user.getGender().equals("F")) {
			gender.setImageResource(R.drawable.img_girl);
		} else {
			gender.setImageResource(R.drawable.img_boy);
		}
		llActivity = (LinearLayout) findViewById(R.id.ll_activity);
		rlEvent1 = (RelativeLayout) findViewById(R.id.rl_event1);
		rlEvent2 = (RelativeLayout) findViewById(R.id.rl_event2);
		tvEvent1 = (TextView) findViewById(R.id.tv_event1);
		tvEvent2 = (TextView) findViewById(R.id.tv_event2);
		ivEvent1 = (ImageView) findViewById(R.id.iv_event1);
		ivEvent2 = (ImageView) findViewById(R.id.iv_event2);
		rlGroup = (RelativeLayout) findViewById(R.id.rl_group);
		rlGroup1 = (RelativeLayout) findViewById(R.id.rl_group1);
		rlGroup2 = (RelativeLayout) findViewById(R.id.rl_group2);
		rlGroup3 = (RelativeLayout) findViewById(R.id.rl_group3);
		tvGroup1 = (TextView) findViewById(R.id.tv_group1);
		tvGroup2 = (TextView) findViewById(R.id.tv_group2);
		tvGroup3 = (TextView) findViewById(R.id.tv_group3);
		ivGroup1 = (ImageView) findViewById(R.id.iv_group1);
		ivGroup2 = (ImageView) findViewById(R.id.iv_group2);
		ivGroup3 = (ImageView) findViewById(R.id.iv_group3);
		rlActivity = (RelativeLayout) findViewById(R.id.rl_activity);
		rlActivity.setOnClickListener(this);
		llActivity.setOnClickListener(this);
		llAttention.setOnClickListener(this);
		rlGroup.setOnClickListener(this);
		llFans.setOnClickListener(this);
		rlSchool.setOnClickListener(this);
		trendsListView.setAdapter(adapter);
		trendsListView.setOnItemClickListener(this);
		// Started here rather than in getUser because their callbacks use adapter, the event views
		// and the group views, all set only in this method.
		load();
		getGroup();
	}

	/**
	 * A serialized User extra is used only for its id; without it the "userId" string extra is
	 * used. Either way getUser fetches the full record.
	 */
	private void initData() {
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			userId = user.getId();
			getUser(userId);
		} else {
			userId = this.getIntent().getStringExtra("userId");
			getUser(userId);
		}
	}

	/**
	 * Loads the follow list for userId and counts entries whose followRelation is 1 or 3. For
	 * example, relations [1, 2, 3] give followSize 2. The count is reset to 0 before the loop, so
	 * a repeated response replaces the number instead of adding to it.
	 */
	private void getFollow() {
		UserApiClient.getInstance().getFollow(
				UserModule.getInstance().getSharedUserToken(this), userId,
				true, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							int count = data.size();
							followSize = 0;
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								FollowUser tdata = JSON.parseObject(
										json.toJSONString(), FollowUser.class);
								if (tdata.getFollowRelation() == 1
										|| tdata.getFollowRelation() == 3) {
									followSize++;
								}
							}
							tvAttentionCount.setText(followSize + "");
							Log.d(TAG, "followerSize=" + followSize);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}
				});
	}

	/**
	 * Fills up to three circle slots in response order, with icon, title and a click that opens
	 * GroupDetailActivity. Items after the third are skipped. Slots left empty become INVISIBLE,
	 * which keeps their space in the layout. For example, two circles fill slots 1 and 2 and hide
	 * slot 3.
	 */
	private void getGroup() {
		Log.d(TAG + "getGroup", "id=" + userId);
		EventApiClient.getInstance().getUserCircle(userId,
				UserModule.getInstance().getSharedUserToken(this),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d(TAG + "getGroup", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							int count = data.size();
							int groupcount = 0;
							for (int i = 0; i < count; i++) {
								// Incremented before the checks, so on each pass it equals i + 1
								// and ends equal to count.
								groupcount++;
								JSONObject json = data.getJSONObject(i);
								// Each item wraps the circle under the "circle" key; it is parsed
								// as an Event, which is also what GroupDetailActivity receives.
								final String eventJson = json.getJSONObject(
										"circle").toJSONString();
								final Event group = JSON.parseObject(eventJson,
										Event.class);
								// The Event is final so each slot's listener captures its own
								// circle.
								if (groupcount == 1) {
									getImageContent(ivGroup1, group);
									tvGroup1.setText(group.getTitle());
									rlGroup1.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													PersonalActivity.this,
													GroupDetailActivity.class);
											intent.putExtra("group", group);
											intent.putExtra("from", 0);
											startActivity(intent);
										}
									});
								} else if (groupcount == 2) {
									getImageContent(ivGroup2, group);
									tvGroup2.setText(group.getTitle());
									rlGroup2.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													PersonalActivity.this,
													GroupDetailActivity.class);
											intent.putExtra("group", group);
											intent.putExtra("from", 0);
											startActivity(intent);
										}
									});
								} else if (groupcount == 3) {
									getImageContent(ivGroup3, group);
									tvGroup3.setText(group.getTitle());
									rlGroup3.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													PersonalActivity.this,
													GroupDetailActivity.class);
											intent.putExtra("group", group);
											intent.putExtra("from", 0);
											startActivity(intent);
										}
									});
								}
							}
							if (groupcount == 0) {
								rlGroup1.setVisibility(View.INVISIBLE);
								rlGroup2.setVisibility(View.INVISIBLE);
								rlGroup3.setVisibility(View.INVISIBLE);
							} else if (groupcount == 1) {
								rlGroup2.setVisibility(View.INVISIBLE);
								rlGroup3.setVisibility(View.INVISIBLE);
							} else if (groupcount == 2) {
								rlGroup3.setVisibility(View.INVISIBLE);
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG + "getGroup", "onFailure" + content);
					}
				});
	}

	/**
	 * Loads the fan list for userId and counts entries whose followRelation is 2 or 3. For
	 * example, relations [1, 2, 3] give fanSize 2. The counter is reset first, as in getFollow.
	 */
	private void getFan() {
		UserApiClient.getInstance().getFan(
				UserModule.getInstance().getSharedUserToken(this), userId,
				true, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							int count = data.size();
							fanSize = 0;
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								FollowUser tdata = JSON.parseObject(
										json.toJSONString(), FollowUser.class);
								if (tdata.getFollowRelation() == 2
										|| tdata.getFollowRelation() == 3) {
									fanSize++;
								}
							}
							tvFansCount.setText(fanSize + "");
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// intent stays null for the header (chat starts its own activity) and for unmatched ids.
		// The toast branches return before the launch step.
		Intent intent = null;
		switch (v.getId()) {

		case R.id.basicinfo:
			chat();
			break;
		case R.id.ll_Attention:
			// followSize is 0 until getFollow's response is counted, so a tap before then shows
			// the toast.
			if (followSize == 0) {
				Toast.makeText(this, "TA还没有关注任何人", Toast.LENGTH_SHORT).show();
				return;
			} else {
				intent = new Intent(this, FollowActivity.class);
				intent.putExtra("GETID", userId);
			}
			break;
		case R.id.ll_fans:
			if (fanSize == 0) {
				Toast.makeText(this, "TA还没有粉丝", Toast.LENGTH_SHORT).show();
				return;
			} else {
				intent = new Intent(this, FanActivity.class);
				intent.putExtra("GETID", userId);
			}
			break;
		case R.id.rl_school:
			intent = new Intent(this, MySchoolActivity.class);
			// MySchoolActivity gets both the university id and its display name.
			intent.putExtra("school", user.getUniversityId());
			intent.putExtra("schoolName", user.getUniversityName());
			break;
		case R.id.ll_activity:
			intent = new Intent(this, MyDoingsActivity.class);
			intent.putExtra("userId", userId);
			break;

		case R.id.rl_group:
			intent = new Intent(this, MyGroupActivity.class);
			intent.putExtra("userId", userId);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * Opens a single chat with the chat id built as "haihai-" plus userId. The user is saved
	 * through saveHXUser only when checkMsgUser returns false for this id.
	 */
	private void chat() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
		intent.putExtra("userId", "haihai-" + userId);
		intent.putExtra("userName", user.getUsername());
		if (!UserModule.getInstance().checkMsgUser(this, userId)) {
			UserModule.getInstance().saveHXUser(this, userId);
		}
		startActivity(intent);
	}

	/**
	 * On success with data, the method sets following from followRelation and replaces user with
	 * the "user" object. It then starts the fan and follow counts and builds the view. On a
	 * failure, or a null data field, a toast is shown and the layout is never inflated.
	 */
	public void getUser(String id) {
		UserApiClient.getInstance().getUserById(
				UserModule.getInstance().getSharedUserToken(this), id,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONObject data = dataJsonResult.getData();
							if (data == null) {
								Toast.makeText(PersonalActivity.this,
										"数据出错，请稍后再试", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							// getIntValue gives 0 for a missing key, which counts as not
							// following.
							int flag = data.getIntValue("followRelation");
							// Values 1 and 3 count as following, the same pair getFollow counts.
							if (flag == 1 || flag == 3) {
								following = true;
								// Forces the menu to be rebuilt, so onPrepareOptionsMenu reads the
								// new flag.
								invalidateOptionsMenu();
							} else {
								following = false;
								// This also rebuilds the menu through onPrepareOptionsMenu.
								getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
							}
							final JSONObject json = data.getJSONObject("user");
							user = JSON.parseObject(json.toJSONString(),
									User.class);
							// Started before initView; their callbacks write to tvFansCount and
							// tvAttentionCount, which initView binds.
							getFan();
							getFollow();
							initView();

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						Toast.makeText(PersonalActivity.this,
								"数据出错，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Sends a follow request. Only a true data value changes state: following becomes true and
	 * fanSize goes up by one locally instead of being fetched again. The menu is then rebuilt, so
	 * it offers unfollow.
	 */
	private void follow() {
		UserApiClient.getInstance().follow(
				UserModule.getInstance().getSharedUserToken(this), userId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<Boolean> dataJsonResult = JsonHelper
									.parseDataJson(content);
							Boolean data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							if (data) {
								following = true;
								fanSize++;
								tvFansCount.setText("" + fanSize);
								getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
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

	/**
	 * Mirror of follow: a true result clears following, lowers fanSize by one and rebuilds the
	 * menu, so it offers follow again.
	 */
	private void unfollow() {
		UserApiClient.getInstance().unfollow(
				UserModule.getInstance().getSharedUserToken(this), userId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<Boolean> dataJsonResult = JsonHelper
									.parseDataJson(content);
							Boolean data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							if (data) {
								following = false;
								fanSize--;
								tvFansCount.setText("" + fanSize);
								getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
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

	/**
	 * Fetches the user's timeline, which mixes TREND and EVENT items. Trends are appended to list.
	 * The first two events fill the two event slots. Then the trend count and the list height are
	 * updated.
	 */
	public void load() {
		dynamicCount = 0;
		adapter.notifyDataSetChanged();
		UserApiClient.getInstance().getTimelines(
				UserModule.getInstance().getSharedUserToken(this), userId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag2", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper
									.parseDataJson(content);
							JSONArray data = dataJsonResult.getData();
							if (data == null) {
								return;
							}
							int count = data.size();
							int eventcount = 0;
							for (int i = 0; i < count; i++) {
								JSONObject json = data.getJSONObject(i);
								String type = json.getString("type");
								String userjson;
								Trend tdata;
								User user;
								// A trend carries nested JSON strings for its author, tags and
								// comments; each is parsed below into objects. liked is forced to
								// false.
								if (type.equals("TREND")) {
									dynamicCount++;
									JSONObject trend = json
											.getJSONObject("trend");
									tdata = JSON.parseObject(
											trend.toJSONString(), Trend.class);
									userjson = trend.getString("simpleUser");
									user = JSON.parseObject(userjson,
											User.class);
									tdata.setSimpleUser(user);
									tdata.setLiked(false);
									List<TrendTag> tags = JSON.parseArray(
											tdata.getTags(), TrendTag.class);
									// When the tags string does not parse to a list, the trend's
									// tag list is left unset.
									if (tags != null) {
										tdata.setTrendTagslist(tags);
									}
									List<Comment> mcomments = JSON.parseArray(
											tdata.getComments(), Comment.class);
									if (mcomments != null) {
										tdata.setCommentslist(mcomments);
										int mcount = mcomments.size();
										// Each comment's simpleUser string is parsed into a User
										// and attached to that comment.
										for (int j = 0; j < mcount; j++) {
											Comment mc = mcomments.get(j);
											String muserjson = mc
													.getSimpleUser();
											User muser = JSON.parseObject(
													muserjson, User.class);
											mc.setUser(muser);
										}
									}
									list.add(tdata);
								}
								// Same slot scheme as getGroup, with two slots: a third or later
								// event is counted but not shown.
								if (type.equals("EVENT")) {
									eventcount++;
									final String eventJson = json
											.getJSONObject("event")
											.toJSONString();
									final Event event = JSON.parseObject(
											eventJson, Event.class);
									if (eventcount == 1) {
										getImageContent(ivEvent1, event);
										tvEvent1.setText(event.getTitle());
										rlEvent1.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														PersonalActivity.this,
														EventDetailActivity.class);
												intent.putExtra("event", event);
												startActivity(intent);
											}
										});
									} else if (eventcount == 2) {
										getImageContent(ivEvent2, event);
										tvEvent2.setText(event.getTitle());
										rlEvent2.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														PersonalActivity.this,
														EventDetailActivity.class);
												intent.putExtra("event", event);
												startActivity(intent);
											}
										});
									}
								}
							}
							Log.d(TAG + "eventcount", "" + eventcount);
							// With no events both slots are GONE, so they collapse; with one
							// event, slot 2 is INVISIBLE and keeps its space.
							if (eventcount == 0) {
								rlEvent1.setVisibility(View.GONE);
								rlEvent2.setVisibility(View.GONE);
							} else if (eventcount == 1) {
								rlEvent2.setVisibility(View.INVISIBLE);
							}
							// The adapter is notified before the list is measured, so the height
							// covers the new items.
							adapter.notifyDataSetChanged();
							// Moves focus to the header block.
							rlBasicinfo.requestFocus();
							setListViewHeightBasedOnChildren(trendsListView);
							tvTrendCount.setText(dynamicCount + "");

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}
				});
	}

	/**
	 * Shows the first URL in the images list if there is one, else the single image field.
	 * Otherwise it uses a default drawable chosen by type 1 to 8. For example, no images, a null
	 * image and type 3 give img_3. Any other type leaves the view as it was.
	 */
	private void getImageContent(ImageView imageView, Event event) {

		String content;
		if (event.getImages() != null && event.getImages().size() > 0) {
			content = event.getImages().get(0);
			new ImageViewUtils().displayImage(PersonalActivity.this, content,
					imageView);
		} else if (event.getImage() != null) {
			content = event.getImage();
			new ImageViewUtils().displayImage(PersonalActivity.this, content,
					imageView);
		} else {
			// 无图片时按活动种类显示默认图
			switch (event.getType()) {
			case 1:
				imageView.setImageResource(R.drawable.img_1);
				break;
			case 2:
				imageView.setImageResource(R.drawable.img_2);
				break;
			case 3:
				imageView.setImageResource(R.drawable.img_3);
				break;
			case 4:
				imageView.setImageResource(R.drawable.img_4);
				break;
			case 5:
				imageView.setImageResource(R.drawable.img_5);
				break;
			case 6:
				imageView.setImageResource(R.drawable.img_6);
				break;
			case 7:
				imageView.setImageResource(R.drawable.img_7);
				break;
			case 8:
				imageView.setImageResource(R.drawable.img_8);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The list is indexed by the row id the adapter reports, so this relies on the adapter's
		// getItemId returning the list index.
		Trend mtrend = list.get((int) id);
		Intent intent = new Intent(this, TrendDetailActivity.class);
		Bundle bundle = new Bundle();
		// The trend goes to the detail screen as a Serializable under the key "Trend".
		bundle.putSerializable("Trend", mtrend);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG + "onPrepareOptionsMenu", "onPrepareOptionsMenu");
		menu.clear();
		if (!UserModule.getInstance().getSharedUserId(PersonalActivity.this)
				.equals(userId)) {
			if (following) {
				getMenuInflater().inflate(R.menu.unfollow, menu);
			} else {
				getMenuInflater().inflate(R.menu.follow, menu);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The up arrow enabled in initView acts as back.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.follow:
			follow();
			break;
		case R.id.unfollow:
			unfollow();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the ListView's height to the sum of all row heights plus the dividers between rows, so
	 * every trend shows at once. For example, three rows of 100px with 2px dividers give 300 + 2 ×
	 * 2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter

		TrendListAdapter listAdapter = (TrendListAdapter) listView.getAdapter();

		if (listAdapter == null) {

			return;

		}
		int totalHeight = 0;

		int len = listAdapter.getCount();

		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目

			// A null convertView makes the adapter build a fresh row for each position, so each
			// measurement is independent.
			View listItem = listAdapter.getView(i, null, listView);

			// 计算子项View 的宽高

			listItem.measure(0, 0);

			// 统计所有子项的总高度

			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// There is one divider fewer than there are rows, hence getCount() - 1.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);

	}
	/**
	 * Only logs before the normal teardown; no requests are cancelled here.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG + "onDestroy", "onDestroy");
		super.onDestroy();
	}
}
