/*
 * Tests the feed list on MainActivity: newest-first order, the footer's older page,
 * pull-to-refresh, and the gender filter from the search menu. openFeed signs the user in and
 * builds the activity; captions reads each trend's content from the adapter's items while rows
 * builds each row's view, both through the wrapped adapter so headers and footers are skipped.
 * touch and pullDown drive the list with raw motion events.
 */
package com.valnonor.haihai;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.widget.xListview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FeedTest extends AppTestBase {

    /**
     * The main screen of a signed-in user, once its feed has been loaded.
     */
    static MainActivity openFeed(User user) {
        signIn(user, phoneOf(user), "secret1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static XListView feed(MainActivity main) {
        return (XListView) main.findViewById(R.id.dynamic_listview);
    }

    /**
     * The trend rows of the list as the adapter draws them.
     */
    static List<View> rows(XListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /**
     * The captions of the trends the list holds, first to last.
     */
    static List<String> captions(XListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> captions = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            captions.add(((Trend) adapter.getItem(i)).getContent());
        }
        return captions;
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0; the event is recycled once dispatched, since the view
        // does not keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the list down past its header and lets go.
     */
    static void pullDown(XListView list) {
        // Drags 250 pixels downward, from y = 50 to y = 300, then lets go at the same point.
        touch(list, MotionEvent.ACTION_DOWN, 100, 50);
        touch(list, MotionEvent.ACTION_MOVE, 100, 150);
        touch(list, MotionEvent.ACTION_MOVE, 100, 300);
        touch(list, MotionEvent.ACTION_UP, 100, 300);
    }

    @Test
    public void theFeedShowsNewestFirstRefreshesLoadsOlderPagesAndFiltersByGender() {
        User boy = newAccount("小明", "M", "secret1"), girl = newAccount("小芳", "F", "secret1");
        // Even numbers go to the boy and odd ones to the girl, so 动态12 is the newest and belongs
        // to the boy.
        for (int i = 1; i <= 12; i++) {
            publishTrend(i % 2 == 0 ? boy : girl, "动态" + i, new JSONArray());
        }
        MainActivity main = openFeed(boy);
        XListView list = feed(main);
        assertEquals("动态", main.getActionBar().getTitle());
        // The first page shows 10 of the 12 trends.
        waitUntil(() -> captions(list).size() == 10);
        assertEquals("动态12", captions(list).get(0));
        // Newest first, 动态12 down to 动态3, so the tenth row is 动态3.
        assertEquals("动态3", ((TextView) rows(list).get(9).findViewById(R.id.content)).getText().toString());

        // older page: the footer
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("查看更多", ((TextView) footer).getText().toString());
        footer.performClick();
        waitUntil(() -> captions(list).size() > 10);
        // The older page adds only the two remaining trends, oldest last.
        assertEquals("动态2", captions(list).get(10));
        assertEquals("动态1", captions(list).get(11));

        // a new trend shows after pulling the list down
        publishTrend(girl, "动态13", new JSONArray());
        pullDown(list);
        waitUntil(() -> captions(list).get(0).equals("动态13"));
        // The refresh replaces the list with a first page of 10.
        assertEquals(10, captions(list).size());

        // only girls
        Shadows.shadowOf(main).clickMenuItem(R.id.search);
        // Dialog item 1 keeps only girls, so only odd trends remain: 动态13, then 动态11.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> captions(list).get(0).equals("动态13") && !captions(list).contains("动态12"));
        assertEquals("动态11", captions(list).get(1));
        for (View row : rows(list)) {
            ImageView gender = (ImageView) row.findViewById(R.id.iv_sex);
            // Every row left must show the female gender drawable.
            assertEquals(R.drawable.dyn_sex_female, Shadows.shadowOf(gender.getDrawable()).getCreatedFromResId());
        }
    }
}
