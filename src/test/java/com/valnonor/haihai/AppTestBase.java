package com.valnonor.haihai;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static android.os.Looper.getMainLooper;

/**
 * Drives the app's screens as a user would, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Lets the main thread run what is due, then goes on letting it run while the condition
     * is false, for up to ten seconds of real time (answers arrive from other threads).
     */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
