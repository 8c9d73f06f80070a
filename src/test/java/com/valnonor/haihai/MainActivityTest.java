/*
 * Checks that each tap on the main screen's bottom bar selects exactly one of the four tabs: that
 * tab shows its selected drawable, the other three show their plain ones, and the action bar title
 * equals the tab's label. TABS, ICONS, SELECTED and UNSELECTED are parallel arrays, so index i in
 * each refers to the same tab.
 */
package com.valnonor.haihai;

import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    /**
     * Keep these four arrays in the same order; assertSelected pairs them by index.
     */
    private static final int[] TABS = {R.id.dynamic_layout, R.id.activity_layout, R.id.conversation_layout, R.id.personal_layout};
    private static final int[] ICONS = {R.id.dynamic_image, R.id.activity_image, R.id.conversation_image, R.id.personal_image};
    private static final int[] SELECTED = {R.drawable.dynamic_selected, R.drawable.activity_selected, R.drawable.ic_chat_selected, R.drawable.personal_selected};
    private static final int[] UNSELECTED = {R.drawable.dynamic, R.drawable.ic_action, R.drawable.ic_chat, R.drawable.ic_my};

    @Test
    public void theBottomBarSwitchesBetweenFourTabs() {
        User user = newAccount("小明", "M", "secret1");
        signIn(user, phoneOf(user), "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSelected(activity, 0);
        // Starting on tab 0, the order 2, 3, 1, 0 visits every tab once and ends back where it
        // began.
        for (int tab : new int[]{2, 3, 1, 0}) {
            activity.findViewById(TABS[tab]).performClick();
            assertSelected(activity, tab);
        }
        assertEquals("我", ((TextView) activity.findViewById(R.id.tv_personal)).getText().toString());
    }

    private static void assertSelected(MainActivity activity, int selected) {
        for (int i = 0; i < TABS.length; i++) {
            ImageView icon = (ImageView) activity.findViewById(ICONS[i]);
            // Drawables are compared by the resource id they were created from.
            assertEquals(i == selected ? SELECTED[i] : UNSELECTED[i],
                    Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Takes the tab layout's second child as its label, so this depends on the label being at
        // index 1 in each tab layout.
        TextView label = (TextView) ((android.view.ViewGroup) activity.findViewById(TABS[selected])).getChildAt(1);
        assertEquals(label.getText(), activity.getActionBar().getTitle());
    }
}
