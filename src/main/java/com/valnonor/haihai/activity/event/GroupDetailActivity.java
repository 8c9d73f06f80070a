/*
 * Shows a chat group's details (avatar, title, category, member avatars and member count) and lets
 * the user join or leave the group. onCreate runs initData before initView. initData works out
 * which group to show from the launching intent: a whole group object, a group id, or an IM group
 * id that is first looked up on the server. getInfo and getGroupUsers then fill the screen from
 * their HTTP callbacks. Those callbacks rewrite the shared fields group, groupId and joined, which
 * the button, checkbox and back handlers read. Joining opens ChatActivity and closes this screen,
 * and leaving posts a DeleteEvent and closes both screens.
 */
package com.valnonor.haihai.activity.event;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.adapter.UserAvatarAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.hx.DeleteEvent;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.widget.HorizontalListView;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static String TAG = "GroupDetailActivity";
	private ActionBar actionBar;
	private Button BtnQuit;
	private CheckBox checkbox;
	private LinearLayout llNotify;
	private ImageView ivAvatar;
	private ImageView ivMessageNotify;
	private TextView TvGroupName;
	private TextView TvGroupCount;
	private TextView TvGroupCategory;
	private ImageViewUtils imageViewUtils = new ImageViewUtils();
	private HorizontalListView listview;
	private List<User> users;
	private UserAvatarAdapter mAdapter;
	/**
	 * Set to true by getInfo when the server reports joined as 1, or by a successful join. Nothing
	 * here sets it back to false. It decides what the button does and which result onBackPressed
	 * returns.
	 */
	private boolean joined = false;
	/**
	 * These are the values returned under the "result" extra by onBackPressed: "21" when joined
	 * and "20" otherwise.
	 */
	public final static String DETAIL_GROUP_JIARU_NO = "20";
	public final static String DETAIL_GROUP_JIARU_YES = "21";
	private Event group;
	/**
	 * Taken from the "from" intent extra, defaulting to 0. With 0, a passed-in group that is
	 * already joined skips this screen and goes straight to chat.
	 */
	private int from;
	private String groupId;
	/**
	 * True only when the intent carries neither a "group" nor a "groupId" extra. In that case
	 * initView skips its fetches, because getGroupById starts them once groupId is known.
	 */
	private boolean isConversation = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initData must come first because initView reads isConversation and groupId. initData may
		// already have called chat(), which finishes the activity, but initView still runs
		// afterwards.
		initData();
		initView();
	}

	private void initData() {
		group = (Event) getIntent().getSerializableExtra("group");
		from = getIntent().getIntExtra("from", 0);

		if (group != null) {
			groupId = group.getId();
		} else {
			if (getIntent().getStringExtra("groupId") != null) {
				groupId = getIntent().getStringExtra("groupId");
			} else {
				isConversation = true;
				String groupImId = getIntent().getStringExtra("groupImId");
				// The response is handled in getGroupById's callback, which sets group and groupId
				// and then loads the details and members.
				getGroupById(groupImId);
			}
		}
		// For example, with from = 0 and a group whose getJoined() is 1, chat() starts
		// ChatActivity with the group's ids and finishes this screen.
		if (from == 0 && group != null && group.getJoined() == 1) {
			chat();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu is inflated, so the home-as-up arrow is the only action in the bar.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow goes through onBackPressed so the joined result is set before finishing.
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		setContentView(R.layout.activity_group_detail);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("群信息");
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		TvGroupName = (TextView) findViewById(R.id.tv_group_name);
		TvGroupCount = (TextView) findViewById(R.id.tv_group_count);
		TvGroupCategory = (TextView) findViewById(R.id.tv_group_category);
		llNotify = (LinearLayout) findViewById(R.id.ll_notify);
		BtnQuit = (Button) findViewById(R.id.btn_quit);
		BtnQuit.setOnClickListener(this);
		// 群组成员
		listview = (HorizontalListView) findViewById(R.id.hlistview);
		listview.setOnItemClickListener(this);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// Checking the box blocks incoming messages for the IM group, so group must
					// already be loaded when it is toggled. A failure is printed and the box is
					// put back.
					if (isChecked) {
						EMGroupManager.getInstance().blockGroupMessage(group.getImGroupId());
					} else {
						EMGroupManager.getInstance().unblockGroupMessage(group.getImGroupId());
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					buttonView.setChecked(!isChecked);
				}
			}
		});

		// The adapter shares this list, and getGroupUsers clears and refills it in place, so the
		// list object must not be replaced.
		users = new ArrayList<User>();
		mAdapter = new UserAvatarAdapter(users, GroupDetailActivity.this);
		listview.setAdapter(mAdapter);
		// In conversation mode groupId is still unknown at this point, so these calls are made
		// later by getGroupById's success callback.
		if (!isConversation) {
			getInfo();
			getGroupUsers(groupId);
		}
	}

	private void getGroupById(String groupImId) {
		EventApiClient.getInstance().getCirCleById(groupImId, UserModule.getInstance().getSharedUserToken(this),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseJson) {
						super.onSuccess(statusCode, responseJson);
						Log.d(TAG + "getCirCleById", "onSuccess" + responseJson);
						DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(responseJson);
						// Only a body code of "200" with non-null data replaces group. Any other
						// reply, or a failure, leaves the screen unfilled.
						if (dataJsonResult.getCode().equals("200")) {
							Log.d("tag2", "null");
							if (dataJsonResult.getData() == null) {
								Log.d("tag1", "null");
							} else {
								JSONObject json = dataJsonResult.getData();
								group = JsonHelper.parseData(json, Event.class);
								// groupId comes from the parsed group, so the detail and member
								// requests that follow use the server's id rather than the IM id.
								groupId = group.getId();
								getInfo();
								getGroupUsers(groupId);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG + "getCirCleById", "onFailure" + content);
					}
				});
	}

	/**
	 * 获取群详情
	 */
	private void getInfo() {
		EventApiClient.getInstance().getCirCleDetail(groupId, UserModule.getInstance().getSharedUserToken(this),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseJson) {
						super.onSuccess(statusCode, responseJson);
						// Only the HTTP status is checked here, not the code inside the body.
						if (statusCode == 200) {
							Log.d(TAG + "getInfo", "onSuccess" + responseJson);
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(responseJson);
							JSONObject json = dataJsonResult.getData();
							if (json != null) {
								// The "circle" object replaces group completely, and the joined
								// flag is then copied onto it from the sibling "joined" field of
								// the data.
								group = JSON.parseObject(json.getJSONObject("circle").toJSONString(), Event.class);
								if (group.getImage() != null) {
									imageViewUtils.displayImage(GroupDetailActivity.this, group.getImage(), ivAvatar);
								}
								group.setJoined(json.getIntValue("joined"));
								Log.d("joined", "joined=" + group.getJoined());
								TvGroupName.setText(group.getTitle());
								// The group type is used as an index into
								// IConstants.GROUPCATEGORY, so it must lie within that array's
								// bounds.
								TvGroupCategory.setText(IConstants.GROUPCATEGORY[group.getType()]);
								// A value of 0 leaves joined as it was. The button keeps its
								// layout text and the notify row stays hidden unless joined is
								// true.
								if (group.getJoined() == 1) {
									joined = true;
								}
								if (joined) {
									BtnQuit.setText("退出群聊");
									llNotify.setVisibility(View.VISIBLE);
								}
							}

						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG + "onFailure", "onFailure" + content);
					}
				});
	}

	/**
	 * 获取用户数据
	 * 
	 * @param id
	 *            群Id
	 */
	private void getGroupUsers(String id) {

		Log.d(TAG + "getUsers", "id=" + id);
		EventApiClient.getInstance().getCircleUsers(id, UserModule.getInstance().getSharedUserToken(this), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseJson) {
						super.onSuccess(statusCode, responseJson);
						if (statusCode == 200) {
							Log.d(TAG + "getGroupUsers", "onSuccess" + responseJson);
							DataJsonResult<JSONArray> dataJsonResult = JsonHelper.parseDataJson(responseJson);
							JSONArray jsons = dataJsonResult.getData();
							if (jsons != null) {
								// Clearing first stops members from being duplicated when this
								// runs again, for example after a join.
								users.clear();
								int count = jsons.size();
								for (int i = 0; i < count; i++) {
									JSONObject json = jsons.getJSONObject(i);
									User tdata = JSON.parseObject(json.toJSONString(), User.class);
									users.add(tdata);
									mAdapter.notifyDataSetChanged();
								}
								// count is the size of the returned array, so 3 entries give
								// "共3名群成员".
								TvGroupCount.setText("共" + count + "名群成员");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d(TAG + "getEventUsersonFailure", "onFailure" + content);
					}
				});
	}

	private void join(String id) {
		EventApiClient.getInstance().joinCirCle(id, UserModule.getInstance().getSharedUserToken(this),
				true, UserModule.getInstance().getSharedUserId(this), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseJson) {
						super.onSuccess(statusCode, responseJson);
						Log.d("tag1", "onSuccess" + responseJson);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(responseJson);
							// Both the HTTP status and the body code must be 200. Then joined is
							// set, the member list is reloaded and chat() opens the conversation,
							// finishing this screen.
							if (dataJsonResult.getCode().equals("200")) {
								joined = true;
								getGroupUsers(id);
								chat();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag2", "onFailure" + content);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_quit:
			// The same button joins when not joined, and leaves after confirmation when joined.
			// Until the detail request has set group, a tap does nothing.
			if (group == null) {
				break;
			}
			if (!joined) {
				join(group.getId());
			} else {
				// Leaving needs confirmation. The leave request is sent only from the positive
				// button, and cancelling just dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否确认退出?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 退出群请求
						EventApiClient.getInstance().outCircle(group.getId(),UserModule.getInstance().getSharedUserToken(GroupDetailActivity.this), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, String responseJson) {
								super.onSuccess(statusCode, responseJson);
								Log.d(TAG + "outEvent", "onSuccess" + responseJson);
								// The body code is not checked here: any HTTP 200 is treated as
								// having left the group.
								if (statusCode == 200) {
											// The IM group id is posted so that EventBus
											// subscribers can drop the group. Then this screen and
											// any open ChatActivity are finished.
											EventBus.getDefault().post(new DeleteEvent(group.getImGroupId()));
											finish();
											// 退出聊天页面
											if (ChatActivity.activityInstance != null) {
												ChatActivity.activityInstance.finish();
											}
											Toast.makeText(GroupDetailActivity.this, "退出聊天成功", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								Log.d(TAG + "outEvent", "onFailure" + content);
							}
						});
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Needs group to be set, because both of its ids are read. This screen finishes before
	 * ChatActivity starts, so pressing back from the chat does not return here.
	 */
	private void chat() {
		Intent intent = new Intent(GroupDetailActivity.this, ChatActivity.class);
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("groupImId", group.getImGroupId());
		intent.putExtra("groupId", group.getId());
		Log.d("groupId", group.getImGroupId());
		finish();
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes users, the same list the adapter displays.
		User user = users.get(position);
		Intent intent = new Intent(GroupDetailActivity.this, PersonalActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (joined) {
			intent.putExtra("result", DETAIL_GROUP_JIARU_YES);
		} else {
			intent.putExtra("result", DETAIL_GROUP_JIARU_NO);
		}
		// The result is always RESULT_OK, so the caller tells joined from not-joined only by the
		// "result" extra.
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
