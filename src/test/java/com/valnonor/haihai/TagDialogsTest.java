/*
 * Exercises three static dialog helpers, each opened from a bare Activity: the chooser between a
 * text and a voice tag, the text tag input and the hold-to-record voice dialog. The dialogs and
 * their results live in static fields such as loadingDialog, choseIndex, edittext and voicePath.
 * The tests read these fields directly after each click or touch. The dismiss listeners append to
 * reported, so that list records both how often a dialog closed and what it reported.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.haihai.util.AddTrendDialogUtils;
import com.valnonor.haihai.util.AddTrendTextDialog;
import com.valnonor.haihai.util.AddTrendVoiceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TagDialogsTest extends AppTestBase {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * caller and reported list.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> reported = new ArrayList<Integer>();

    @Test
    public void theChooserReportsTextOrVoice() {
        int[] images = {R.id.wenzi, R.id.yuyin};
        for (int image : images) {
            // The dismiss listener reads choseIndex when the dialog closes, so each round goes
            // click, close, then report.
            AddTrendDialogUtils.showAddTagChooseDialog(caller, dialog -> reported.add(AddTrendDialogUtils.choseIndex));
            AddTrendDialogUtils.loadingDialog.findViewById(image).performClick();
            // Idling the main looper lets the dismiss listener run before the next round replaces
            // loadingDialog.
            Shadows.shadowOf(getMainLooper()).idle();
        }
        AddTrendDialogUtils.showAddTagChooseDialog(caller, dialog -> reported.add(AddTrendDialogUtils.choseIndex));
        // Cancelling without a choice must report 0, even though the round before reported YUYIN.
        AddTrendDialogUtils.loadingDialog.cancel();
        Shadows.shadowOf(getMainLooper()).idle();
        assertEquals(List.of(AddTrendDialogUtils.WEIZI, AddTrendDialogUtils.YUYIN, 0), reported);
    }

    @Test
    public void theTextDialogHandsOverAtMostTwentyCharacters() {
        List<String> typed = new ArrayList<String>();
        // The handler runs for every button of the dialog; only OK copies the text, and every
        // button closes the dialog.
        AddTrendTextDialog.showTrendTextDialog(caller, dialog -> reported.add(0), v -> {
            if (v.getId() == R.id.image_OK) {
                typed.add(AddTrendTextDialog.edittext.getText().toString());
            }
            AddTrendTextDialog.dismiss();
        });
        EditText text = (EditText) AddTrendTextDialog.loadingDialog.findViewById(R.id.editText1);
        TextView count = (TextView) AddTrendTextDialog.loadingDialog.findViewById(R.id.textnumber);
        text.setText("图书馆");
        // The counter shows the current length over the limit of 20.
        assertEquals("3/20", count.getText().toString());
        // Twenty-three characters are set; only the first 20 are kept, and the counter stops at
        // 20/20.
        text.setText("一二三四五六七八九十一二三四五六七八九十多出来");
        assertEquals("20/20", count.getText().toString());
        AddTrendTextDialog.loadingDialog.findViewById(R.id.image_OK).performClick();
        Shadows.shadowOf(getMainLooper()).idle();
        assertEquals(List.of("一二三四五六七八九十一二三四五六七八九十"), typed);
        assertFalse(AddTrendTextDialog.loadingDialog.isShowing());
        assertEquals(List.of(0), reported);
    }

    @Test
    public void theVoiceDialogKeepsARecordingLongEnough() throws Exception {
        // Storage is marked mounted before the dialog opens, and the kept recording is later read
        // back from the file at voicePath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddTrendVoiceDialog.showDialog(caller, "voice", dialog -> reported.add(0));
        View button = AddTrendVoiceDialog.loadingDialog.findViewById(R.id.btn_press_to_speak);
        // A recording that is too short is refused with a toast, the dialog stays open and
        // voicePath stays empty.
        PublishTrendTest.speak(button, AddTrendVoiceDialog.class, "short".getBytes(), 0, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertTrue(AddTrendVoiceDialog.loadingDialog.isShowing());
        assertEquals("", AddTrendVoiceDialog.voicePath);

        PublishTrendTest.speak(button, AddTrendVoiceDialog.class, "hello".getBytes(), 2, 10);
        // Idling the looper lets the dialog close and its dismiss listener report once the longer
        // recording is kept.
        Shadows.shadowOf(getMainLooper()).idle();
        assertFalse(AddTrendVoiceDialog.loadingDialog.isShowing());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(Paths.get(AddTrendVoiceDialog.voicePath)));
        assertEquals(List.of(0), reported);
    }

    @Test
    public void aCancelledPressLetsTheScreenSleepAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AddTrendVoiceDialog.showDialog(caller, "voice", dialog -> reported.add(0));
        View button = AddTrendVoiceDialog.loadingDialog.findViewById(R.id.btn_press_to_speak);
        FeedTest.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Pressing the button holds a wake lock; a cancelled touch must release it, unpress the
        // button and keep the dialog open for another try.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        FeedTest.touch(button, MotionEvent.ACTION_CANCEL, 10, 10);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(button.isPressed());
        assertTrue(AddTrendVoiceDialog.loadingDialog.isShowing());
    }
}
