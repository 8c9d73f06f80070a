/*
 * Tests notifications end to end. Another account likes, then comments on, the signed-in user's
 * trend through direct API calls. After each pull-down, the feed's banner counts the new messages.
 * Tapping the banner hides it and opens NotifyActivity, whose rows show the other user with either
 * a comment or a like icon. A row opens its trend, and the menu's clear action removes the
 * messages. Steps depend on order: the second pull waits until the first refresh has ended, as
 * noted.
 */
package com.valnonor.haihai;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.NotifyActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.widget.xListview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class NotifyTest extends AppTestBase {

    @Test
    public void likesAndCommentsOfOthersShowAsNewMessagesThatOpenTheirTrendAndCanBeCleared() {
        User me = newAccount("小明", "M", "secret1"), fan = newAccount("小芳", "F", "secret1");
        String trendId = publishTrend(me, "我的动态", new JSONArray());
        MainActivity main = FeedTest.openFeed(me);
        XListView feed = FeedTest.feed(main);
        waitUntil(() -> FeedTest.captions(feed).contains("我的动态"));
        TextView banner = (TextView) main.findViewById(R.id.tv_new_notify);
        assertEquals(View.GONE, banner.getVisibility());

        JSONObject byFan = new JSONObject();
        byFan.put("token", fan.getToken());
        // The like is posted straight to the server API with the fan's token, not through the UI.
        call("POST", "/v1/trends/" + trendId + "/likes", byFan);
        FeedTest.pullDown(feed);
        // the list takes no second pull until its refresh has ended
        waitUntil(() -> "1条新消息".equals(banner.getText().toString())
                && !MeTest.header(feed).getText().toString().startsWith("正在刷新"));
        // The same body is reused, with content added, for the comment.
        byFan.put("content", "真好看");
        call("POST", "/v1/trends/" + trendId + "/comments", byFan);
        FeedTest.pullDown(feed);
        waitUntil(() -> "2条新消息".equals(banner.getText().toString()));
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());

        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        XListView list = (XListView) notify.findViewById(R.id.activity_listview);
        // 4 is the two messages plus two views that are not messages; after clearing, count 2
        // leaves only those two.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        List<View> rows = FeedTest.rows(list);
        for (View row : rows) {
            assertEquals("小芳", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        }
        // Newest first: row 0 is the comment, with text and no like icon, and row 1 is the like,
        // with the icon and no text.
        assertEquals("真好看", ((TextView) rows.get(0).findViewById(R.id.comment_text)).getText().toString());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.imagezan).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.imagezan).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.comment_text).getVisibility());

        ListAdapter adapter = list.getAdapter();
        // Adapter position 2 is rows.get(1), the like, because position 0 is not a message.
        list.performItemClick(rows.get(1), 2, adapter.getItemId(2));
        waitUntil(() -> Shadows.shadowOf(notify).peekNextStartedActivity() != null);
        Intent detail = Shadows.shadowOf(notify).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(trendId, ((Trend) detail.getSerializableExtra("Trend")).getId());

        Shadows.shadowOf(notify).clickMenuItem(R.id.message_clean);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, adapter.getCount());
        // the older messages are gone too
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertEquals(2, adapter.getCount());
    }
}
