/*
 * Shows one single or group chat as text lines and sends typed text through the IM service.
 * onCreate reads the chat type and target IM name from the intent. It sets the title from stored
 * group data, or starts a fetch that stores the group and replaces the title, then fills the list.
 * showMessages rebuilds every line from the conversation, including after each send. For an
 * event's group the menu opens a member panel whose leave action posts DeleteEvent and closes the
 * chat; a circle's group opens its detail screen instead. activityInstance holds the open chat
 * until it is destroyed.
 */
package com.valnonor.haihai.hx;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.data.HXGroup;
import com.valnonor.haihai.hx.data.HXUser;
import com.valnonor.haihai.hx.data.HXUserDao;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.EventModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.GroupMoreChatDialog;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.widget.PasteEditText;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: chatType 1 with the user of "userId" (IM name "haihai-" + id) called "userName", or
 * chatType 2 in the group chat of "groupImId", which belongs to the event of "eventId" or to the
 * circle of "groupId".
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * The open chat, so that leaving its group elsewhere can close it.
	 */
	public static ChatActivity activityInstance;

	private int chatType;
	private String toChatUsername;
	private String myName;
	private PasteEditText input;
	private List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy clears this only while it still points here, so a chat destroyed after a newer
		// one opened leaves the newer one reachable.
		activityInstance = this;
		setContentView(R.layout.activity_chat);
		// Without a chatType extra the chat is treated as single.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// The signed-in user's own IM name: it is matched against senders so their own lines read
		// 我, and it is the sender of sent messages.
		myName = "haihai-" + UserModule.getInstance().getSharedUserId(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			actionBar.setTitle(getIntent().getStringExtra("userName"));
		} else {
			toChatUsername = getIntent().getStringExtra("groupImId");
			HXGroup group = EventModule.getInstance().getGroup(this, toChatUsername);
			if (group == null) {
				// keeps the group's name and picture for the chats list, then shows its name
				final int isEvent = isEvent() ? 0 : 1;
				EventModule.getInstance().saveToDBEventByID(this, toChatUsername, isEvent, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						DataJsonResult<JSONObject> result = JsonHelper.parseDataJson(content);
						if (result.getData() != null) {
							// The answer is delivered on this thread, so this title, set once the
							// group is stored, replaces the one set below.
							getActionBar().setTitle(EventModule.getInstance()
									.saveGroup(ChatActivity.this, result.getData(), isEvent).getTitle());
						}
					}
				});
			}
			// Runs before the fetch answers, so a stored group's title or the placeholder 群聊 shows
			// until then.
			actionBar.setTitle(group != null ? group.getTitle() : "群聊");
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		input = (PasteEditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		showMessages();
	}

	private boolean isEvent() {
		return getIntent().getStringExtra("eventId") != null;
	}

	private void showMessages() {
		// Rebuilt from scratch each time so the lines mirror the conversation's messages in order.
		lines.clear();
		for (EMMessage message : EMChatManager.getInstance()
				.getConversation(toChatUsername, chatType == CHATTYPE_GROUP).getAllMessages()) {
			HXUser sender = HXUserDao.getInstance(this).getHXUser(message.getFrom());
			// Own messages read 我; others use the stored contact's nickname, else the raw IM name,
			// and each line is that name, a full-width colon and the text.
			String name = message.getFrom().equals(myName) ? "我"
					: sender != null ? sender.getNickname() : message.getFrom();
			lines.add(name + "：" + message.getText());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString();
		// Blank or whitespace-only input sends nothing and leaves the field as typed.
		if (text.trim().length() > 0) {
			EMChatManager.getInstance().sendMessage(new EMMessage(myName, toChatUsername, text),
					chatType == CHATTYPE_GROUP);
			input.setText("");
			showMessages();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only group chats get the more menu; single chats show just the up button.
		if (chatType == CHATTYPE_GROUP) {
			getMenuInflater().inflate(R.menu.chat, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.more:
			if (isEvent()) {
				showEventMore();
			} else {
				Intent intent = new Intent(this, GroupDetailActivity.class);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("from", 1);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The event group's panel: its members, blocking its messages, and leaving the event.
	 */
	private void showEventMore() {
		// Holds only the event id and IM group id; title, picture and kind stay unset.
		final HXGroup group = new HXGroup();
		group.setId(getIntent().getStringExtra("eventId"));
		group.setImGroupId(toChatUsername);
		EventApiClient.getInstance().getEventUsers(group.getId(),
				UserModule.getInstance().getSharedUserToken(this), true, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Any status other than 200 shows no panel.
						if (statusCode != 200) {
							return;
						}
						DataJsonResult<JSONArray> result = JsonHelper.parseDataJson(content);
						// A missing data field gives an empty member list rather than null.
						List<User> users = result.getData() == null ? new ArrayList<User>()
								: JSON.parseArray(result.getData().toJSONString(), User.class);
						GroupMoreChatDialog.showGroupMoreChatDialog(ChatActivity.this, group, users,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, String content) {
										super.onSuccess(statusCode, content);
										if (statusCode == 200) {
											GroupMoreChatDialog.dismiss();
											// DeleteEvent makes the chats list delete this group's
											// conversation before this screen closes.
											EventBus.getDefault().post(new DeleteEvent(toChatUsername));
											Toast.makeText(ChatActivity.this, "退出聊天成功", Toast.LENGTH_SHORT).show();
											finish();
										}
									}
								});
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
