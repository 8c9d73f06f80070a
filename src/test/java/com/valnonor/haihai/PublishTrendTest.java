/*
 * Robolectric tests of posting a trend, a photo with voice tags placed on it. Each test starts
 * with a new account and mounted external storage. The main path goes from the feed's publish
 * menu, through the gallery or camera chooser, to CreateTrendActivity. There, touches on the
 * picture place markers, and holding the speak button records a voice. Next comes
 * PublishTrendActivity, which uploads and posts, and the test then reads the feed rows and the
 * server's stored trend. Recording is simulated by writing bytes into the recorder's file while
 * the main looper's clock advances. Private screen fields are read by reflection through field.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.VoiceRecorder;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.trend.CreateTrendActivity;
import com.valnonor.haihai.activity.trend.PublishTrendActivity;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.util.media.ImageDialogUtils;
import com.valnonor.haihai.widget.xListview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PublishTrendTest extends AppTestBase {

    /**
     * Account made before each test. Some tests also sign in with it.
     */
    private User user;

    @Before
    public void signedInWithAMountedCard() {
        user = newAccount("小明", "M", "secret1");
        // Recording needs mounted storage. recordingsThatCannotBeKeptMakeNoTag switches it to
        // removed to check the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    /**
     * Holds the view for the given seconds while the microphone hears the bytes (the test writes
     * them into the recorder's file), then lets go at the height y.
     */
    static void speak(View button, Class<?> owner, byte[] voice, int seconds, float y) throws Exception {
        // Touch-down on the speak button starts recording. The recorder is then read from the
        // owner class's static voiceRecorder field, which gives the file path to fill.
        FeedTest.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        VoiceRecorder recorder = field(owner, "voiceRecorder");
        // These bytes are what the recording file holds when the recording is kept and uploaded.
        Files.write(new File(recorder.getVoiceFilePath()).toPath(), voice);
        // Advancing the looper clock by the given seconds sets the recording's length. With 0
        // seconds the recording is too short, as recordingsThatCannotBeKeptMakeNoTag shows.
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Letting go at y = 10 stays on the button and keeps the recording. At y = -50, above the
        // button, the tests see no tag made.
        FeedTest.touch(button, MotionEvent.ACTION_UP, 10, y);
    }

    /**
     * Taps the picture at (x, y) and records a voice tag there.
     */
    static void tag(CreateTrendActivity activity, int x, int y, byte[] voice, int seconds) throws Exception {
        // Touching the tag layer at (x, y) places a marker there. Release at y = 10 then keeps the
        // voice as a tag.
        FeedTest.touch(activity.findViewById(R.id.lineartags), MotionEvent.ACTION_DOWN, x, y);
        speak(activity.findViewById(R.id.iv_speak), CreateTrendActivity.class, voice, seconds, 10);
    }

    /**
     * Counts only the Button children of a layer, which the tests treat as finished voice tags.
     * Other children are skipped.
     */
    private static List<Button> voiceButtons(ViewGroup layer) {
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof Button) {
                buttons.add((Button) layer.getChildAt(i));
            }
        }
        return buttons;
    }

    /**
     * Opens the tagging screen directly on a file path, without going through the chooser.
     */
    private CreateTrendActivity create(String path) {
        return Robolectric.buildActivity(CreateTrendActivity.class,
                new Intent().putExtra("imagepath", path)).setup().get();
    }

    @Test
    public void aPickedPhotoWithTwoVoiceTagsIsPublishedToTheFeedWhereEachTagPlaysItsRecording() throws Exception {
        MainActivity main = FeedTest.openFeed(user);
        Shadows.shadowOf(main).clickMenuItem(R.id.trendpublish);
        // The chooser dialog's gallery entry starts an ACTION_PICK on external images.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File photo = ProfileTest.photo(60, 60);
        Shadows.shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A picked photo goes straight to CreateTrendActivity, with its path as the "imagepath"
        // extra and no crop in between.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CreateTrendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra("imagepath"));

        CreateTrendActivity creating = Robolectric.buildActivity(CreateTrendActivity.class, next).setup().get();
        byte[] first = "first voice".getBytes(), second = "second voice".getBytes();
        tag(creating, 100, 200, first, 2);
        tag(creating, 250, 150, second, 3);
        tag(creating, 50, 100, "third".getBytes(), 2);
        // Cancel removes the most recent tag, here the third, so two voice buttons remain.
        creating.findViewById(R.id.tv_cancel).performClick();
        assertEquals(2, voiceButtons((ViewGroup) creating.findViewById(R.id.lineartags)).size());
        // The create menu item starts PublishTrendActivity, which the test builds from that
        // intent.
        Shadows.shadowOf(creating).clickMenuItem(R.id.trend_create);

        PublishTrendActivity publishing = Robolectric.buildActivity(PublishTrendActivity.class,
                Shadows.shadowOf(creating).getNextStartedActivity()).setup().get();
        // listTag is read before publishing. Its TrendTag objects are later asked for their audio
        // URLs, which the feed buttons must play.
        List<TrendTag> tags = field(publishing, "listTag");
        // published at once: the request waits for the voice tags' uploads
        ((EditText) publishing.findViewById(R.id.editText1)).setText("操场上的晚霞");
        Shadows.shadowOf(publishing).clickMenuItem(R.id.trend_publish);
        // Both screens finish as soon as publish is tapped, while the uploads and the post go on
        // afterwards.
        assertTrue(creating.isFinishing() && publishing.isFinishing());

        XListView feed = FeedTest.feed(main);
        // The feed fills asynchronously, so the test waits until the new caption shows.
        waitUntil(() -> FeedTest.captions(feed).contains("操场上的晚霞"));
        assertTrue(ShadowToast.showedToast("动态发布成功"));
        View row = FeedTest.rows(feed).get(0);
        assertEquals("操场上的晚霞", ((TextView) row.findViewById(R.id.content)).getText().toString());
        List<Button> buttons = voiceButtons((ViewGroup) row.findViewById(R.id.lineartags));
        assertEquals(2, buttons.size());
        int[][] placed = {{100, 200}, {250, 150}};
        byte[][] voices = {first, second};
        List<DataSource> played = new ArrayList<DataSource>();
        // The provider is asked for each source a player is given, so played records in order what
        // each click plays. MediaInfo(1000, 0) gives a one-second duration with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        for (int i = 0; i < 2; i++) {
            // the feed draws each tag 10dp left of and 65dp above where it was placed
            RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) buttons.get(i).getLayoutParams();
            // A tolerance of 1 absorbs rounding in the dp to pixel conversion. A tag placed at
            // (100, 200) gives margins near (90, 135).
            assertEquals(placed[i][0], at.leftMargin + 10, 1);
            assertEquals(placed[i][1], at.topMargin + 65, 1);
            buttons.get(i).performClick();
            String audio = tags.get(i).getAudio();
            // The i-th button plays the i-th tag's URL, and that URL serves exactly the bytes
            // recorded for it.
            assertEquals(DataSource.toDataSource(audio), played.get(i));
            assertArrayEquals(voices[i], readAll(new URL(audio).openStream()));
        }
        // Different URLs show each voice was uploaded on its own.
        assertNotEquals(tags.get(0).getAudio(), tags.get(1).getAudio());
        // The trend is found by its caption, and its image URL must serve the picked photo
        // unchanged.
        String image = server.store.trends.values().stream().filter(t -> t.content.equals("操场上的晚霞"))
                .findFirst().get().image;
        assertArrayEquals(Files.readAllBytes(photo.toPath()), readAll(new URL(image).openStream()));
    }

    @Test
    public void publishingWithoutGpsLeavesNoLocationListenerBehind() throws Exception {
        signIn(user, phoneOf(user), "secret1");
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the publish screen's location lookup takes its no-GPS path.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<PublishTrendActivity> publishing = Robolectric.buildActivity(PublishTrendActivity.class,
                new Intent().putExtra("imagePath", ProfileTest.photo(30, 30).getPath())
                        .putExtra("listTag", new ArrayList<TrendTag>())).setup();
        Shadows.shadowOf(publishing.get()).clickMenuItem(R.id.trend_publish);
        // Destroying the screen right after publish must leave no location update listener
        // registered.
        publishing.destroy();
        assertTrue(Shadows.shadowOf(location).getLocationUpdateListeners().isEmpty());
        // The post still succeeds after the screen is gone.
        waitUntil(() -> ShadowToast.showedToast("动态发布成功"));
    }

    @Test
    public void aPhotoFromTheCameraGoesOnToTagging() throws Exception {
        MainActivity main = FeedTest.openFeed(user);
        // for apps below 30 the platform has the media store scan a file:// camera output, which
        // Robolectric's media store cannot do
        app().getApplicationInfo().targetSdkVersion = 30;
        Shadows.shadowOf(main).clickMenuItem(R.id.trendpublish);
        ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera intent says where to write the shot. The test copies a 30x30 photo there,
        // then returns RESULT_OK with an empty intent.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(ProfileTest.photo(30, 30).toPath(), new File(output.getPath()).toPath());
        Shadows.shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CreateTrendActivity.class.getName(), next.getComponent().getClassName());
        // The path passed on is the one held in ImageDialogUtils.pictureUrl.
        assertEquals(ImageDialogUtils.pictureUrl.getPath(), next.getStringExtra("imagepath"));
    }

    @Test
    public void recordingsThatCannotBeKeptMakeNoTag() throws Exception {
        CreateTrendActivity activity = create(ProfileTest.photo(30, 30).getPath());
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.lineartags);
        View speak = activity.findViewById(R.id.iv_speak);
        FeedTest.touch(layer, MotionEvent.ACTION_DOWN, 100, 200);
        // Touching the layer shows the press-to-speak panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_press_to_speak).getVisibility());

        // A 0-second hold is refused as too short.
        speak(speak, CreateTrendActivity.class, "voice".getBytes(), 0, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // An empty recording file is reported as missing recording permission.
        speak(speak, CreateTrendActivity.class, new byte[0], 2, 10);
        assertEquals("没有录音权限", ShadowToast.getTextOfLatestToast());
        // Letting go above the button at -50 keeps nothing, so after all three attempts the layer
        // has no voice button.
        speak(speak, CreateTrendActivity.class, "voice".getBytes(), 2, -50);
        assertTrue(voiceButtons(layer).isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the refusal comes at touch-down, before any recording.
        FeedTest.touch(speak, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals("发送语音需要SD卡支持", ShadowToast.getTextOfLatestToast());
        assertTrue(voiceButtons(layer).isEmpty());
    }

    @Test
    public void cancelAfterAnUnfinishedMarkerRemovesItAndTheLastTag() throws Exception {
        CreateTrendActivity activity = create(ProfileTest.photo(30, 30).getPath());
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.lineartags);
        tag(activity, 100, 200, "one".getBytes(), 2);
        // A touch after one finished tag adds an unfinished marker, and the layer then has three
        // children.
        FeedTest.touch(layer, MotionEvent.ACTION_DOWN, 200, 200);
        assertEquals(3, layer.getChildCount());
        // Cancel removes both the unfinished marker and the tag before it, emptying the layer and
        // hiding cancel.
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(0, layer.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cancel).getVisibility());
        tag(activity, 150, 150, "two".getBytes(), 2);
        // After a finished tag, cancel removes that tag, leaving the layer empty again.
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(0, layer.getChildCount());
    }
}
