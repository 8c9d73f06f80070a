/*
 * Builds the personal profile screen. onCreateView binds the views, fills name, university and
 * gender from the locally stored user, and then starts asynchronous requests for the profile, the
 * follow list, the fan list and the timeline. Each success handler writes its own text views and
 * count fields, so the responses may arrive in any order. onClick reads those counts to decide
 * between opening a list screen and showing a toast. Pull-to-refresh reloads the stored user and
 * runs the same requests again.
 */
package com.valnonor.haihai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.my.AboutActivity;
import com.valnonor.haihai.activity.my.FanActivity;
import com.valnonor.haihai.activity.my.FollowActivity;
import com.valnonor.haihai.activity.my.InfosActivity;
import com.valnonor.haihai.activity.my.MyDoingsActivity;
import com.valnonor.haihai.activity.my.MyDynamicActivity;
import com.valnonor.haihai.activity.my.MyGroupActivity;
import com.valnonor.haihai.activity.my.MySchoolActivity;
import com.valnonor.haihai.activity.my.SettingActivity;
import com.valnonor.haihai.activity.my.StatusActivity;
import com.valnonor.haihai.data.FollowUser;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.DynamicModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * 个人信息Fragment
 *
 */
public class PersonalFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks{

	private TextView name;      //用户名
	private TextView university;//大学
	private ImageView avatar;   //头像
	private ImageView gender;   //性别
	/**
	 * Holds the locally stored user, whose token and id every request reads. It is reassigned in
	 * onRefresh and when the school row is tapped, so it must be set before setUser or
	 * updateTabTitle runs.
	 */
	private User user;

	private TextView attentionCount; // 关注数
	private TextView fanCount; //粉丝数
	private TextView myDynamic; //动态数
	private TextView myDoing; //活动数

	private ScrollView scrollView;

	private RelativeLayout rlBasicInfo; // 基本信息布局

	private LinearLayout llMyAttention;
	private LinearLayout llFans;
	private RelativeLayout rlMySchool;
	private RelativeLayout rlMyDynamic;
	private RelativeLayout rlMyActivity;
	private RelativeLayout rlMyGroup;
	private RelativeLayout rlSetting;
	private RelativeLayout rlHelp;

	/**
	 * These counts stay 0 until the matching response arrives, so a tap before then shows the "no
	 * follows" or "no fans" toast instead of opening the list.
	 */
	private int followSize; //关注数
	private int fanSize; // 粉丝数

	/**
	 * Only myDynamicSize gates navigation in onClick. myDoingSize is shown on screen but never
	 * checked before opening the activity screen.
	 */
	private int myDynamicSize; //我的动态数
	private int myDoingSize; //我的活动数

	public FragmentTabHost mTabHost;
	private FollowActivity followFragment;
	private FanActivity fanFragment;

	private StatusActivity statusFragment; //加入活动或动态的信息

	private SwipeRefreshLayout swipeLayout;	// 刷新

