/*
 * Tests EventDetailActivity and the lists reached from it against the test server. listed rebuilds
 * the Event the way a list hands it over, from the server's answer for that event, and open starts
 * the detail screen with it; tests mostly wait for the participant count text before checking
 * anything else. Cases cover joining and then opening the group chat, the picture pager and
 * full-screen view, fetching a missing creator, the category list, one's own and another user's
 * events, WeChat sharing, and a join the server refuses. Before each test two accounts are made
 * and the viewer, me, signs in.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valnonor.haihai.activity.FullScreenViewActivity;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.activity.my.MyDoingsActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventDetailTest extends AppTestBase {

    private User creator;
    private User me;

    @Before
    public void accounts() {
        creator = newAccount("阿强", "M", "secret1");
        me = newAccount("小芳", "F", "secret1");
        signIn(me, phoneOf(me), "secret1");
    }

    /**
     * The event as the events list hands it over: with the viewer's joined flag and its creator.
     */
    static Event listed(User viewer, String eventId) {
        // The answer's data holds the event JSON, the viewer's joined flag as an int and the
        // creator, each parsed separately and set on the one Event.
        JSONObject item = call("GET", "/v1/events/" + eventId + "?token=" + viewer.getToken(), null).getJSONObject("data");
        Event event = JSON.parseObject(item.getString("event"), Event.class);
        event.setJoined(item.getIntValue("joined"));
        event.setCreator(JSON.parseObject(item.getString("creator"), User.class));
        return event;
    }

    static EventDetailActivity open(Event event) {
        return Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("event", event)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aUserSeesAnEventJoinsItAndOpensItsGroupChat() {
        JSONObject published = publishEvent(creator, "周末打球", 3);
        EventDetailActivity activity = open(listed(me, published.getString("id")));
        // A new event already counts its creator, so it shows 1 participant.
        waitUntil(() -> text(activity, R.id.tv_group_count).equals("共有1人参加"));
        assertEquals("周末打球", text(activity, R.id.tv_title));
        assertEquals("图书馆", text(activity, R.id.address));
        assertEquals("周末打球，欢迎参加", text(activity, R.id.message));
        assertEquals("阿强", text(activity, R.id.text_name));
        // Type 3 shows as 更多·运动 in the "more" row.
        assertEquals("更多·运动", text(activity, R.id.tv_more));
        // One participant, so one avatar in the horizontal list.
        assertEquals(1, ((HorizontalListView) activity.findViewById(R.id.hlistview)).getAdapter().getCount());

        // The first tap joins; once the count reads 2 the same button reads 参加群聊 and its next tap
        // opens the chat.
        activity.findViewById(R.id.btn_join).performClick();
        waitUntil(() -> text(activity, R.id.tv_group_count).equals("共有2人参加"));
        assertEquals("参加群聊", text(activity, R.id.btn_join));
        assertTrue(server.store.membersOfEvent(published.getString("id")).containsKey(me.getId()));

        activity.findViewById(R.id.btn_join).performClick();
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens as chatType 2 with the event's IM group id and the event id.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(published.getString("imGroupId"), chat.getStringExtra("groupImId"));
        assertEquals(published.getString("id"), chat.getStringExtra("eventId"));

        activity.onBackPressed();
        // Going back after joining reports "11"; the refused join below reports "10".
        assertEquals("11", Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theEventsPicturesShowInThePagerAndFullScreen() {
        String id = publishEvent(creator, "看电影", 6).getString("id");
        Event event = listed(me, id);
        EventDetailActivity plain = open(event);
        waitUntil(() -> text(plain, R.id.tv_group_count).length() > 0);
        // without pictures the type's own picture stays
        assertEquals(1, ((ViewPager) plain.findViewById(R.id.pager)).getAdapter().getCount());

        // Changed under the store's lock, the same lock the other tests hold to keep the server
        // waiting, so no request sees a half-added list.
        synchronized (server.store) {
            server.store.events.get(id).images.add(server.url() + "/events/a.png");
            server.store.events.get(id).images.add(server.url() + "/events/b.png");
        }
        // The same Event, listed before the pictures were added, so the pager's 2 pages can only
        // come from what the screen fetches itself.
        EventDetailActivity activity = open(event);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        pager.performClick();
        Intent full = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        String[] images = {server.url() + "/events/a.png", server.url() + "/events/b.png"};
        // The full-screen view gets the picture URLs in the order they were added.
        assertArrayEquals(images, full.getStringArrayExtra("images"));
        FullScreenViewActivity screen = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void anEventWithoutItsCreatorFetchesHimAndHisAvatarOpensHisProfile() {
        Event event = listed(me, publishEvent(creator, "一起自习", 1).getString("id"));
        // With no creator on the Event, the screen must fetch him before his name can show.
        event.setCreator(null);
        EventDetailActivity activity = open(event);
        waitUntil(() -> text(activity, R.id.text_name).equals("阿强"));
        activity.findViewById(R.id.imageAvatar).performClick();
        Intent profile = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(creator.getId(), ((User) profile.getSerializableExtra("user")).getId());
    }

    @Test
    public void moreOfTheCategoryListsOnlyThatCategory() {
        String sing = publishEvent(creator, "K歌", 4).getString("id");
        String eat = publishEvent(creator, "约饭", 5).getString("id");
        EventDetailActivity activity = open(listed(me, sing));
        activity.findViewById(R.id.rl_more).performClick();
        Intent more = Shadows.shadowOf(activity).getNextStartedActivity();
        // The category list is asked for with filterType equal to the event's type, 4.
        assertEquals(4, more.getIntExtra("filterType", 0));

        MyDoingsActivity list = Robolectric.buildActivity(MyDoingsActivity.class, more).setup().get();
        assertEquals("活动列表:嗨歌", list.getActionBar().getTitle());
        waitUntil(() -> rows(list).size() > 0);
        assertTrue(rows(list).contains(sing));
        assertFalse(rows(list).contains(eat));
        // Every listed item must be of type 4, and the type-5 event must be absent.
        for (Event e : events(list)) assertEquals(4, e.getType());
    }

    @Test
    public void myEventsAreTheEventsOfMyTimelineAndOpenAsJoined() {
        String joined = publishEvent(creator, "帮忙搬家", 2).getString("id");
        String other = publishEvent(creator, "打游戏", 7).getString("id");
        // Joins through the API directly, so the screen plays no part in the joining.
        call("POST", "/v1/userActions", JSON.parseObject("{\"token\":\"" + me.getToken()
                + "\",\"eventId\":\"" + joined + "\",\"isJoin\":true}"));

        MyDoingsActivity mine = Robolectric.buildActivity(MyDoingsActivity.class).setup().get();
        waitUntil(() -> rows(mine).size() == 1);
        assertEquals(joined, rows(mine).get(0));
        ListView listView = (ListView) mine.findViewById(R.id.activity_listview);
        // Position 1 skips the list's header to reach the one event.
        listView.performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("帮忙搬家", ((Event) detail.getSerializableExtra("event")).getTitle());
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        // Checked right after setup with no wait, so the joined state must come with the Event
        // handed over by the list.
        assertEquals("参加群聊", text(activity, R.id.btn_join));
        activity.findViewById(R.id.btn_join).performClick();
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        // another user's events
        MyDoingsActivity his = Robolectric.buildActivity(MyDoingsActivity.class,
                new Intent().putExtra("userId", creator.getId())).setup().get();
        // Another user's list holds every event he created, here both of the creator's.
        waitUntil(() -> rows(his).contains(other));
        assertTrue(rows(his).contains(joined));
    }

    @Test
    public void sharingSendsTheEventsLinkAndTextToWeChat() {
        String id = publishEvent(creator, "看电影", 6).getString("id");
        synchronized (server.store) {
            server.store.events.get(id).images.add(server.url() + "/events/poster.png");
        }
        EventDetailActivity activity = open(listed(me, id));
        // Waits for both the one-poster pager and the count, so the share below uses the fully
        // loaded event.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount() == 1
                && !text(activity, R.id.tv_group_count).isEmpty());
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_share_circle);
        // WXAPIFactory.lastRequest holds the request last sent to WeChat.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The shared link is the event's first picture URL, and the description is the event's
        // message.
        assertEquals(server.url() + "/events/poster.png", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("看电影", req.message.title);
        assertEquals("看电影，欢迎参加", req.message.description);

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_share_friends);
        // The friends item sends to a chat session instead of the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
    }

    @Test
    public void aJoinTheServerRefusesLeavesTheButtonAsItWas() {
        String id = publishEvent(creator, "散步", 8).getString("id");
        EventDetailActivity activity = open(listed(me, id));
        waitUntil(() -> text(activity, R.id.tv_group_count).equals("共有1人参加"));
        synchronized (server.store) {
            // Removing the event makes the server refuse the join.
            server.store.events.remove(id);
        }
        activity.findViewById(R.id.btn_join).performClick();
        long clicked = System.currentTimeMillis();
        // Nothing visible marks the refusal, so the test waits half a second of wall time before
        // checking the button.
        waitUntil(() -> System.currentTimeMillis() > clicked + 500);
        assertEquals("参加", text(activity, R.id.btn_join));
        activity.onBackPressed();
        assertEquals("10", Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /**
     * The data items behind the list, skipping its header and footer.
     */
    private static List<Event> events(MyDoingsActivity activity) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.activity_listview)).getAdapter();
        List<Event> out = new ArrayList<Event>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) out.add((Event) adapter.getWrappedAdapter().getItem(i));
        return out;
    }

    private static List<String> rows(MyDoingsActivity activity) {
        List<String> ids = new ArrayList<String>();
        for (Event e : events(activity)) ids.add(e.getId());
        return ids;
    }
}
