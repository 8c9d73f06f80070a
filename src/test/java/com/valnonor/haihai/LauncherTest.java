/*
 * Drives the launch screen under Robolectric in three cases: with nothing stored it reveals login
 * and register entries after a delay, with a stored phone and password it starts the main screen
 * by itself, and when destroyed early its delayed step never runs. Each test advances the paused
 * main looper by 4000 ms to get past that delay. The last two tests store credentials through
 * UserModule before InitActivity is built.
 */
package com.valnonor.haihai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.register.InitActivity;
import com.valnonor.haihai.activity.register.NewLoginActivity;
import com.valnonor.haihai.activity.register.RegisterActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.module.UserModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the launcher named in the manifest and prints what it shows after its delay; the
 * README's start command runs this class.
 */
public class LauncherTest extends AppTestBase {

    @Test
    public void withoutSavedCredentialsTheLauncherOffersLoginAndRegister() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager's launch intent rather than a fixed
        // class, so the test follows whatever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View login = activity.findViewById(R.id.btn_join);
        View register = activity.findViewById(R.id.ll_register);
        // Until the looper is advanced, the delayed reveal has not run and the login entry is
        // hidden.
        assertFalse(login.isShown());

        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        System.out.println(screen(activity));
        assertTrue(login.isShown());
        assertTrue(register.isShown());

        // getNextStartedActivity removes the intent it returns, so the check after the register
        // click sees only the intent from that click.
        login.performClick();
        assertEquals(NewLoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        register.performClick();
        assertEquals(RegisterActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedCredentialsSignInByThemselves() {
        User user = newAccount("小明", "M", "secret1");
        // Credentials are stored before the activity is built, so they are already present when
        // its setup runs.
        UserModule.getInstance().setSharedUserPhone(app(), phoneOf(user));
        UserModule.getInstance().setSharedPwd(app(), "secret1");
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        // The main screen can come after a server round trip, so advancing the looper alone is not
        // enough. peek leaves the intent in place for started(activity).
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertFalse(activity.findViewById(R.id.btn_join).isShown());
        assertEquals(user.getToken(), UserModule.getInstance().getUser(app()).getToken());
    }

    @Test
    public void leavingTheLaunchScreenBeforeItsDelayCancelsTheAutoLogin() {
        User user = newAccount("小明", "M", "secret1");
        UserModule.getInstance().setSharedUserPhone(app(), phoneOf(user));
        UserModule.getInstance().setSharedPwd(app(), "secret1");
        ActivityController<InitActivity> launch = Robolectric.buildActivity(InitActivity.class).setup();
        // The controller runs pause, stop and destroy before the looper is advanced, so the
        // activity is already gone when the delay would end.
        launch.pause().stop().destroy();
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        // the delayed start would have faded the title in and sent the login
        assertEquals(View.INVISIBLE, launch.get().findViewById(R.id.imageView_biaoti).getVisibility());
    }
}
