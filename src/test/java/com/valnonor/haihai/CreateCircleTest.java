/*
 * Drives circle creation end to end. Before each test a fresh account signs in, the main screen
 * opens on its circles tab, the publish menu item is tapped and GroupCreateActivity is built from
 * the captured start intent. One test fills in category, name and picture, checks that the server
 * store holds the circle and its uploaded picture, then hands the result back to the main screen
 * and reads the grid. Another checks the picture chooser's album and camera items, and a third
 * checks the toast each missing field gives.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.event.GroupCreateActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateCircleTest extends AppTestBase {

    private MainActivity main;
    /**
     * Its intent is reused both to build the create screen and, in the first test, to return the
     * screen's result to main as the answer to this same request.
     */
    private ShadowActivity.IntentForResult opened;
    private GroupCreateActivity screen;

    @Before
    public void openTheCreateScreenFromTheCirclesTab() {
        // With no circles left, the store's first circle is the one the test creates, which the
        // first test reads with iterator().next().
        server.store.circles.clear();
        User user = newAccount("小明", "M", "secret1");
        signIn(user, phoneOf(user), "secret1");
        main = DiscoverTest.openDiscover();
        DiscoverTest.showTab(main, 1);
        Shadows.shadowOf(main).clickMenuItem(R.id.publish);
        opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GroupCreateActivity.class.getName(), opened.intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(GroupCreateActivity.class, opened.intent).setup().get();
    }

    /** Opens the category list and picks the row of the category (1 to 12). */
    private void pickCategory(int category) {
        screen.findViewById(R.id.ll_group_list).performClick();
        View items = screen.findViewById(R.id.ll_group_item);
        assertTrue(items.isShown());
        ((ViewGroup) items).getChildAt((category - 1) * 2).performClick();
        assertFalse(items.isShown());
    }

    @Test
    public void aNewCircleShowsInTheGridWithItsNameCategoryAndPicture() throws Exception {
        pickCategory(7);
        assertEquals("运动广场", ((TextView) screen.findViewById(R.id.tv_group_list)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_group_name)).setText("篮球圈");
        byte[] picture = ProfileTest.pickAvatar(screen, R.id.iv_avatar);
        Shadows.shadowOf(screen).clickMenuItem(R.id.create_group);

        waitUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Store.Circle held = server.store.circles.values().iterator().next();
        assertEquals("篮球圈", held.title);
        assertEquals(7, held.type);
        // The image URL is the server URL, a slash, then a file key; cutting url().length() + 1
        // characters leaves the key, which must already be among the store's files.
        assertTrue("uploaded before the circle was sent", server.store.files.containsKey(held.image.substring(server.url().length() + 1)));

        // Returning RESULT_OK with the screen's own result intent, as a real return to main would.
        Shadows.shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        AdapterView<ListAdapter> grid = DiscoverTest.view(main, R.id.gridView);
        waitUntil(() -> DiscoverTest.rows(grid) == 1);
        assertEquals("篮球圈 运动广场", DiscoverTest.row(grid, 0));
        String image = ((Event) grid.getAdapter().getItem(0)).getImage();
        assertEquals(held.image, image);
        // The bytes behind the grid item's URL must be exactly the picture that was picked.
        assertArrayEquals(picture, readAll(new URL(image).openStream()));
    }

    /** In the picture chooser just opened, takes a photo; returns the picture that cropping starts from. */
    static String takePhoto(Activity activity) throws Exception {
        // below 30 the platform has the media store scan a file:// camera output, which Robolectric's cannot
        app().getApplicationInfo().targetSdkVersion = 30;
        // Item 0 of the chooser is the camera; the capture request it starts names the file to
        // write in EXTRA_OUTPUT.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(ProfileTest.photo(30, 30).toPath(), new File(output.getPath()).toPath()); // the camera writes it
        // The result intent is empty, so the screen must take the photo from the output file it
        // named.
        Shadows.shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("image-path");
    }

    @Test
    public void theAlbumShowsTheUsersPhotosAndACameraPhotoGoesToCropping() throws Exception {
        screen.findViewById(R.id.iv_avatar).performClick();
        // Item 1 is the album, which must ask for images from MediaStore's external content URI.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Shadows.shadowOf(screen).getNextStartedActivityForResult().intent.getData());
        // The chooser is opened again because the album choice used up the first dialog.
        screen.findViewById(R.id.iv_avatar).performClick();
        assertTrue(new File(takePhoto(screen)).isFile());
    }

    @Test
    public void aMissingCategoryNameOrPictureIsRefused() throws Exception {
        ((EditText) screen.findViewById(R.id.et_group_name)).setText("吉他社");
        Shadows.shadowOf(screen).clickMenuItem(R.id.create_group);
        // With a name but no category, the category toast comes first.
        assertEquals("请至少选择一种类型!", ShadowToast.getTextOfLatestToast());

        pickCategory(8);
        ((EditText) screen.findViewById(R.id.et_group_name)).setText(" ");
        ProfileTest.pickAvatar(screen, R.id.iv_avatar);
        Shadows.shadowOf(screen).clickMenuItem(R.id.create_group);
        assertEquals("请取个名字!", ShadowToast.getTextOfLatestToast());

        // A fresh screen drops the picture picked above, so only the picture is missing now.
        screen = Robolectric.buildActivity(GroupCreateActivity.class, opened.intent).setup().get();
        pickCategory(8);
        ((EditText) screen.findViewById(R.id.et_group_name)).setText("吉他社");
        Shadows.shadowOf(screen).clickMenuItem(R.id.create_group);
        assertEquals("请上传一张图片!", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> true);
        // None of the three refused attempts may have sent a circle, and the screen must still be
        // open.
        assertTrue(server.store.circles.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