	/**
	 * Avatar value from the last successful profile response, passed to the circular image loader.
	 */
	private String avatarString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The cast means the fragment must be hosted by MainActivity; any other host throws
		// ClassCastException here.
		MainActivity context = (MainActivity)getActivity();
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_personal_new, container, false);

		// The fragment registers itself for scroll events, which are delivered to the three
		// callback methods near the end of the class.
		ObservableScrollView listView = (ObservableScrollView) rootView.findViewById(R.id.list);
		listView.setScrollViewCallbacks(this);

		//设置头像，昵称，校龄
		name = (TextView) rootView.findViewById(R.id.username);
		university = (TextView) rootView.findViewById(R.id.university);
		avatar = (ImageView) rootView.findViewById(R.id.avatar);
		gender = (ImageView) rootView.findViewById(R.id.gender);

		//关注 粉丝 动态 活动的数量
		attentionCount = (TextView) rootView.findViewById(R.id.textView_count1);
		fanCount = (TextView) rootView.findViewById(R.id.textView_count2);
		myDynamic = (TextView) rootView.findViewById(R.id.tv_my_dynamic);
		myDoing = (TextView) rootView.findViewById(R.id.tv_my_activity);

		rlBasicInfo = (RelativeLayout) rootView.findViewById(R.id.basicinfo);
		rlBasicInfo.setOnClickListener(this);

		scrollView = (ScrollView) rootView.findViewById(R.id.sticky_scroll);

		llMyAttention = (LinearLayout) rootView.findViewById(R.id.ll_myAttention);
		llFans = (LinearLayout)rootView.findViewById(R.id.ll_fans);
		rlMySchool = (RelativeLayout) rootView.findViewById(R.id.rl_my_school);
		rlMyDynamic = (RelativeLayout) rootView.findViewById(R.id.rl_my_dynamic);
		rlMyActivity = (RelativeLayout) rootView.findViewById(R.id.rl_my_activity);
		rlMyGroup = (RelativeLayout) rootView.findViewById(R.id.rl_my_group);
		rlSetting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
		rlHelp = (RelativeLayout) rootView.findViewById(R.id.rl_help);

		llMyAttention.setOnClickListener(this);
		llFans.setOnClickListener(this);
		rlMySchool.setOnClickListener(this);
		rlMyDynamic.setOnClickListener(this);
		rlMyActivity.setOnClickListener(this);
		rlMyGroup.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		rlHelp.setOnClickListener(this);
		
		// The stored user must be loaded before setUser and updateTabTitle below, because both
		// build their requests from this field's token and id.
		user = UserModule.getInstance().getUser(context);
		name.setText(user.getUsername());
		// Shows placeholder text built from local data with two spaces. When the profile request
		// succeeds, setUser replaces it with the server's university name, a single space, the
		// enroll year and the 级 suffix.
		university.setText(user.getUniversityName() + "  " + user.getEnrollYear() );

		setUser(user.getId());

		// Any gender value other than "F" shows the boy icon, including an empty string.
		if(user.getGender().equals("F"))
		{
			gender.setImageResource(R.drawable.img_girl);
		}
		else
		{
			gender.setImageResource(R.drawable.img_boy);
		}

		//刷新变量
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		
		swipeLayout.setOnRefreshListener(this);
		// The four colors are cycled by the refresh spinner.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Starts the follow, fan and timeline requests. Until they return, the count views keep
		// their layout text.
		updateTabTitle();

		// Returns the scroll position to the top so the header is visible when the view is first
		// shown.
		scrollView.smoothScrollTo(0, 0);
 
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again through hide/show, it resets to the top instead of
		// keeping the old scroll position.
		if (!hidden) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Public so the host can scroll this page to the top, for example when its tab is selected
	 * again.
	 */
	public void scrollTop() {
		scrollView.smoothScrollTo(0, 0);
	}

	// 更新选项卡，关注数、粉丝数等
	private void updateTabTitle() {
		// 获取关注数
		UserApiClient.getInstance().getFollow(user.getToken(), user.getId(), true, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag", "onSuccess" + content);
				// Only status 200 is parsed. Any other status, or a null data array, leaves the
				// previously shown count unchanged.
				if(statusCode == 200){
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONArray data = dataJsonResult.getData();
					if (data != null) {
						int count = data.size();
						// Resetting here, just before counting, keeps repeated refreshes from
						// adding to the old total.
						followSize = 0;
						for(int i=0;i<count;i++) {
							JSONObject json = data.getJSONObject(i);
							FollowUser tdata = JSON.parseObject(json.toJSONString(),FollowUser.class);
							// Counts only entries whose relation is 1 or 3. For example, relations
							// [1, 2, 3, 3] give followSize 3.
							if (tdata.getFollowRelation() == 1 || tdata.getFollowRelation() == 3) {
								followSize++;
							}
						}
						// Appending "" turns the int into a String; calling setText(int) would
						// treat the number as a resource id.
						attentionCount.setText(followSize + "");
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag", "onFailure" + content);
			}
		});
		UserApiClient.getInstance().getFan(user.getToken(), user.getId(), true, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag", "onSuccess" + content);
				if(statusCode == 200) {
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONArray data = dataJsonResult.getData();
					if (data != null) {
						int count = data.size();
						fanSize = 0;
						for(int i=0;i<count;i++) {
							JSONObject json = data.getJSONObject(i);
							FollowUser tdata = JSON.parseObject(json.toJSONString(),FollowUser.class);
							// The fan list counts relations 2 or 3 instead. For example, [2, 1, 3]
							// gives fanSize 2.
							if(tdata.getFollowRelation()==2||tdata.getFollowRelation()==3){
								fanSize++;
							}
						}
						fanCount.setText(fanSize + "");
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag", "onFailure" + content);
			}
		});
		// The timeline request is started last, but its handler runs on its own schedule,
		// independent of the two requests above.
		loadTimeLine(); // 获取动态数和活动数
	}

	/**
	 * 加载时间线数据
	 * 
	 */
	private void loadTimeLine() {
		// Loads the user's whole timeline and splits it by each entry's "type" string into the
		// dynamic and activity counts.
		UserApiClient.getInstance().getTimelines(user.getToken(), user.getId(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag","onSuccess" + content);
				if(statusCode == 200) {
					DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONArray data = dataJsonResult.getData();
					if (data != null) {
						int count = data.size();
						// Both counters are reset only once a list arrives, so overlapping refreshes
						// do not add up.
						myDynamicSize = 0;
						myDoingSize = 0;
						for(int i=0;i<count;i++) {
							JSONObject json = data.getJSONObject(i);
							String type = json.getString("type");
							// Types other than TREND and EVENT are skipped. For example, [TREND,
							// EVENT, TREND, OTHER] gives 2 dynamics and 1 activity.
							if(type.equals("TREND")) {
								myDynamicSize++;
							} else if(type.equals("EVENT")) {
								myDoingSize++;
							}
						}
						myDynamic.setText(myDynamicSize + "");
						myDoing.setText(myDoingSize + "");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag","onFailure" + content);
			}
		});
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 设置TAB页
	 * @param context   activity
	 * @param tabHost   对应tabhost
	 * @param tabspec   唯一标识
	 * @param tabTitle  选项卡名称
	 * @param cls       对应界面
	 */
	private void setNewTab(Context context, FragmentTabHost tabHost, String tabspec, String tabTitle, Class<?> cls) {
		// Creates a tab identified by tabspec, uses the custom indicator view as its label, and
		// lets FragmentTabHost instantiate cls with no arguments Bundle when the tab is selected.
		TabHost.TabSpec myTabSpec1 = tabHost.newTabSpec(tabspec);
		myTabSpec1.setIndicator(getTabIndicator(tabHost.getContext(), tabTitle));
		tabHost.addTab(myTabSpec1, cls, null);
	}


	@SuppressLint("InflateParams")
	private View getTabIndicator(Context context, String title) {
		// Inflates with a null root, so the layout's root parameters are not applied. The
		// SuppressLint annotation silences the lint warning for this.
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		return view;
	}

	@Override
	public void onRefresh() {
		// Re-reads the stored user so that changes saved elsewhere, for example from the info
		// screen, show up after a pull.
		user = UserModule.getInstance().getUser(getActivity());
		setUser(user.getId());
		updateTabTitle();
		
		// The spinner is cleared after a fixed 2000 ms, not when the requests finish. A slower
		// response still updates the views after the spinner has gone.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	public void setUser(String id){
		// Takes the token from shared storage rather than from user.getToken(), and asks for the
		// profile of the user held in the user field.
		UserApiClient.getInstance().getUserById(
				UserModule.getInstance().getSharedUserToken(getActivity()),user.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
							JSONObject data = dataJsonResult.getData();
							if (data != null) {
								// The profile sits in a nested "user" object inside the response
								// data.
								JSONObject userJson = data.getJSONObject("user");

								avatarString = userJson.getString("avatar");
								name.setText(userJson.getString("username"));
								// The university name comes from the server, but the enroll year
								// still comes from the locally stored user.
								university.setText(userJson.getString("universityName")+" "+user.getEnrollYear()+"级");

								ImageViewUtils utils = new ImageViewUtils();
								// A new ImageViewUtils is created per response, and the image is
								// loaded into the avatar view with the host activity as context.
								utils.displayCircleImage(PersonalFragment.this.getActivity(), avatarString, avatar);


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


	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	@Override
	public void onDestroy() {
        Log.d("personal","personalFraOndestroy");
        FragmentManager fm = getFragmentManager();

        FragmentTransaction tx = fm.beginTransaction();
        tx.hide(this);
		super.onDestroy();
	}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

	@Override
	public void onClick(View v) {
		// Stays null for the branches that only show a toast, so nothing is started for them.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.basicinfo:
				intent = new Intent(getActivity(), InfosActivity.class);
				break;
			case R.id.ll_myAttention:
				if (followSize == 0) {
					Toast.makeText(getActivity(), "你还没有关注任何人", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(getActivity(), FollowActivity.class);
					// The follow and fan screens receive the stored user's id under the "GETID"
					// extra.
					intent.putExtra("GETID",UserModule.getInstance().getUser(getActivity()).getId());
				}
				break;
			case R.id.ll_fans:
				if (fanSize == 0) {
					Toast.makeText(getActivity(), "你还没有任何粉丝", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(getActivity(), FanActivity.class);
					intent.putExtra("GETID",UserModule.getInstance().getUser(getActivity()).getId());
				}
				break;
			case R.id.rl_my_school:
				intent = new Intent(getActivity(), MySchoolActivity.class);
				user = UserModule.getInstance().getUser(getActivity());
				// Saves the user's university id as the shared filter first, then reads it back,
				// so the "school" extra carries exactly what was saved.
				DynamicModule.getInstance().setSharedfilterUniveristy(getActivity(),user.getUniversityId());
				String filterUniveristy = DynamicModule.getInstance().getSharedfilterUniveristy(getActivity());
				intent.putExtra("school", filterUniveristy);
				intent.putExtra("schoolName", user.getUniversityName());
				break;
			case R.id.rl_my_dynamic:
				if(myDynamicSize == 0){
					Toast.makeText(getActivity(), "你还没有任何动态", Toast.LENGTH_SHORT).show();
				}else {
					intent = new Intent(getActivity(), MyDynamicActivity.class);
				}
				break;
			case R.id.rl_my_activity:
				// Unlike follows, fans and dynamics, this row opens even when myDoingSize is 0.
				intent = new Intent(getActivity(), MyDoingsActivity.class);
				break;
			case R.id.rl_my_group:
				intent = new Intent(getActivity(), MyGroupActivity.class);
				break;
			case R.id.rl_setting:
				intent = new Intent(getActivity(), SettingActivity.class);
				break;
			case R.id.rl_help:
				intent = new Intent(getActivity(), AboutActivity.class);
				break;
			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

}
