/*
 * Robolectric tests for the circle detail screen and the my-circles list, run as a new signed-in
 * user beside the circle's creator. Circles are made and joined through server calls. The detail
 * screen is opened with each set of extras used elsewhere: a whole circle object with its joined
 * flag, only a circle id, or only an IM group id. The tests check the shown name, category, member
 * count and button text. They then follow the join button to the chat, the block box to the chat
 * library, and the quit button through its confirmation to the server store, the DeleteEvent bus
 * and the closed chat.
 */
package com.valnonor.haihai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroupManager;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.activity.my.MyGroupActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.hx.DeleteEvent;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CircleTest extends AppTestBase {

    private User creator;
    private User me;

    @Before
    public void accounts() {
        creator = newAccount("阿强", "M", "secret1");
        me = newAccount("小芳", "F", "secret1");
        signIn(me, phoneOf(me), "secret1");
    }

    /**
     * The circle as the circles grid hands it over, with the viewer's joined flag.
     */
    private Event listed(String circleId) {
        // Fetched with the viewer's token, so the joined value describes the viewer and not the
        // creator.
        JSONObject item = call("GET", "/v1/circles/" + circleId + "?token=" + me.getToken(), null).getJSONObject("data");
        Event circle = JSON.parseObject(item.getString("circle"), Event.class);
        // The joined value sits beside the circle in the response, so it is copied onto the parsed
        // object by hand.
        circle.setJoined(item.getIntValue("joined"));
        return circle;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins through the server directly and skips the screens.
     */
    private void join(String circleId) {
        call("POST", "/v1/userCircleActions", JSON.parseObject("{\"token\":\"" + me.getToken()
                + "\",\"circleId\":\"" + circleId + "\",\"isJoin\":true}"));
    }

    @Test
    public void aUserSeesACircleAndJoinsIt() {
        JSONObject circle = publishCircle(creator, "吉他社", 8);
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("group", listed(circle.getString("id"))).putExtra("from", 0)).setup().get();
        // The count comes from the server after the screen opens; only the creator is a member at
        // this point.
        waitUntil(() -> text(activity, R.id.tv_group_count).equals("共1名群成员"));
        assertEquals("吉他社", text(activity, R.id.tv_group_name));
        // The category label is derived from the circle's type; here type 8 is expected to give
        // this label.
        assertEquals("音乐光影", text(activity, R.id.tv_group_category));
        // For a non-member the button offers joining and the notification row stays hidden.
        assertEquals("加入群聊", text(activity, R.id.btn_quit));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_notify).getVisibility());

        activity.findViewById(R.id.btn_quit).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(circle.getString("imGroupId"), chat.getStringExtra("groupImId"));
        assertEquals(circle.getString("id"), chat.getStringExtra("groupId"));
        // Joining hands over to the chat and closes the detail screen.
        assertTrue(activity.isFinishing());
        assertTrue(server.store.membersOfCircle(circle.getString("id")).containsKey(me.getId()));
    }

    @Test
    public void aTapBeforeTheCircleArrivesDoesNothing() {
        JSONObject circle = publishCircle(creator, "摄影社", 3);
        ActivityController<GroupDetailActivity> page = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("groupId", circle.getString("id")).putExtra("from", 1)); // as the circle's chat opens it
        // Holding the store's monitor holds back the server's answer until the click has run, so
        // the first click finds no circle and must not join.
        synchronized (server.store) { // the server answers after the tap
            page.setup().get().findViewById(R.id.btn_quit).performClick();
        }
        waitUntil(() -> text(page.get(), R.id.tv_group_name).equals("摄影社"));
        assertFalse(server.store.membersOfCircle(circle.getString("id")).containsKey(me.getId()));
        // Once the circle has arrived, the same button joins.
        page.get().findViewById(R.id.btn_quit).performClick();
        waitUntil(() -> server.store.membersOfCircle(circle.getString("id")).containsKey(me.getId()));
    }

    /**
     * A bus subscriber that records the IM group id of each DeleteEvent through the onEvent
     * handler.
     */
    public static class Deleted {
        public final List<String> ids = new ArrayList<String>();

        public void onEvent(DeleteEvent event) {
            ids.add(event.getImGroupId());
        }
    }

    @Test
    public void aMemberBlocksTheCirclesMessagesAndLeavesIt() {
        JSONObject circle = publishCircle(creator, "老乡会", 2);
        String imGroupId = circle.getString("imGroupId");
        join(circle.getString("id"));
        // The chat is opened first so the test can check later that leaving also closes it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2)
                .putExtra("groupImId", imGroupId).putExtra("groupId", circle.getString("id"))).setup().get();
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("groupImId", imGroupId)).setup().get();
        // For a member the button reads as quit and the notification row is visible.
        waitUntil(() -> text(activity, R.id.btn_quit).equals("退出群聊"));
        assertEquals("老乡会", text(activity, R.id.tv_group_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notify).getVisibility());

        CheckBox block = (CheckBox) activity.findViewById(R.id.checkBox1);
        // Each click toggles blocking, so two clicks return the group to unblocked.
        block.performClick();
        assertTrue(EMGroupManager.getInstance().isGroupMessageBlocked(imGroupId));
        block.performClick();
        assertFalse(EMGroupManager.getInstance().isGroupMessageBlocked(imGroupId));

        // cancelling the confirmation keeps the membership
        activity.findViewById(R.id.btn_quit).performClick();
        // The negative button dismisses the dialog without leaving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(server.store.membersOfCircle(circle.getString("id")).containsKey(me.getId()));

        Deleted deleted = new Deleted();
        // The default bus is shared by the whole run, so the subscriber is removed in finally even
        // if a check fails.
        EventBus.getDefault().register(deleted);
        try {
            activity.findViewById(R.id.btn_quit).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否确认退出?", Shadows.shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(deleted);
        }
        assertFalse(server.store.membersOfCircle(circle.getString("id")).containsKey(me.getId()));
        // The detail screen posts the circle's IM group id so that other screens can drop its
        // chat.
        assertEquals(imGroupId, deleted.ids.get(0));
        assertTrue(chat.isFinishing());
        assertEquals("退出聊天成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCirclesListTheCirclesIJoinedAndOpenTheirChat() {
        JSONObject mine = publishCircle(creator, "篮球群", 7);
        publishCircle(creator, "读书会", 5);
        join(mine.getString("id"));

        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_listview);
        // The wrapped adapter excludes the header row; only the joined circle is counted, not the
        // other circle the creator made.
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        waitUntil(() -> screen(activity).contains("篮球群"));
        assertTrue(screen(activity).contains("#运动广场"));

        // Position 1 because the list's header row occupies position 0.
        list.performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        // a circle of the list counts as joined: its detail goes straight on to the chat
        GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
        // Read without waiting: a circle from this list counts as joined, so the detail screen
        // starts the chat during setup.
        Intent chat = Shadows.shadowOf(group).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine.getString("imGroupId"), chat.getStringExtra("groupImId"));

        // another user's circles
        MyGroupActivity his = Robolectric.buildActivity(MyGroupActivity.class,
                new Intent().putExtra("userId", creator.getId())).setup().get();
        waitUntil(() -> screen(his).contains("读书会"));
        assertTrue(screen(his).contains("篮球群"));
    }
}
