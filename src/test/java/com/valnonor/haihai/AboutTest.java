/*
 * Robolectric tests for the about screen, run against the replacement server as a newly
 * registered, signed-in user. The before-method creates the account and opens the screen; each
 * test then clicks a row and checks the toast, the started intent or the server's store. Version
 * checking is tested by lowering the package's versionName between two clicks so that the toast
 * changes to name a newer version. Feedback is sent through the feedback screen's publish menu
 * item and then read back from the store.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.widget.EditText;

import com.valnonor.haihai.activity.my.AboutActivity;
import com.valnonor.haihai.activity.my.FeedbackActivity;
import com.valnonor.haihai.activity.my.WebViewActivity;
import com.valnonor.haihai.data.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AboutTest extends AppTestBase {

    private User me;
    private AboutActivity about;

    @Before
    public void openAbout() {
        me = newAccount("小明", "M", "secret1");
        signIn(me, phoneOf(me), "secret1");
        // setup() drives the activity through create, start and resume, so its rows are ready to
        // click.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void theVersionRowShowsTheServersAnswer() {
        about.findViewById(R.id.rl_check_version).performClick();
        // The server's answer arrives on another thread, so the toast is polled rather than read
        // at once.
        waitUntil(() -> "你当前的版本已为最新".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date check starts no other screen.
        assertNull(Shadows.shadowOf(about).getNextStartedActivity());

        // Edits the shadow package manager's record for this app, so the second click reports a
        // lower version than the first.
        Shadows.shadowOf(about.getPackageManager())
                .getInternalMutablePackageInfo(about.getPackageName()).versionName = "0.9";
        about.findViewById(R.id.rl_check_version).performClick();
        waitUntil(() -> "有新版本1.0".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachWebRowOpensItsPage() {
        int[] rows = {R.id.rl_function_introduct, R.id.rl_agreement, R.id.rl_QA};
        String[] titles = {"功能介绍", "用户使用协议", "常见问题"};
        String[] urls = {AboutActivity.UrlFunctionIntroduct, AboutActivity.UrlAgreement, AboutActivity.UrlQA};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the intent
            // started by its own row.
            Intent page = Shadows.shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("WebTitle"));
            assertEquals(urls[i], page.getStringExtra("WebUrl"));
        }
    }

    private FeedbackActivity openFeedback(String text, String contact) {
        about.findViewById(R.id.rl_feedback).performClick();
        // Built from the intent the about screen started, so the feedback screen receives the same
        // extras.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                Shadows.shadowOf(about).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.text_feedback)).setText(text);
        ((EditText) feedback.findViewById(R.id.text_feedback_contact)).setText(contact);
        Shadows.shadowOf(feedback).clickMenuItem(R.id.publish);
        return feedback;
    }

    @Test
    public void feedbackReachesTheServer() {
        FeedbackActivity feedback = openFeedback("希望能发视频", "xiaoming@example.com");
        // The feedback screen finishing marks a successful send.
        waitUntil(feedback::isFinishing);
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
        // The server and its store are shared by every test in the run, so the newest feedback
        // sits at the end of the list.
        Store.Feedback held = server.store.feedbacks.get(server.store.feedbacks.size() - 1);
        assertEquals(me.getId(), held.userId);
        assertEquals("希望能发视频", held.text);
        assertEquals("xiaoming@example.com", held.contact);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // Counted first because other tests add feedback to the same shared store.
        int before = server.store.feedbacks.size();
        FeedbackActivity feedback = openFeedback("", "xiaoming@example.com");
        waitUntil(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the screen open so the user can fix the text.
        assertFalse(feedback.isFinishing());
        assertEquals(before, server.store.feedbacks.size());
    }
}
