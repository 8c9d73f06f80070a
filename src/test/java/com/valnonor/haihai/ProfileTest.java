/*
 * Robolectric tests of the profile step that follows registration. Before each test an account is
 * registered on the test server without a profile. Each test then drives ExtraInfoActivity or
 * UniversityQAActivity through real clicks and dialogs. Setting an avatar is shared with other
 * tests through photo and pickAvatar, which walk through the gallery pick, the CropImage activity
 * and the returned save path. Assertions check the screen that opens next and what the server's
 * store holds afterwards.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.register.ExtraInfoActivity;
import com.valnonor.haihai.activity.register.InitActivity;
import com.valnonor.haihai.activity.register.UniversityQAActivity;
import com.valnonor.haihai.data.UniversityQAndA;
import com.valnonor.haihai.data.database.UniversitySqlHelper;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.widget.cropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestBase {

    /**
     * Phone of the account registered before each test. It is passed to the profile screen as its
     * "phone" extra and used as the key when the assertions read the server's store.
     */
    private String phone;

    /**
     * Runs before each test. It first asks the server for a verification code, then registers with
     * the code the server kept in smsCodes for this phone. The order matters, because that code
     * only exists after verifyPhone. The result is a user whose hasProfile is false, which
     * anEmptyNameIsRefused relies on.
     */
    @Before
    public void registerWithoutProfile() {
        phone = newPhone();
        call("GET", "/v1/message/verifyPhone?phoneNumber=" + phone, null);
        call("POST", "/v1/registerUser", JSON.parseObject("{\"phoneNumber\":\"" + phone
                + "\",\"password\":\"secret1\",\"verifyCode\":\"" + server.store.smsCodes.get(phone) + "\"}"));
    }

    /**
     * A photo of the given size in the app's files, as the gallery would hand it over.
     */
    protected static File photo(int width, int height) throws Exception {
        // The nanoTime suffix gives each call its own file name, so several photos made in one
        // test do not overwrite each other.
        File file = new File(app().getFilesDir(), "photo" + System.nanoTime() + ".png");
        // A new BufferedImage starts zero-filled, so the PNG written here is a plain black picture
        // of the requested size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Picks a 40x20 photo from the gallery and saves the square that CropImage cuts from it;
     * returns the bytes of the cropped picture.
     */
    static byte[] pickAvatar(Activity activity, int avatarView) throws Exception {
        // Clicking the avatar view opens a chooser dialog. Item 1 is the entry that starts the
        // gallery pick, as the ACTION_PICK check confirms.
        activity.findViewById(avatarView).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered as if the gallery returned a 40x20 photo. The activity reacts by
        // starting CropImage, whose intent is taken next.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(40, 20))));
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // CropImage is built from the exact intent the activity sent, so it sees the extras the
        // activity chose. Pressing save finishes it with RESULT_OK and a result intent.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.save).performClick();
        ShadowActivity cropped = Shadows.shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        // Delivering the crop result hands the cropped file back to the screen, as a real return
        // from CropImage would.
        Shadows.shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped.getResultIntent());
        // The cropped file's path arrives in the "image-save-path" extra. The ".save.png" ending
        // marks it as the crop output rather than the picked photo.
        File saved = new File(cropped.getResultIntent().getStringExtra("image-save-path"));
        assertTrue(saved.getName().endsWith(".save.png"));
        // Clears the queue of started activities, so a caller's later getNextStartedActivity only
        // sees what happens after the avatar is set.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        return Files.readAllBytes(saved.toPath());
    }

    /**
     * Opens the profile screen the way registration does, with the phone as its only extra.
     */
    private ExtraInfoActivity openProfile() {
        return Robolectric.buildActivity(ExtraInfoActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
    }

    @Test
    public void theProfileIsSentWithTheCroppedAvatarAndTheChosenUniversity() throws Exception {
        // the launcher fills the universities from the bundled list on the first start
        Robolectric.buildActivity(InitActivity.class).setup();
        // The universities are filled in the background, so the test polls until the helper
        // reports some. Only then can the picker dialog list them.
        waitUntil(() -> new UniversitySqlHelper(app()).universityExist());

        ExtraInfoActivity activity = openProfile();
        byte[] avatar = pickAvatar(activity, R.id.imageView_avatar);
        ((EditText) activity.findViewById(R.id.editText_name)).setText("小芳");
        activity.findViewById(R.id.imageButton_girl).performClick();
        activity.findViewById(R.id.editText_university).performClick();
        // The university picker has two levels. Item 0 chooses an entry in the first list, and
        // item 1 chooses a university in the list that follows. The field then reads 清华大学, which
        // reaches the server as id 9002.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("清华大学", ((EditText) activity.findViewById(R.id.editText_university)).getText().toString());
        activity.findViewById(R.id.editText_enroll_year).performClick();
        // Item 2 of the enrolment-year dialog is the year the server stores as 2014.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.findViewById(R.id.btn_signup).performClick();

        // Sign-up waits for the server's answer, so the next activity starts later and the test
        // polls for it.
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(activity));
        Store.User held = server.store.usersByPhone.get(phone);
        assertTrue(held.hasProfile);
        assertEquals("小芳", held.username);
        // Tapping imageButton_girl sends gender "F".
        assertEquals("F", held.gender);
        assertEquals(9002, held.universityId);
        assertEquals(2014, held.enrollYear);
        // The avatar value is the server URL, a slash, then a file key. Cutting that prefix gives
        // the key of the uploaded bytes, which must match the cropped file byte for byte.
        assertArrayEquals(avatar, server.store.files.get(held.avatar.substring(server.url().length() + 1)));
        // On success the user and its token are also kept locally through UserModule.
        assertEquals("小芳", UserModule.getInstance().getUser(app()).getUsername());
        assertEquals(held.token, UserModule.getInstance().getSharedUserToken(app()));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        ExtraInfoActivity activity = openProfile();
        pickAvatar(activity, R.id.imageView_avatar);
        // An avatar is set but the name is left empty, so the name is the only missing input.
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // No next screen opens, and the server's account still has no profile.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(server.store.usersByPhone.get(phone).hasProfile);
    }

    @Test
    public void theGalleryOffersThePhotosInExternalStorage() {
        ExtraInfoActivity activity = openProfile();
        activity.findViewById(R.id.imageView_avatar).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The pick intent carries the external images content URI as its data.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void theUniversityQuestionsLetOnlyRightAnswersThrough() {
        // The questions for university 9002 come straight from the server and are passed in as the
        // "qAndAs" extra, so the test knows the right answers.
        ArrayList<UniversityQAndA> questions = new ArrayList<UniversityQAndA>(JSON.parseArray(
                call("GET", "/v1/qAndAs?universityId=9002", null).getString("data"), UniversityQAndA.class));
        UniversityQAActivity activity = Robolectric.buildActivity(UniversityQAActivity.class, new Intent()
                .putExtra("university", 9002).putExtra("year", 2014).putExtra("phone", phone)
                .putExtra("qAndAs", questions)).setup().get();
        // Row i holds the three radio buttons of question i+1.
        int[][] options = {{R.id.radioButton11, R.id.radioButton12, R.id.radioButton13},
                {R.id.radioButton21, R.id.radioButton22, R.id.radioButton23}};
        // Answers from the server are 1-based, so answer 2 becomes index 1, the middle button.
        // Below, (right2 + 1) % 3 takes the next button round, which is always wrong: answer 3 is
        // index 2 and becomes index 0.
        int right1 = questions.get(0).getAnswer() - 1, right2 = questions.get(1).getAnswer() - 1;
        assertTrue(screen(activity).contains(questions.get(0).getQuestion()));

        ((RadioButton) activity.findViewById(options[0][right1])).performClick();
        ((RadioButton) activity.findViewById(options[1][(right2 + 1) % 3])).performClick();
        // With the second answer wrong, next opens no screen.
        activity.findViewById(R.id.imageView_next).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        ((RadioButton) activity.findViewById(options[1][right2])).performClick();
        // Once the second answer is corrected, next opens the profile screen and carries the phone
        // along.
        activity.findViewById(R.id.imageView_next).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtraInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
    }
}
