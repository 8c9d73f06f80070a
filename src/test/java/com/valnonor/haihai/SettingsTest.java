/*
 * Signs a fresh account in, opens the settings screen, and then walks its rows: the password
 * change through SMS and a new password, the notification switches, cache clearing and log out.
 * Each screen reached from a row is built from the intent that row started, so every step checks
 * what the previous screen handed on. Dialog buttons go through press, which also runs the main
 * looper so their handlers finish before the assertions. The log-out test temporarily replaces the
 * JVM's security manager to catch the app's exit call.
 */
package com.valnonor.haihai;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.my.AccountSecureActivity;
import com.valnonor.haihai.activity.my.InfosActivity;
import com.valnonor.haihai.activity.my.MessageNotificationActivity;
import com.valnonor.haihai.activity.my.SettingActivity;
import com.valnonor.haihai.activity.register.InitActivity;
import com.valnonor.haihai.activity.register.MessageActivity;
import com.valnonor.haihai.activity.register.PasswordActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.module.UserModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    private User me;
    private SettingActivity settings;

    @Before
    public void openSettings() {
        // Every test starts signed in as this account with password secret1, which the password
        // test later checks against the server.
        me = newAccount("小明", "M", "secret1");
        signIn(me, phoneOf(me), "secret1");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Presses a button of the last alert dialog; its click arrives through the main looper.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Shadows.shadowOf(getMainLooper()).idle();
    }

    private Intent clickRow(int row) {
        // Returns the intent the row started, or null if it started none; the intent is taken off
        // the queue, so a later call sees only later starts.
        settings.findViewById(row).performClick();
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void accountSecurityChangesThePassword() {
        assertEquals("小明", ((TextView) settings.findViewById(R.id.setting_name)).getText().toString());
        // The basic info row only has to start InfosActivity here; that screen is not opened.
        assertEquals(InfosActivity.class.getName(), clickRow(R.id.setting_basicinfo).getComponent().getClassName());
        AccountSecureActivity secure = Robolectric.buildActivity(AccountSecureActivity.class,
                clickRow(R.id.rl_account_secure)).setup().get();
        assertEquals(phoneOf(me), ((TextView) secure.findViewById(R.id.account_number)).getText().toString());

        secure.findViewById(R.id.rl_modify_pwd).performClick();
        Intent sms = Shadows.shadowOf(secure).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), sms.getComponent().getClassName());
        // Opening MessageActivity by itself sends the code: the test waits for the sent toast
        // without pressing anything.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, sms).setup().get();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) message.findViewById(R.id.editText_message)).setText(server.store.smsCodes.get(phoneOf(me)));
        message.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> Shadows.shadowOf(message).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(message).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        ((EditText) password.findViewById(R.id.editText_password)).setText("secret2");
        ((EditText) password.findViewById(R.id.editText_password_confirm)).setText("secret2");
        password.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> Shadows.shadowOf(password).peekNextStartedActivity() != null);
        // Confirming the matching new password twice ends on MainActivity.
        assertEquals(MainActivity.class.getName(), started(password));

        JSONObject login = new JSONObject();
        login.put("phoneNumber", phoneOf(me));
        login.put("password", "secret1");
        // Logging in through the API afterwards proves the server holds the new password: the old
        // one gets code 401, the new one 200.
        assertEquals("401", call("POST", "/v1/users/login", login).getString("code"));
        login.put("password", "secret2");
        assertEquals("200", call("POST", "/v1/users/login", login).getString("code"));
    }

    @Test
    public void theNotificationSwitchesKeepTheirState() {
        Intent intent = clickRow(R.id.rl_message_notification);
        // The row passes the signed-in phone on to the notification screen.
        assertEquals(phoneOf(me), intent.getStringExtra("phone"));
        MessageNotificationActivity first = Robolectric.buildActivity(MessageNotificationActivity.class, intent).setup().get();
        ((Switch) first.findViewById(R.id.switch2)).performClick();

        // A second activity built from the same intent reads the switches back, so the click on
        // switch2 was stored outside the first activity, while switch1 and switch3 stay on.
        MessageNotificationActivity again = Robolectric.buildActivity(MessageNotificationActivity.class, intent).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch2)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch3)).isChecked());
    }

    @Test
    public void clearCacheEmptiesTheListCaches() {
        // Each seeded cache holds one item under data, so a read after cancelling returns a list
        // of size 1.
        EventApiClient.getInstance().putCache(app(), "{\"data\":[{\"event\":{\"id\":\"1\"}}]}");
        DynamicApiClient.getInstance().putCache(app(), "{\"data\":[{\"trend\":{\"id\":\"1\"}}]}", "DynamicFragmentDataCache");
        settings.findViewById(R.id.rl_clear_cache).performClick();
        // The negative button leaves both caches untouched.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, EventApiClient.getInstance().readFromCache(app()).size());

        settings.findViewById(R.id.rl_clear_cache).performClick();
        // Confirming clears both caches, after which each read gives null rather than an empty
        // list.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertNull(EventApiClient.getInstance().readFromCache(app()));
        assertNull(DynamicApiClient.getInstance().readFromCache(app()));
    }

    @Test
    public void logOutReturnsToTheLauncherWhichNoLongerSignsIn() {
        // The click only opens the confirmation dialog; the exit comes when it is confirmed, so
        // the guard below is installed in between.
        settings.findViewById(R.id.setting_logout).performClick();
        SecurityManager before = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException carrying the status, so the test
        // process keeps running; checkPermission is left empty so installing and later restoring
        // the manager, and every other permission check, go through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            press(DialogInterface.BUTTON_POSITIVE);
            // Reached only if press returns normally, which fails the test; an AssertionError is
            // not caught by the SecurityException handler below.
            throw new AssertionError("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager comes back even when an assertion fails, so later tests run
            // without this guard.
            System.setSecurityManager(before);
        }
        assertEquals(InitActivity.class.getName(), started(settings));
        // Log out leaves the stored password and token as empty strings.
        assertEquals("", UserModule.getInstance().getSharedPwd(app()));
        assertEquals("", UserModule.getInstance().getSharedUserToken(app()));

        InitActivity next = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Four seconds of main looper time let tasks posted with that much delay run; the join
        // button is then shown and nothing was started, so the launcher did not sign back in.
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(next.findViewById(R.id.btn_join).isShown());
        assertNull(Shadows.shadowOf(next).getNextStartedActivity());
    }
}
