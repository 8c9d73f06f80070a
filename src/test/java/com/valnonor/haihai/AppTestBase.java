package com.valnonor.haihai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.module.UserModule;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.ReplacementServer;

import static android.os.Looper.getMainLooper;

/**
 * Drives the app's screens as a user would, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One replacement server for the whole run; the app reaches it through the haihai.server
     * setting, which must be set before the app's HTTP classes load.
     */
    protected static final ReplacementServer server = ReplacementServer.start(0);
    private static int phones = 0;

    static {
        System.setProperty("haihai.server", server.url());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A phone number no other test has used.
     */
    protected static synchronized String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /**
     * Calls the server as the app would; a JSON body goes with POST and PUT.
     */
    protected static JSONObject call(String method, String path, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            return JSON.parseObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * An account with its profile on the server, made as the registration screens make it.
     */
    protected static User newAccount(String name, String gender, String password) {
        String phone = newPhone();
        call("GET", "/v1/message/verifyPhone?phoneNumber=" + phone, null);
        String code = server.store.smsCodes.get(phone);
        call("POST", "/v1/registerUser", JSON.parseObject("{\"phoneNumber\":\"" + phone
                + "\",\"password\":\"" + password + "\",\"verifyCode\":\"" + code + "\"}"));
        JSONObject profile = new JSONObject();
        profile.put("phoneNumber", phone);
        profile.put("username", name);
        profile.put("gender", gender);
        profile.put("avatar", server.url() + "/avatars/none.png");
        profile.put("enrollYear", 2014);
        profile.put("universityId", 9002);
        return call("POST", "/v1/users", profile).getObject("data", User.class);
    }

    /**
     * Stores the user as signed in on this device, the way the login screen does.
     */
    protected static void signIn(User user, String phone, String password) {
        UserModule.getInstance().setSharedPwd(app(), password);
        UserModule.getInstance().insertUser(user, app());
        UserModule.getInstance().setSharedUserId(app(), user.getId());
        UserModule.getInstance().setSharedUserToken(app(), user.getToken());
        UserModule.getInstance().setSharedUserPhone(app(), phone);
    }

    /**
     * Posts a trend as the user through the server; returns the trend's id.
     */
    protected static String publishTrend(User author, String content, Object tags) {
        JSONObject trend = new JSONObject();
        trend.put("token", author.getToken());
        trend.put("content", content);
        trend.put("image", server.url() + "/trend/none.png");
        trend.put("tags", tags);
        return call("POST", "/v1/trends", trend).getJSONObject("data").getString("id");
    }

    /**
     * Publishes an event of the type (1 to 8) as the user through the server; returns its JSON.
     */
    protected static JSONObject publishEvent(User creator, String title, int type) {
        JSONObject event = new JSONObject();
        event.put("token", creator.getToken());
        event.put("title", title);
        event.put("type", type);
        event.put("startTime", System.currentTimeMillis() + 86400000L);
        event.put("address", "图书馆");
        event.put("message", title + "，欢迎参加");
        return call("POST", "/v1/events", event).getJSONObject("data");
    }

    /**
     * Creates a circle of the category (1 to 12) as the user through the server; returns its JSON.
     */
    protected static JSONObject publishCircle(User creator, String title, int type) {
        JSONObject circle = new JSONObject();
        circle.put("token", creator.getToken());
        circle.put("title", title);
        circle.put("type", type);
        circle.put("image", server.url() + "/circle/none.png");
        return call("POST", "/v1/circles", circle).getJSONObject("data");
    }

    protected static void follow(User follower, User followed) {
        call("POST", "/v1/follow", JSON.parseObject("{\"token\":\"" + follower.getToken()
                + "\",\"followingId\":\"" + followed.getId() + "\"}"));
    }

    protected static String phoneOf(User user) {
        return server.store.userById(user.getId()).phoneNumber;
    }

    /**
     * The class name of the activity this one started last, or null.
     */
    protected static String started(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Lets the main thread run what is due, then goes on letting it run while the condition
     * is false, for up to twenty seconds of real time (answers arrive from other threads).
     */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        Shadows.shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * The screen as a user sees it: its title, then each shown text, field and labelled image.
     */
    protected static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null) {
            out.append(" \u300c").append(activity.getActionBar().getTitle()).append("\u300d");
        }
        describe(activity.getWindow().getDecorView(), false, out);
        return out.toString();
    }

    private static void describe(View view, boolean inClickable, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        inClickable |= view.isClickable();
        if (view instanceof EditText) {
            out.append("\n  [field] ").append(((EditText) view).getText()).append(" (")
                    .append(((EditText) view).getHint()).append(")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(inClickable ? "\n  [button] " : "\n  ").append(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("\n  [image] ").append(view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), inClickable, out);
            }
        }
    }
}
