/*
 * Robolectric tests for the chat screen in its one-to-one (chatType 1) and group (chatType 2)
 * modes, each run as a new signed-in user beside a friend account. Tests build ChatActivity from
 * intents carrying the extras other screens put in, type into the send field through send, and
 * read the conversation back through lines. Group chats get their title and members from the
 * server, so those checks wait. The event test also covers the more panel's member list, message
 * blocking and leaving. The circle test checks that more opens the circle's detail screen instead.
 */
package com.valnonor.haihai;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroupManager;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.hx.data.HXGroupDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTestBase {

    private User friend;
    private User me;

    @Before
    public void accounts() {
        friend = newAccount("阿强", "M", "secret1");
        // The friend is made first and becomes the event's creator, and the panel later lists the
        // members in that order: friend, then me.
        me = newAccount("小芳", "F", "secret1");
        signIn(me, phoneOf(me), "secret1");
    }

    private static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Joins the toString of each adapter item with newlines, so one sent message reads as a single
     * line with the sender prefix.
     */
    private static String lines(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.list)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) out.append(adapter.getItem(i)).append('\n');
        return out.toString();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aMessageToAUserShowsInTheConversation() {
        // as the profile screen starts it
        Intent intent = new Intent().putExtra("chatType", 1).putExtra("userId", "haihai-" + friend.getId())
                .putExtra("userName", friend.getUsername());
        ChatActivity chat = open(intent);
        assertEquals("阿强", chat.getActionBar().getTitle());
        send(chat, "你好");
        assertEquals("我：你好\n", lines(chat));
        // A successful send clears the input field.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        // blank text is not sent
        send(chat, "   ");
        assertEquals("我：你好\n", lines(chat));
        // the conversation is still there when the chat opens again
        assertEquals("我：你好\n", lines(open(intent)));
    }

    @Test
    public void inAnEventsChatTheMorePanelListsMembersBlocksAndLeaves() {
        JSONObject event = publishEvent(friend, "周末打球", 3);
        String imGroupId = event.getString("imGroupId");
        // Joins the event through the server before the chat opens, so the panel finds two
        // members.
        call("POST", "/v1/userActions", JSON.parseObject("{\"token\":\"" + me.getToken()
                + "\",\"eventId\":\"" + event.getString("id") + "\",\"isJoin\":true}"));
        Intent intent = new Intent().putExtra("chatType", 2).putExtra("groupImId", imGroupId)
                .putExtra("eventId", event.getString("id"));
        ChatActivity first = open(intent);
        // On a first open the title comes from the server, and the group is then kept in the local
        // group table, as the next line checks.
        waitUntil(() -> "周末打球".equals(first.getActionBar().getTitle()));
        assertEquals("周末打球", HXGroupDao.getInstance(app()).getHXGroup(imGroupId).getTitle());
        first.finish();

        ChatActivity chat = open(intent);
        // No wait is needed here, because the title now comes from the stored group.
        assertEquals("周末打球", chat.getActionBar().getTitle());
        send(chat, "几点集合？");
        assertEquals("我：几点集合？\n", lines(chat));

        Shadows.shadowOf(chat).clickMenuItem(R.id.more);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        ListAdapter members = ((ListView) panel.findViewById(R.id.list)).getAdapter();
        // Expects the creator and the joined user, in that order.
        assertEquals(2, members.getCount());
        assertEquals("阿强", ((User) members.getItem(0)).getUsername());
        assertEquals("小芳", ((User) members.getItem(1)).getUsername());

        // checkBox1 sets message blocking for the IM group directly in the chat library.
        panel.findViewById(R.id.checkBox1).performClick();
        assertTrue(EMGroupManager.getInstance().isGroupMessageBlocked(imGroupId));

        // Leaving closes the chat and the panel, removes the user from the event's members on the
        // server and shows the success toast.
        panel.findViewById(R.id.bootom).performClick();
        waitUntil(chat::isFinishing);
        assertFalse(server.store.membersOfEvent(event.getString("id")).containsKey(me.getId()));
        assertFalse(panel.isShowing());
        assertEquals("退出聊天成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inACirclesChatMoreOpensTheCirclesDetail() {
        JSONObject circle = publishCircle(friend, "吉他社", 8);
        // The groupId extra replaces eventId, which makes this a circle chat, so more starts the
        // detail screen instead of showing the panel.
        ChatActivity chat = open(new Intent().putExtra("chatType", 2)
                .putExtra("groupImId", circle.getString("imGroupId")).putExtra("groupId", circle.getString("id")));
        waitUntil(() -> "吉他社".equals(chat.getActionBar().getTitle()));
        Shadows.shadowOf(chat).clickMenuItem(R.id.more);
        // The detail screen is started synchronously by the menu click, so it is read without
        // waiting.
        Intent detail = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(circle.getString("id"), detail.getStringExtra("groupId"));
    }
}
