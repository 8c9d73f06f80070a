/*
 * Robolectric tests for the main screen's chats tab, which lists local conversations under the
 * names of their users, events and circles. Before each test every stored conversation is deleted,
 * so the list holds only what the test sends, and then a new user signs in. Tests send messages
 * straight through the chat manager, open the tab by clicking its layout and wait until screen
 * shows the expected names. They then click rows and check the intent extras, or, for a circle,
 * check that a posted DeleteEvent removes both the row and the conversation.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.hx.DeleteEvent;
import com.valnonor.haihai.module.EventModule;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatsTabTest extends AppTestBase {

    private User me;
    private String myName;

    @Before
    public void signInWithNoChats() {
        // Conversations live in the chat manager, which outlives each activity, so earlier tests'
        // chats are cleared here.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
            EMChatManager.getInstance().deleteConversation(conversation.getUserName());
        }
        me = newAccount("小明", "M", "secret1");
        signIn(me, phoneOf(me), "secret1");
        // The local chat name of the signed-in user, with the same prefix the chat screen's userId
        // extra uses.
        myName = "haihai-" + me.getId();
    }

    private MainActivity openChatsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.conversation_layout).performClick();
        return main;
    }

    @Test
    public void theTabListsMyChatsByNameAndATapOpensTheChat() {
        User friend = newAccount("小红", "F", "secret1");
        JSONObject event = publishEvent(friend, "周末爬山", 3);
        // One message to the friend and one to the event's IM group, so the tab has one row of
        // each kind.
        EMChatManager.getInstance().sendMessage(new EMMessage(myName, "haihai-" + friend.getId(), "你好"), false);
        EMChatManager.getInstance().sendMessage(new EMMessage(myName, event.getString("imGroupId"), "我也去"), true);

        MainActivity main = openChatsTab();
        // Row names are resolved asynchronously, so the test waits for both before checking the
        // message texts.
        waitUntil(() -> screen(main).contains("小红") && screen(main).contains("周末爬山"));
        assertTrue(screen(main).contains("你好"));
        assertTrue(screen(main).contains("我也去"));

        ListView list = (ListView) main.findViewById(R.id.conversation_listview);
        // Row 0 holds the one-to-one chat; its intent must carry chatType 1 along with the
        // friend's chat name and username.
        list.performItemClick(null, 0, 0);
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("haihai-" + friend.getId(), chat.getStringExtra("userId"));
        assertEquals("小红", chat.getStringExtra("userName"));

        // Row 1 holds the event chat; its intent carries chatType 2, the IM group id and the event
        // id.
        list.performItemClick(null, 1, 1);
        chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(event.getString("imGroupId"), chat.getStringExtra("groupImId"));
        assertEquals(event.getString("id"), chat.getStringExtra("eventId"));
    }

    @Test
    public void leavingACircleRemovesItsChat() {
        JSONObject circle = publishCircle(me, "摄影圈", 5);
        String imGroupId = circle.getString("imGroupId");
        // as the circle's chat screen does on its first start
        EventModule.getInstance().saveToDBEventByID(app(), imGroupId, 1);
        waitUntil(() -> EventModule.getInstance().getGroup(app(), imGroupId) != null);
        EMChatManager.getInstance().sendMessage(new EMMessage(myName, imGroupId, "大家好"), true);

        MainActivity main = openChatsTab();
        waitUntil(() -> screen(main).contains("摄影圈"));
        ListView list = (ListView) main.findViewById(R.id.conversation_listview);
        list.performItemClick(null, 0, 0);
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        // A circle row passes groupId rather than eventId.
        assertEquals(circle.getString("id"), chat.getStringExtra("groupId"));

        // what the circle's detail screen posts once the server let the user out
        EventBus.getDefault().post(new DeleteEvent(imGroupId));
        // Runs the main thread's queued work, so the tab handles the posted event before the
        // screen is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen(main).contains("摄影圈"));
        // Removing the row also deletes the conversation itself.
        assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
    }
}
