/*
 * Covers a trend's detail screen and its row in the school list against the server. Setup
 * publishes a trend by one account with a voice tag and a text tag, adds the author's comment and
 * the other account's like, and then signs the viewer in. open reaches the detail screen the way a
 * user does, from the school list, and returns only after the comments and the signed-in account's
 * like have loaded. row builds a fresh view of a row each time, so each assertion sees the
 * adapter's current data rather than an earlier view.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.my.MySchoolActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.TrendDetailAdapter;
import com.valnonor.haihai.data.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrendDetailTest extends AppTestBase {

    private User author, viewer;
    private String trendId, audio;

    @Before
    public void aTrendWithTagsACommentAndTheViewersLike() {
        author = newAccount("小明", "M", "secret1");
        viewer = newAccount("小红", "F", "secret1");
        // The voice tag points at this URL on the server; the media tests register their outcomes
        // for the same data source.
        audio = server.url() + "/trend/voice.amr";
        // The voice tag comes first in the list, which the playback tests rely on when they take
        // child 0 of the tag container.
        trendId = publishTrend(author, "今天的晚霞", JSON.parseArray("[{\"x\":100,\"y\":120,\"type\":2,"
                + "\"text\":\"5''\",\"audio\":\"" + audio + "\",\"imageName\":\"bg_tag_voice_left\"},"
                + "{\"x\":50,\"y\":60,\"type\":1,\"text\":\"图书馆\",\"imageName\":\"bg_tag_right\"}]"));
        call("POST", "/v1/trends/" + trendId + "/comments",
                JSON.parseObject("{\"token\":\"" + author.getToken() + "\",\"content\":\"第一\"}"));
        // open waits for this like to show, so a test signing in as another account must have that
        // account like the trend too.
        call("POST", "/v1/trends/" + trendId + "/likes", JSON.parseObject("{\"token\":\"" + viewer.getToken() + "\"}"));
        signIn(viewer, phoneOf(viewer), "secret1");
    }

    /** The school's trend list, where the newest trend is the first row. */
    private static ListView schoolList() {
        MySchoolActivity school = Robolectric.buildActivity(MySchoolActivity.class,
                new Intent().putExtra("school", "9002").putExtra("schoolName", "清华大学")).setup().get();
        ListView list = school.findViewById(R.id.activity_listview);
        // The list must hold more than two entries before position 1 is treated as the newest
        // trend.
        waitUntil(() -> list.getAdapter().getCount() > 2);
        return list;
    }

    /** Opens the newest trend from its school's list with the intent the list builds, and waits for it. */
    private static TrendDetailActivity open() {
        ListView list = schoolList();
        // A click with a null view is enough for the list's item listener to build its intent.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // The list's context is the school activity, and the intent it started is reused
        // unchanged.
        Intent intent = Shadows.shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, intent).setup().get();
        // The like icon leaving its default image shows the signed-in account's like was read, and
        // the comment fills the second row.
        waitUntil(() -> rows(detail).getCount() >= 2 && icon(detail.findViewById(R.id.iv_zan)) != R.drawable.iv_zan);
        return detail;
    }

    private static ListAdapter rows(TrendDetailActivity detail) {
        ListView list = detail.findViewById(R.id.dynamic_listview);
        // The list wraps its adapter for header views, so counts and positions here are those of
        // the wrapped adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(TrendDetailActivity detail, int position) {
        // A null convertView makes the adapter build a new row, so the row reflects the data at
        // the moment of the call.
        return rows(detail).getView(position, null, (ViewGroup) detail.findViewById(R.id.dynamic_listview));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View image) {
        // Returns 0 for an empty image, otherwise the resource the drawable was created from,
        // which the tests compare with R.drawable ids.
        return ((ImageView) image).getDrawable() == null ? 0
                : Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void send(TrendDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText(text);
        detail.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void theTrendShowsOnceWithItsTagsAndTakesACommentAndAReply() {
        TrendDetailActivity detail = open();
        assertEquals(R.drawable.iv_zan_selected, icon(detail.findViewById(R.id.iv_zan)));
        assertEquals(2, rows(detail).getCount());
        View head = row(detail, 0);
        assertEquals("小明", text(head, R.id.text_name));
        assertEquals("今天的晚霞", text(head, R.id.content));
        assertEquals(3, ((ViewGroup) head.findViewById(R.id.lineartags)).getChildCount());
        assertEquals("小明 : ", text(row(detail, 1), R.id.name));
        assertEquals("第一", text(row(detail, 1), R.id.message));

        // Send stays disabled while the input is empty, and again after a send clears it.
        assertFalse(detail.findViewById(R.id.btn_send).isEnabled());
        send(detail, "好看");
        waitUntil(() -> rows(detail).getCount() == 3);
        // The newest comment is the last entry in the store.
        Store.Comment sent = server.store.comments.get(server.store.comments.size() - 1);
        assertEquals("好看", sent.content);
        assertEquals(viewer.getId(), sent.authorId);
        assertNull(sent.replyToId);
        assertEquals("", ((EditText) detail.findViewById(R.id.et_sendmessage)).getText().toString());
        assertFalse(detail.findViewById(R.id.btn_send).isEnabled());

        ListView list = detail.findViewById(R.id.dynamic_listview);
        // Position 2 of the list's own adapter lands on the author's comment, as the reply hint
        // shows, so the next send becomes a reply.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        assertEquals("回复小明", ((EditText) detail.findViewById(R.id.et_sendmessage)).getHint().toString());
        send(detail, "谢谢");
        waitUntil(() -> rows(detail).getCount() == 4);
        assertEquals(author.getId(), server.store.comments.get(server.store.comments.size() - 1).replyToId);
        // A reply row names the replier and the person replied to.
        assertEquals("小红 回复 小明 : ", text(row(detail, 3), R.id.name));
        assertEquals("谢谢", text(row(detail, 3), R.id.message));

        // tapping the photo goes back to a plain comment
        head.findViewById(R.id.image).performClick();
        // After the photo tap, the same send path stores a comment with no replyToId.
        send(detail, "再看一次");
        waitUntil(() -> rows(detail).getCount() == 5);
        assertNull(server.store.comments.get(server.store.comments.size() - 1).replyToId);
    }

    @Test
    public void likeUnlikeFollowAndUnfollowTheAuthor() {
        TrendDetailActivity detail = open();
        ImageView zan = detail.findViewById(R.id.iv_zan);
        // The viewer already likes the trend, so the first click unlikes it and the second likes
        // it again; each icon change is awaited before the store is checked.
        zan.performClick();
        waitUntil(() -> icon(zan) == R.drawable.iv_zan);
        assertFalse(server.store.likers(trendId).contains(viewer.getId()));
        zan.performClick();
        waitUntil(() -> icon(zan) == R.drawable.iv_zan_selected);
        assertTrue(server.store.likers(trendId).contains(viewer.getId()));

        // follow belongs to one built row; both clicks go to that same view, so its icon alone
        // shows each state change.
        View follow = row(detail, 0).findViewById(R.id.iv_attention);
        // The viewer does not follow the author at setup, so the icon starts as follow.
        waitUntil(() -> icon(follow) == R.drawable.follow);
        follow.performClick();
        waitUntil(() -> icon(follow) == R.drawable.followed);
        assertTrue(server.store.followings(viewer.getId()).contains(author.getId()));
        follow.performClick();
        waitUntil(() -> icon(follow) == R.drawable.follow);
        assertFalse(server.store.followings(viewer.getId()).contains(author.getId()));

        row(detail, 0).findViewById(R.id.imageAvatar).performClick();
        Intent profile = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar opens the author's profile, passing the author as a serialized User.
        assertEquals(author.getId(), ((User) profile.getSerializableExtra("user")).getId());
    }

    @Test
    public void theFollowIconIsHiddenOnYourOwnTrend() {
        // The author likes the trend too, so open's wait for a selected like icon can end with the
        // author signed in.
        call("POST", "/v1/trends/" + trendId + "/likes", JSON.parseObject("{\"token\":\"" + author.getToken() + "\"}"));
        signIn(author, phoneOf(author), "secret1");
        TrendDetailActivity detail = open();
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.iv_attention).getVisibility());
    }

    @Test
    public void aVoiceTagPlaysItsAudioAndStopsOnASecondTap() {
        TrendDetailActivity detail = open();
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Gives the tag's audio a duration of 5000 ms for the shadow media player and collects the
        // shadow of each player created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Button voice = (Button) ((ViewGroup) row(detail, 0).findViewById(R.id.lineartags)).getChildAt(0);
        assertEquals("5''", voice.getText().toString());

        voice.performClick();
        assertTrue(voice.getBackground() instanceof AnimationDrawable);
        assertEquals(DataSource.toDataSource(audio), players.get(0).getDataSource());
        // the tap does not wait for the audio to load
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        // Playback starts only once preparation finishes; the second tap stops the animation and
        // releases the player, leaving it in END.
        waitUntil(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        voice.performClick();
        assertFalse(voice.getBackground() instanceof AnimationDrawable);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aVoiceTagWhoseAudioFailsToLoadStopsItsAnimationAndSaysSo() {
        TrendDetailActivity detail = open();
        // Any player given this data source fails with an IOException, the case the failure toast
        // covers.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("no such file"));
        Button voice = (Button) ((ViewGroup) row(detail, 0).findViewById(R.id.lineartags)).getChildAt(0);
        voice.performClick();
        assertFalse(voice.getBackground() instanceof AnimationDrawable);
        assertEquals("语音播放失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyTextSplitsIntoOneEmptyLine() {
        // An empty text yields one empty line rather than an empty array.
        assertArrayEquals(new String[] {""}, TrendDetailAdapter.getLineStrs("", new Paint(), 100, 12));
    }

    @Test
    public void sharingSendsTheTrendsLinkAndTextToWeChat() {
        TrendDetailActivity detail = open();
        assertEquals("分享到朋友圈", Shadows.shadowOf(detail).getOptionsMenu().findItem(R.id.action_share_circle).getTitle());
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_share_circle);
        // lastRequest holds the request the timeline share item sent.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The shared link is the trend's image URL on the server, with the author's name as title
        // and the trend text as description.
        assertEquals(server.url() + "/trend/none.png", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("小明", req.message.title);
        assertEquals("今天的晚霞", req.message.description);
        assertTrue(req.message.thumbData.length > 0);

        // The other menu item sends the same kind of request to the session scene instead of the
        // timeline.
        Shadows.shadowOf(detail).clickMenuItem(R.id.action_share_friends);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
    }

    @Test
    public void aLikeInTheListKeepsItsNewCountWhenTheRowIsDrawnAgain() {
        ListView list = schoolList();
        // Row 1 is the trend, and its count of 1 is the viewer's like from setup; clicks go to the
        // count's parent view.
        TextView count = list.getAdapter().getView(1, null, list).findViewById(R.id.zan_number);
        View zan = (View) count.getParent();
        assertEquals("1", count.getText().toString());
        zan.performClick();
        // With no likes left, the count shows the like label instead of 0.
        waitUntil(() -> count.getText().toString().equals("赞"));
        // A freshly built row shows the same text, so the adapter's data changed and not just the
        // drawn view.
        assertEquals("赞", text(list.getAdapter().getView(1, null, list), R.id.zan_number));
        zan.performClick();
        waitUntil(() -> count.getText().toString().equals("1"));
        assertEquals("1", text(list.getAdapter().getView(1, null, list), R.id.zan_number));
        // After the second click the store again holds the viewer's like.
        assertTrue(server.store.likers(trendId).contains(viewer.getId()));
    }
}
