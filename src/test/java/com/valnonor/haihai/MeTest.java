/*
 * Tests the "me" tab of the main screen and the screens it opens: counters and row navigation,
 * toasts for empty counters, picking and uploading a new avatar, the nickname dialog, list screens
 * whose refresh fails, and details opened from my trends and my timeline. Before each test a new
 * account signs in. openMeTab builds MainActivity, keeps its controller in a field so a test can
 * end its lifecycle, and selects the personal tab. Data is seeded on the test server before
 * screens are built, and results are checked in the UI, in UserModule and in server.store.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.activity.my.AboutActivity;
import com.valnonor.haihai.activity.my.FanActivity;
import com.valnonor.haihai.activity.my.FollowActivity;
import com.valnonor.haihai.activity.my.InfosActivity;
import com.valnonor.haihai.activity.my.MyDoingsActivity;
import com.valnonor.haihai.activity.my.MyDynamicActivity;
import com.valnonor.haihai.activity.my.MyGeneralActivity;
import com.valnonor.haihai.activity.my.MyGroupActivity;
import com.valnonor.haihai.activity.my.MySchoolActivity;
import com.valnonor.haihai.activity.my.SettingActivity;
import com.valnonor.haihai.activity.my.StatusActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.fragment.PersonalFragment;
import com.valnonor.haihai.lib.http.client.IClientURL;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.widget.xListview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MeTest extends AppTestBase {

    private User me;
    /**
     * Set by openMeTab, and used by tests that must take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void signInNewUser() {
        me = newAccount("小明", "M", "secret1");
        signIn(me, phoneOf(me), "secret1");
    }

    private MainActivity openMeTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.personal_layout).performClick();
        return main;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pictures arrive through Picasso, whose threads wait on the clock: let it run on.
     */
    private static void waitForPicture(ImageView view) {
        // Each poll advances the main looper by 250 ms, so posts delayed on the clock get their
        // chance to run between checks.
        waitUntil(() -> {
            Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() != null;
        });
    }

    @Test
    public void theMeTabShowsMeMyCountersAndOpensEachRow() {
        User friend = newAccount("小红", "F", "secret1");
        follow(me, friend);
        follow(friend, me);
        publishTrend(me, "今天天气不错", new Object[0]);
        publishEvent(me, "一起自习", 1);
        MainActivity main = openMeTab();
        // The counters and profile fill in separately, so all four counters must reach 1 and the
        // university line must end in its grade suffix before anything is asserted.
        waitUntil(() -> text(main, R.id.tv_my_activity).equals("1") && text(main, R.id.textView_count2).equals("1")
                && text(main, R.id.textView_count1).equals("1") && text(main, R.id.tv_my_dynamic).equals("1")
                && text(main, R.id.university).endsWith("级"));
        assertEquals("小明", text(main, R.id.username));
        assertEquals("清华大学 2014级", text(main, R.id.university));
        assertEquals(R.drawable.img_boy, Shadows.shadowOf(((ImageView) main.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
        assertEquals("1", text(main, R.id.textView_count1));
        assertEquals("1", text(main, R.id.tv_my_dynamic));

        int[] rows = {R.id.basicinfo, R.id.ll_myAttention, R.id.ll_fans, R.id.rl_my_school, R.id.rl_my_dynamic,
                R.id.rl_my_activity, R.id.rl_my_group, R.id.rl_setting, R.id.rl_help};
        Class<?>[] screens = {InfosActivity.class, FollowActivity.class, FanActivity.class, MySchoolActivity.class,
                MyDynamicActivity.class, MyDoingsActivity.class, MyGroupActivity.class, SettingActivity.class, AboutActivity.class};
        // rows and screens are parallel. Each click starts its screen without waiting. Follow and
        // fans (indices 1 and 2) pass the user id as "GETID", and the school row (index 3) passes
        // the school id and name.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 1 || i == 2) {
                assertEquals(me.getId(), next.getStringExtra("GETID"));
            } else if (i == 3) {
                assertEquals("9002", next.getStringExtra("school"));
                assertEquals("清华大学", next.getStringExtra("schoolName"));
            }
        }
    }

    @Test
    public void emptyCountersShowAToastInsteadOfAList() {
        MainActivity main = openMeTab();
        // Waiting for the profile first means the counters hold their loaded values of zero before
        // the rows are tapped.
        waitUntil(() -> text(main, R.id.university).endsWith("级"));
        int[] rows = {R.id.ll_myAttention, R.id.ll_fans, R.id.rl_my_dynamic};
        String[] toasts = {"你还没有关注任何人", "你还没有任何粉丝", "你还没有任何动态"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // An empty counter shows a toast and starts no screen.
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        }
        // leaving the main screen (back, or a new task after a password change) ends the tab too
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewAvatarIsCroppedUploadedAndShownOnTheMeTab() throws Exception {
        MainActivity main = openMeTab();
        waitUntil(() -> text(main, R.id.university).endsWith("级"));
        ImageView onMeTab = (ImageView) main.findViewById(R.id.avatar);
        // A new account has no avatar on the me tab yet.
        assertNull(onMeTab.getDrawable());

        InfosActivity infos = Robolectric.buildActivity(InfosActivity.class).setup().get();
        assertEquals(phoneOf(me), text(infos, R.id.phone));
        assertEquals("男", text(infos, R.id.gender));
        infos.findViewById(R.id.infos_avatar).performClick();
        // Item 1 of the avatar dialog starts a picker whose data is the external image collection.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Shadows.shadowOf(infos).getNextStartedActivityForResult().intent.getData());
        // The bytes returned here are compared below with the file the server stored.
        byte[] avatar = ProfileTest.pickAvatar(infos, R.id.infos_avatar);
        // the profile keeps its avatar until the new one is uploaded
        assertEquals(me.getAvatar(), UserModule.getInstance().getUser(app()).getAvatar());
        waitForPicture((ImageView) infos.findViewById(R.id.avatar));
        Store.User held = server.store.userById(me.getId());
        waitUntil(() -> held.avatar.contains("/avatars/" + phoneOf(me) + "/") && server.store.files
                .containsKey(held.avatar.substring(server.url().length() + 1)));
        assertArrayEquals(avatar, server.store.files.get(held.avatar.substring(server.url().length() + 1)));
        // Once uploaded, the server's URL is what UserModule holds.
        assertEquals(held.avatar, UserModule.getInstance().getUser(app()).getAvatar());

        // back on the me tab, a pull refreshes it
        ((PersonalFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).onRefresh();
        waitForPicture(onMeTab);
    }

    @Test
    public void theNicknameDialogRenamesMeOnTheServerAndHere() {
        InfosActivity infos = Robolectric.buildActivity(InfosActivity.class).setup().get();
        infos.findViewById(R.id.infos_nickname).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.name);
        assertEquals("小明", name.getText().toString());

        // A name of only a space is refused with a toast, and the server keeps the old name.
        name.setText(" ");
        dialog.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明", server.store.userById(me.getId()).username);

        name.setText("大明");
        dialog.findViewById(R.id.btn_yes).performClick();
        // The dialog closing marks the end of the rename, after which the screen, server and
        // UserModule all hold the new name.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("大明", text(infos, R.id.name));
        assertEquals("大明", server.store.userById(me.getId()).username);
        assertEquals("大明", UserModule.getInstance().getUser(app()).getUsername());

        // A fresh main screen built after the rename picks up the new name.
        MainActivity main = openMeTab();
        waitUntil(() -> text(main, R.id.username).equals("大明"));
    }

    static TextView header(XListView list) {
        // Position 0 of the adapter is the list's header view. Its text and height show the
        // refresh state.
        return (TextView) list.getAdapter().getView(0, null, list);
    }

    @Test
    public void myTrendsAndCirclesStopRefreshingWhenARequestFails() throws Exception {
        publishTrend(me, "今天天气不错", new Object[0]);
        XListView[] lists = {
                (XListView) Robolectric.buildActivity(MyDynamicActivity.class).setup().get().findViewById(R.id.activity_listview),
                (XListView) Robolectric.buildActivity(MyGroupActivity.class).setup().get().findViewById(R.id.activity_listview)};
        // Both lists have finished their first load once their header text ends with the label
        // this waits for.
        waitUntil(() -> header(lists[0]).getText().toString().endsWith("刚刚") && header(lists[1]).getText().toString().endsWith("刚刚"));
        // the app's API root now leads to no API: each request fails
        java.lang.reflect.Field root = IClientURL.class.getDeclaredField("userApiRoot");
        root.setAccessible(true);
        root.set(null, server.url() + "/nothing");
        try {
            for (XListView list : lists) {
                // Clearing toasts first keeps the failure toast from the first list from
                // satisfying the wait for the second.
                ShadowToast.reset();
                FeedTest.pullDown(list);
                waitUntil(() -> "获取数据失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
                // A header height of 0 means the refresh header collapsed after the failure
                // instead of staying open.
                assertEquals(0, header(list).getLayoutParams().height);
            }
        } finally {
            root.set(null, server.url());
        }
    }

    @Test
    public void myTrendsAndMyTimelineOpenTheirDetails() {
        String trendId = publishTrend(me, "今天天气不错", new Object[0]);
        String eventId = publishEvent(me, "一起自习", 1).getString("id");
        MyDynamicActivity trends = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        ListView trendList = (ListView) trends.findViewById(R.id.activity_listview);
        // The adapter count includes header and footer views, so content has arrived only when the
        // count exceeds them.
        waitUntil(() -> trendList.getAdapter().getCount() > trendList.getHeaderViewsCount() + trendList.getFooterViewsCount());
        assertTrue(screen(trends).contains("今天天气不错"));

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ListView timeline = (ListView) status.findViewById(R.id.dynamic_listview);
        // The timeline holds exactly two entries, one trend and one event.
        waitUntil(() -> timeline.getAdapter().getCount() == 2);
        assertTrue(screen(status).contains("一起自习"));
        // The order of the two entries is not assumed. Each branch checks whichever detail screen
        // its click opened, with the id it carried.
        for (int i = 0; i < 2; i++) {
            timeline.performItemClick(null, i, i);
            Intent next = Shadows.shadowOf(status).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(TrendDetailActivity.class.getName())) {
                assertEquals(trendId, ((Trend) next.getSerializableExtra("Trend")).getId());
            } else {
                assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(eventId, ((Event) next.getSerializableExtra("event")).getId());
            }
        }

        MyGeneralActivity general = Robolectric.buildActivity(MyGeneralActivity.class).setup().get();
        assertTrue(general.findViewById(R.id.activity_listview).isShown());
    }
}
