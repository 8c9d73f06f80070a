/*
 * Tests PersonalActivity, one user's profile as seen by another. It is opened either with a User
 * in the "user" extra or with an id in "userId". Before each test, a target and a viewer account
 * are created and the viewer signs in. open builds the activity and waits until the fan, follow
 * and trend counters have text. Tests cover the trends, events and circles shown, follow and
 * unfollow from the menu, the viewer's own profile, the follow and fan lists, opening a chat, and
 * the school's trend list with paging.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.my.FanActivity;
import com.valnonor.haihai.activity.my.FollowActivity;
import com.valnonor.haihai.activity.my.MySchoolActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PersonalTest extends AppTestBase {

    /**
     * target is the profile being viewed and viewer is the signed-in account.
     */
    private User target, viewer;

    @Before
    public void twoStudents() {
        target = newAccount("阿杰", "M", "secret1");
        viewer = newAccount("小雨", "F", "secret1");
        signIn(viewer, phoneOf(viewer), "secret1");
    }

    /** Opens the profile as the lists do (the "user" extra) and waits for its counters. */
    private static PersonalActivity open(Intent intent) {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        // The view is checked for null before its text is read, so polling does not throw while
        // the layout is not yet in place.
        waitUntil(() -> activity.findViewById(R.id.tv_fan_counts) != null && text(activity, R.id.tv_fan_counts).length() > 0
                && text(activity, R.id.tv_attention_counts).length() > 0 && text(activity, R.id.tv_trends_counts).length() > 0);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Menu menu(PersonalActivity activity) {
        return Shadows.shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void anotherUsersProfileShowsTheirTrendsTwoEventsAndThreeCircles() throws Exception {
        publishTrend(target, "操场跑步", new JSONArray());
        for (int i = 1; i <= 3; i++) {
            publishEvent(target, "活动" + i, i);
            // Keeps the three events apart in time, which the newest-first order checked below
            // depends on.
            Thread.sleep(2);
        }
        // Four circles are published, and the profile shows newest first: tv_group1 holds 圈子4 and
        // tv_group3 holds 圈子2.
        for (int i = 1; i <= 4; i++) publishCircle(target, "圈子" + i, i);
        PersonalActivity activity = open(new Intent().putExtra("user", target));
        waitUntil(() -> text(activity, R.id.tv_group1).length() > 0);

        assertEquals("阿杰", activity.getActionBar().getTitle());
        assertEquals("1", text(activity, R.id.tv_trends_counts));
        assertEquals(1, ((ListView) activity.findViewById(R.id.trends)).getAdapter().getCount());
        // Of three events, the two newest appear, 活动3 then 活动2.
        assertEquals("活动3", text(activity, R.id.tv_event1));
        assertEquals("活动2", text(activity, R.id.tv_event2));
        assertEquals("圈子4", text(activity, R.id.tv_group1));
        assertEquals("圈子2", text(activity, R.id.tv_group3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_chat).getVisibility());

        ListView trends = activity.findViewById(R.id.trends);
        trends.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("操场跑步", ((Trend) detail.getSerializableExtra("Trend")).getContent());
    }

    @Test
    public void followAndUnfollowFromTheMenuMoveTheFanCount() {
        // Opening by id alone still loads the counters and the follow menu.
        PersonalActivity activity = open(new Intent().putExtra("userId", target.getId()));
        assertEquals("0", text(activity, R.id.tv_fan_counts));
        assertNotNull(menu(activity).findItem(R.id.follow));

        Shadows.shadowOf(activity).clickMenuItem(R.id.follow);
        // Following raises the fan count and adds the target to the viewer's followings on the
        // server. The menu is then awaited until it offers unfollow in place of follow.
        waitUntil(() -> text(activity, R.id.tv_fan_counts).equals("1"));
        assertTrue(server.store.followings(viewer.getId()).contains(target.getId()));
        waitUntil(() -> menu(activity).findItem(R.id.unfollow) != null);
        assertNull(menu(activity).findItem(R.id.follow));

        Shadows.shadowOf(activity).clickMenuItem(R.id.unfollow);
        waitUntil(() -> text(activity, R.id.tv_fan_counts).equals("0"));
        assertFalse(server.store.followings(viewer.getId()).contains(target.getId()));
        waitUntil(() -> menu(activity).findItem(R.id.follow) != null);
    }

    @Test
    public void yourOwnProfileOffersNeitherFollowNorChat() {
        PersonalActivity activity = open(new Intent().putExtra("userId", viewer.getId()));
        // On the viewer's own profile the options menu is empty and the chat icon is gone.
        assertEquals(0, menu(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_chat).getVisibility());
    }

    @Test
    public void theFollowAndFanListsOpenFromTheCounters() {
        User friend = newAccount("小林", "M", "secret1");
        // target follows friend and viewer follows target, so both of target's counters read 1.
        follow(target, friend);
        follow(viewer, target);
        PersonalActivity activity = open(new Intent().putExtra("user", target));
        assertEquals("1", text(activity, R.id.tv_attention_counts));
        assertEquals("1", text(activity, R.id.tv_fan_counts));

        activity.findViewById(R.id.ll_Attention).performClick();
        Intent follows = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(target.getId(), follows.getStringExtra("GETID"));
        FollowActivity list = Robolectric.buildActivity(FollowActivity.class, follows).setup().get();
        ListView rows = list.findViewById(R.id.dynamic_listview);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("小林", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_name)).getText());
        rows.performItemClick(null, 0, 0);
        Intent profile = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        // The follow list opens a profile with the listed User in the "user" extra.
        assertEquals(friend.getId(), ((User) profile.getSerializableExtra("user")).getId());

        activity.findViewById(R.id.ll_fans).performClick();
        Intent fans = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FanActivity.class.getName(), fans.getComponent().getClassName());
        FanActivity fanList = Robolectric.buildActivity(FanActivity.class, fans).setup().get();
        ListView fanRows = fanList.findViewById(R.id.dynamic_listview);
        waitUntil(() -> fanRows.getAdapter().getCount() == 1);
        // Target's one fan is the viewer.
        assertEquals("小雨", ((TextView) fanRows.getAdapter().getView(0, null, fanRows).findViewById(R.id.text_name)).getText());
    }

    @Test
    public void emptyFollowAndFanListsOnlySaySo() {
        PersonalActivity activity = open(new Intent().putExtra("user", target));
        activity.findViewById(R.id.ll_Attention).performClick();
        assertEquals("TA还没有关注任何人", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_fans).performClick();
        assertEquals("TA还没有粉丝", ShadowToast.getTextOfLatestToast());
        // Empty counters show toasts and start no screen.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingTheHeaderOpensAChatWithThem() {
        PersonalActivity activity = open(new Intent().putExtra("user", target));
        activity.findViewById(R.id.basicinfo).performClick();
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries type 1, the target's id prefixed with "haihai-", and the
        // target's name.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("haihai-" + target.getId(), chat.getStringExtra("userId"));
        assertEquals("阿杰", chat.getStringExtra("userName"));
    }

    @Test
    public void theirSchoolListsItsTrendsNewestFirstAndLoadsMore() {
        for (int i = 1; i <= 12; i++) publishTrend(target, "第" + i + "条", new JSONArray());
        User elsewhere = newAccount("远方", "M", "secret1");
        // The other account is moved to school 9001, so its trend must not appear in the target's
        // school list.
        server.store.userById(elsewhere.getId()).universityId = 9001;
        publishTrend(elsewhere, "别的学校", new JSONArray());
        PersonalActivity profile = open(new Intent().putExtra("user", target));
        profile.findViewById(R.id.rl_school).performClick();
        Intent intent = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(MySchoolActivity.class.getName(), intent.getComponent().getClassName());

        MySchoolActivity school = Robolectric.buildActivity(MySchoolActivity.class, intent).setup().get();
        assertEquals(text(profile, R.id.schoolTextView), school.getActionBar().getTitle());
        ListView list = school.findViewById(R.id.activity_listview);
        // 12 is header, ten trends and footer, so a page holds ten trends and the footer sits at
        // position 11.
        waitUntil(() -> list.getAdapter().getCount() == 12); // header, ten trends, footer
        TextView footer = (TextView) list.getAdapter().getView(11, null, list);
        assertEquals("查看更多", footer.getText().toString());
        footer.performClick();
        waitUntil(() -> list.getAdapter().getCount() > 12);
        // After loading more, positions 1 to 12 run newest first: i=0 gives item 1, 第12条, and i=11
        // gives item 12, 第1条.
        for (int i = 0; i < 12; i++) {
            Trend trend = (Trend) list.getAdapter().getItem(i + 1);
            assertEquals("第" + (12 - i) + "条", trend.getContent());
        }

        // Position 2 is the second trend, 第11条, because position 0 is the header.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent detail = Shadows.shadowOf(school).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("第11条", ((Trend) detail.getSerializableExtra("Trend")).getContent());
    }
}
