/*
 * Lists the IM service's conversations, each with a name and picture from the local stores, or the
 * raw IM name when none is stored. refresh rebuilds the list from the chat manager, starts fetches
 * for missing group or user records, and redraws. Bus events posted when such records are stored,
 * when chat data changes or when a group is left call refresh again, so names fill in once
 * fetched. The adapter reads the conversations field shared with refresh and onItemClick, and a
 * tap opens the chat activity with extras chosen by conversation type.
 */
package com.valnonor.haihai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.valnonor.haihai.R;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.hx.DeleteEvent;
import com.valnonor.haihai.hx.MessageEvent;
import com.valnonor.haihai.hx.SaveUserToDBEvent;
import com.valnonor.haihai.hx.data.HXGroup;
import com.valnonor.haihai.hx.data.HXUser;
import com.valnonor.haihai.hx.data.HXUserDao;
import com.valnonor.haihai.module.EventModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats tab: every conversation the IM service holds, with the name and picture of the other
 * user ("haihai-" + id) or of the group's event or circle; a tap opens the chat.
 */
public class ConversationFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String USER_PREFIX = "haihai-";

	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter = new ConversationAdapter();
	private ImageViewUtils imageViewUtils = new ImageViewUtils();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.conversation_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Registered for each created view and unregistered in onDestroyView, so the bus handlers
		// run only while a view exists.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume, and when the tab is shown again, picks up conversations and
		// messages that arrived meanwhile.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Reads the conversations again; names and pictures not stored yet are fetched, and the
	 * events posted once they are stored refresh the list.
	 */
	private void refresh() {
		// Cleared and refilled in place because the adapter reads this same list.
		conversations.clear();
		conversations.addAll(EMChatManager.getInstance().getAllConversations());
		for (EMConversation conversation : conversations) {
			String name = conversation.getUserName();
			if (conversation.isGroup()) {
				if (EventModule.getInstance().getGroup(getActivity(), name) == null) {
					// the IM group id does not tell an event's group from a circle's: both are asked
					EventModule.getInstance().saveToDBEventByID(getActivity(), name, 0);
					EventModule.getInstance().saveToDBEventByID(getActivity(), name, 1);
				}
			} else if (!UserModule.getInstance().checkMsgUser(getActivity(), name)) {
				// Single chat names carry the prefix, so the server id is what follows its seven
				// characters: "haihai-42" gives "42".
				UserModule.getInstance().saveHXUser(getActivity(), name.substring(USER_PREFIX.length()));
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(SaveUserToDBEvent event) {
		refresh();
	}

	public void onEventMainThread(MessageEvent event) {
		refresh();
	}

	public void onEventMainThread(DeleteEvent event) {
		// Deletes the left group's conversation before re-reading, so refresh no longer finds it.
		EMChatManager.getInstance().deleteConversation(event.getImGroupId());
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = conversations.get(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		if (conversation.isGroup()) {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupImId", conversation.getUserName());
			HXGroup group = EventModule.getInstance().getGroup(getActivity(), conversation.getUserName());
			if (group != null) {
				// Group kind 0 sends eventId and kind 1 sends groupId. ChatActivity tells an
				// event's chat by eventId being set, so a group not yet stored sends neither extra
				// and is opened as a circle's.
				intent.putExtra(group.getIsEvent() == 0 ? "eventId" : "groupId", group.getId());
			}
		} else {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
			intent.putExtra("userId", conversation.getUserName());
			HXUser user = HXUserDao.getInstance(getActivity()).getHXUser(conversation.getUserName());
			// The title falls back to the IM name while the contact is not stored.
			intent.putExtra("userName", user != null ? user.getNickname() : conversation.getUserName());
		}
		startActivity(intent);
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list hands one back, so every field is set again on each
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = conversations.get(position);
			String name = conversation.getUserName();
			// Stays null unless a stored group or user record supplies one; name likewise keeps
			// the IM name without a record.
			String avatar = null;
			if (conversation.isGroup()) {
				HXGroup group = EventModule.getInstance().getGroup(getActivity(), name);
				if (group != null) {
					name = group.getTitle();
					avatar = group.getAvatar();
				}
			} else {
				HXUser user = HXUserDao.getInstance(getActivity()).getHXUser(name);
				if (user != null) {
					name = user.getNickname();
					avatar = user.getAvatar();
				}
			}
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.name)).setText(name);
			((TextView) convertView.findViewById(R.id.message)).setText(last == null ? "" : last.getText());
			imageViewUtils.displayCircleImage(getActivity(), avatar, (ImageView) convertView.findViewById(R.id.avatar));
			return convertView;
		}
	}
}
