/*
 * Robolectric tests of publishing an event. Each test signs in a new account, opens the events tab
 * through DiscoverTest and taps the publish menu item. It then builds EventPublishActivity from
 * the intent main started for a result. Helpers fill the form as a user would: they touch the time
 * field to open its date and time dialog, and add pictures through the gallery and CropImage.
 * Tests then check either the refusal toast or, on success, the stored event, its uploaded
 * pictures and the events list after the result is handed back to main.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.EventPublishActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.widget.cropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PublishEventTest extends AppTestBase {

    /**
     * The events tab. It receives the publish screen's result, which makes its list load again.
     */
    private MainActivity main;
    /**
     * The intent main started for a result. It is kept so the publish result can be delivered back
     * against it.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * The publish screen under test, built from the intent in opened.
     */
    private EventPublishActivity screen;

    @Before
    public void openThePublishScreenFromTheEventsTab() {
        // Events left by earlier tests are removed. Later checks take the first stored event and
        // expect it to be the one just published.
        server.store.events.clear();
        User user = newAccount("小明", "M", "secret1");
        signIn(user, phoneOf(user), "secret1");
        main = DiscoverTest.openDiscover();
        // The tab must show its publish button before the menu item is clicked.
        assertTrue(screen(main).contains("[button] 发布"));
        Shadows.shadowOf(main).clickMenuItem(R.id.publish);
        opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventPublishActivity.class.getName(), opened.intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(EventPublishActivity.class, opened.intent).setup().get();
    }

    /**
     * In the picture chooser just opened, picks a 40x20 photo from the gallery and saves the
     * square CropImage cuts; returns the cropped picture's bytes.
     */
    static byte[] pickFromGallery(Activity activity) throws Exception {
        // Expects the picture chooser to be open already. Item 1 is its gallery entry.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData()); // the user's photos
        // A 40x20 photo is returned as the pick, and the activity then starts CropImage with it.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ProfileTest.photo(40, 20))));
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.save).performClick();
        Intent cropped = Shadows.shadowOf(cropper).getResultIntent();
        // Here the crop's result code is not checked. The result is delivered to the screen as
        // RESULT_OK.
        Shadows.shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // Returns the cropped file's content, not the photo, so callers can compare it with what
        // was uploaded.
        return Files.readAllBytes(new File(cropped.getStringExtra("image-save-path")).toPath());
    }

    private byte[] addPicture() throws Exception {
        // The add cell is the adapter's last item. Its position therefore grows with each picture
        // added. With no pictures it is position 0, as aPhotoFromTheCameraGoesToCropping uses.
        AdapterView<?> pictures = (AdapterView<?>) screen.findViewById(R.id.hlistview);
        pictures.performItemClick(null, pictures.getAdapter().getCount() - 1, 0); // the add-picture cell
        return pickFromGallery(screen);
    }

    /** Touches the time field and sets the date and time in the dialog it opens. */
    private void pickTime(Calendar at) {
        // The time field opens its dialog on a touch. A single ACTION_DOWN at (5, 5), with the
        // down time equal to the event time, is enough.
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.editText_time).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The latest dialog is the date and time picker the touch just showed. Calendar.MONTH is
        // zero-based, like the month of DatePicker.updateDate, so the values pass through
        // unchanged.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker1)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timePicker1)).setMinute(at.get(Calendar.MINUTE));
        // setBtn confirms the picker and writes the chosen time into the field, or refuses a past
        // time.
        dialog.findViewById(R.id.setBtn).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void anEventWithTwoPicturesShowsAtTheTopOfTheList() throws Exception {
        // Tapping imageView_yundong selects the type the server later stores as 3.
        screen.findViewById(R.id.imageView_yundong).performClick();
        type(R.id.editText_title, "周末篮球赛");
        Calendar at = Calendar.getInstance();
        // Two days ahead at 15:30 is always in the future, which the form requires.
        at.add(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 30);
        pickTime(at);
        // %<t reuses the same Calendar, giving year-month-day with two-digit month and day, the
        // form the field shows.
        String day = String.format("%tY-%<tm-%<td", at);
        assertEquals(day + " 15:30", ((EditText) screen.findViewById(R.id.editText_time)).getText().toString());
        type(R.id.editText_address, "东区体育馆");
        type(R.id.editText_message, "三对三，自带球衣");
        byte[] first = addPicture();
        byte[] second = addPicture();
        Shadows.shadowOf(screen).clickMenuItem(R.id.event_publish);
        // Pictures are uploaded and then the event is sent, all off the test's thread, so the test
        // waits until the screen finishes.
        waitUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // After the clear in setup, the only stored event is the new one.
        Store.Event held = server.store.events.values().iterator().next();
        assertEquals("周末篮球赛", held.title);
        assertEquals(3, held.type);
        assertEquals("东区体育馆", held.address);
        assertEquals("三对三，自带球衣", held.message);
        assertEquals(2, held.images.size());
        // Each image URL is the server URL, a slash and a file key. The keys are what index the
        // uploaded bytes.
        String[] keys = {held.images.get(0).substring(server.url().length() + 1), held.images.get(1).substring(server.url().length() + 1)};
        assertTrue("uploaded before the event was sent", server.store.files.containsKey(keys[0]) && server.store.files.containsKey(keys[1]));
        // The stored order is the reverse of the order added: images[0] holds the second picture
        // and images[1] the first.
        assertArrayEquals(second, server.store.files.get(keys[0]));
        assertArrayEquals(first, server.store.files.get(keys[1]));

        // back on the events tab, the list is loaded again with the new event first
        Shadows.shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        AdapterView<android.widget.ListAdapter> list = DiscoverTest.view(main, R.id.activity_listview);
        // The list loads again asynchronously, and the test waits for exactly one row.
        waitUntil(() -> DiscoverTest.rows(list) == 1);
        // The list writes the time as year年month月day日 15:30, unlike the field's dashed form.
        String time = String.format("%tY年%<tm月%<td日 15:30", at);
        assertEquals("周末篮球赛 " + time + " 东区体育馆 参与", DiscoverTest.row(list, 0));
    }

    @Test
    public void anEventWithoutPicturesIsPublishedAtOnce() {
        // Without pictures there is nothing to upload, and the stored event's image list is empty.
        screen.findViewById(R.id.imageView_zixi).performClick();
        type(R.id.editText_title, "自习");
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow at the current time of day is in the future, so the time check passes.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(tomorrow);
        type(R.id.editText_address, "图书馆");
        type(R.id.editText_message, "一起自习");
        Shadows.shadowOf(screen).clickMenuItem(R.id.event_publish);
        waitUntil(() -> screen.isFinishing());
        assertTrue(server.store.events.values().iterator().next().images.isEmpty());
    }

    @Test
    public void aPhotoFromTheCameraGoesToCropping() throws Exception {
        AdapterView<?> pictures = (AdapterView<?>) screen.findViewById(R.id.hlistview);
        pictures.performItemClick(null, 0, 0); // the add-picture cell
        // The path CreateCircleTest.takePhoto returns must name an existing file after the camera
        // step.
        assertTrue(new File(CreateCircleTest.takePhoto(screen)).isFile());
    }

    @Test
    public void aMissingTypeOrAddressOrAPastTimeIsRefused() throws Exception {
        type(R.id.editText_title, "自习");
        // With only a title filled, the first check to fail is the missing type.
        Shadows.shadowOf(screen).clickMenuItem(R.id.event_publish);
        assertEquals("请至少选择一种类型!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.imageView_zixi).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A past time is refused inside the dialog: a toast shows and the dialog stays open.
        pickTime(yesterday);
        assertEquals("请选择有效活动时间", ShadowToast.getTextOfLatestToast());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // Back closes the dialog. Idling the main looper runs the pending dismissal before the
        // field is touched again.
        refused.onBackPressed();
        Shadows.shadowOf(getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(tomorrow); // the field opens the dialog again after back
        // A different dialog instance shows the field opened the picker again rather than reusing
        // the refused one.
        assertTrue(ShadowDialog.getLatestDialog() != refused);
        assertTrue(((EditText) screen.findViewById(R.id.editText_time)).getText().length() > 0);
        type(R.id.editText_message, "一起自习");
        // The address is still empty, so publishing gives the incomplete-information toast.
        Shadows.shadowOf(screen).clickMenuItem(R.id.event_publish);
        assertEquals("请输入完整信息!", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> true);
        // Nothing reached the server's store, and the screen stays open for correction.
        assertTrue(server.store.events.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
