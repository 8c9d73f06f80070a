/*
 * Tests MainActivity's discover tab: the paged events list with its refresh and item opening,
 * leaving while a request is pending, and the circles grid. Its static helpers are used by other
 * tests too: openDiscover opens the tab and waits for the first page, showTab switches tabs, row
 * and rows read an adapter's data through any HeaderViewListAdapter wrapper, and pullDown fakes a
 * drag. Before each test the store's events and circles are emptied and a fresh account signs in,
 * so every list count comes from what that test publishes.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.activity.event.GroupDetailActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.widget.xListview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DiscoverTest extends AppTestBase {

    @Before
    public void signInWithNothingPublished() {
        server.store.events.clear();
        server.store.circles.clear();
        User user = newAccount("小明", "M", "secret1");
        signIn(user, phoneOf(user), "secret1");
    }

    /** MainActivity on its discover tab, once the events list shows the first page the server holds. */
    static MainActivity openDiscover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_layout).performClick();
        // A page holds at most 10 events, so with 25 published the wait is for 10 rows, and with
        // none it is for 0.
        waitUntil(() -> rows(view(main, R.id.activity_listview)) == Math.min(10, server.store.events.size()));
        return main;
    }

    /** Switches the discover tabs to 活动 (0) or 圈子 (1). */
    static void showTab(MainActivity main, int tab) {
        // Robolectric keeps TabHost's tabs as specs, without indicator views to tap
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Runs the work the tab switch posted to the main looper before the caller reads the tab's
        // views.
        Shadows.shadowOf(getMainLooper()).idle();
    }

    /** The texts a row of the list or grid shows. */
    static String row(AdapterView<ListAdapter> list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Lists with header or footer views wrap the data adapter; unwrapping makes position 0 the
        // first data item rather than a header.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        // A fresh row view is built (null convertView) and its texts joined depth-first, each
        // followed by a space; trim drops the trailing one, giving for example "篮球圈 运动广场".
        texts(adapter.getView(position, null, list), out);
        return out.toString().trim();
    }

    /**
     * Appends the text of every TextView under the view in child order; views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Counts data items only, so headers and footers never count as rows.
     */
    static int rows(AdapterView<ListAdapter> list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /**
     * The footer is the wrapping adapter's last position, and its view is a TextView.
     */
    private static TextView footer(XListView list) {
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * Still loading while the footer shows anything but "查看更多" or the header at position 0 starts
     * with "正在刷新"; only both restored means the page or refresh is done.
     */
    private static boolean loading(View list) {
        XListView xlist = (XListView) list;
        return !footer(xlist).getText().toString().equals("查看更多")
                || ((TextView) xlist.getAdapter().getView(0, null, xlist)).getText().toString().startsWith("正在刷新");
    }

    /** Drags the view down by the distance in pixels and lets go. */
    static void pullDown(View view, int distance) {
        // Every event shares downTime t. Moves go in 20-pixel steps from y = 10, so distance 400
        // gives moves at 10, 30, … 390 and the release at 400; idling the main looper for a second
        // then runs any delayed work the release posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= distance; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + distance, MotionEvent.ACTION_UP, 100, distance, 0));
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    static AdapterView<ListAdapter> view(MainActivity main, int id) {
        return (AdapterView<ListAdapter>) main.findViewById(id);
    }

    @Test
    public void eventsPageOnWithoutRepeatsRefreshAndOpen() {
        User creator = newAccount("小红", "F", "secret1");
        long base = System.currentTimeMillis();
        for (int i = 1; i <= 25; i++) {
            // publishTime base + i makes 活动25 the newest and fixes the order; the type i % 8 + 1
            // cycles through 1 to 8.
            server.store.events.get(publishEvent(creator, "活动" + i, i % 8 + 1).getString("id")).publishTime = base + i;
        }
        MainActivity main = openDiscover();
        XListView list = (XListView) main.findViewById(R.id.activity_listview);
        assertTrue(row(list, 0), row(list, 0).startsWith("活动25 "));
        assertTrue(row(list, 0), row(list, 0).contains("图书馆"));

        // 查看更多, twice: each page follows the last
        footer(list).performClick();
        waitUntil(() -> !loading(list));
        footer(list).performClick();
        waitUntil(() -> !loading(list));
        assertEquals(25, rows(list));
        // A LinkedHashSet keeps first-seen order and drops repeats, so 25 entries prove no event
        // came twice across the three pages, and 活动1, the oldest, must be last.
        LinkedHashSet<String> titles = new LinkedHashSet<String>();
        for (int i = 0; i < rows(list); i++) {
            // A row's title is its first space-separated text.
            titles.add(row(list, i).split(" ")[0]);
        }
        assertEquals(25, titles.size());
        assertEquals("活动1", new ArrayList<String>(titles).get(24));

        publishEvent(creator, "新活动", 2);
        pullDown(list, 400);
        waitUntil(() -> !loading(list) && row(list, 0).startsWith("新活动 "));
        // After a refresh only the first page of 10 is left.
        assertEquals(10, rows(list));

        // Position 0 of the XListView is its header, so position 1 is the first event, the newest,
        // 新活动.
        list.performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("新活动", ((Event) detail.getSerializableExtra("event")).getTitle());
    }

    @Test
    public void leavingBeforeTheEventsArriveDoesNotCrash() {
        publishEvent(newAccount("小红", "F", "secret1"), "活动", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AdapterView<ListAdapter> list;
        synchronized (server.store) { // the server answers once the user has left
            controller.get().findViewById(R.id.activity_layout).performClick();
            Shadows.shadowOf(getMainLooper()).idle();
            list = view(controller.get(), R.id.activity_listview);
            // The activity is destroyed while the server is still held on the store's lock, before
            // any answer arrives.
            controller.pause().stop().destroy();
        }
        // Passing means the late answer was handled without a crash and still filled the old
        // adapter with the one event.
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void circlesShowInTheGridRefreshAndOpen() throws Exception {
        User creator = newAccount("小红", "F", "secret1");
        publishCircle(creator, "篮球圈", 7);
        MainActivity main = openDiscover();
        showTab(main, 1);
        AdapterView<ListAdapter> grid = view(main, R.id.gridView);
        // The grid may have no adapter yet right after the tab switch, so that is checked before
        // counting.
        waitUntil(() -> grid.getAdapter() != null && rows(grid) == 1);
        assertEquals("篮球圈 运动广场", row(grid, 0));

        String id = publishCircle(creator, "吉他社", 8).getString("id");
        ViewGroup swipe = (ViewGroup) main.findViewById(R.id.swipe_container);
        pullDown(swipe, 600);
        // Robolectric draws no frames, so the spinner's move, whose end calls the refresh, is ended here
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1)); // the spinner, added after the grid
        waitUntil(() -> rows(grid) == 2);
        // The newest circle comes first; category 8 shows as 音乐光影.
        assertEquals("吉他社 音乐光影", row(grid, 0));

        grid.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((Event) detail.getSerializableExtra("group")).getId());
        // Opening from the grid passes the circle as "group" and a "from" extra of 0.
        assertEquals(0, detail.getIntExtra("from", -1));
    }
}
