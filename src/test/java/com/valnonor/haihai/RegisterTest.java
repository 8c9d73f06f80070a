/*
 * Drives the sign-up screen with Robolectric against the server: each test builds a fresh
 * RegisterActivity, types a phone number, asks for an SMS code and submits, then checks toasts,
 * the next started activity and the server store's users and codes. For a successful sign-up,
 * typePhone, requestCode and signUp run in that order. The code is sent only after the typed
 * number is accepted, and it is then read back from the store rather than from the screen.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.valnonor.haihai.activity.my.WebViewActivity;
import com.valnonor.haihai.activity.register.ExtraInfoActivity;
import com.valnonor.haihai.activity.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTestBase {

    private RegisterActivity activity;

    @Before
    public void openRegister() {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before any helper looks them up.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Types the number after the "+86 " the field starts with, then leaves the field.
     */
    private void typePhone(String phone) {
        EditText field = (EditText) activity.findViewById(R.id.editText_phone_number);
        field.requestFocus();
        // Appending one character at a time keeps the existing prefix, which setText would
        // replace, and passes each keystroke through the field as typing would.
        for (char c : phone.toCharArray()) {
            field.append(String.valueOf(c));
        }
        // Moving focus to the code field makes the phone field lose focus, which is the moment the
        // registered-number test expects its toast.
        activity.findViewById(R.id.editText_message).requestFocus();
    }

    private void signUp(String code, String password) {
        ((EditText) activity.findViewById(R.id.editText_message)).setText(code);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.btn_signup).performClick();
    }

    private String requestCode(String phone) {
        typePhone(phone);
        // Resend is pressed only once the activity's private isPhoneAble flag, read by reflection,
        // is true, so the code goes to the accepted number.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(activity, "isPhoneAble"));
        activity.findViewById(R.id.textView_resend).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is looked up by the raw digits passed in, not by the formatted field text.
        return server.store.smsCodes.get(phone);
    }

    @Test
    public void aNewPhoneSignsUpWithItsSmsCodeAndGoesOnToTheProfile() {
        String phone = newPhone();
        String code = requestCode(phone);
        // For 13912345678 the field reads "+86 139 1234 5678": the prefix, then groups of 3, 4 and
        // 4 digits, 17 characters in all.
        assertEquals("+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                ((EditText) activity.findViewById(R.id.editText_phone_number)).getText().toString());

        signUp(code, "secret1");
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtraInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals("secret1", server.store.usersByPhone.get(phone).password);
        // The account exists with the chosen password but hasProfile is still false when
        // ExtraInfoActivity is started.
        assertFalse(server.store.usersByPhone.get(phone).hasProfile);
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        String phone = newPhone();
        String code = requestCode(phone);
        // The code sent always differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        signUp(code.equals("0000") ? "1111" : "0000", "secret1");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(server.store.usersByPhone.containsKey(phone));
    }

    @Test
    public void aRegisteredPhoneIsRefused() {
        String phone = phoneOf(newAccount("小红", "F", "secret1"));
        typePhone(phone);
        // The refusal is expected as soon as the number is typed and the field is left, before any
        // code is asked for.
        waitUntil(() -> "该手机号已注册,请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        signUp("1234", "secret2");
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // The first password is unchanged, so the second sign-up wrote nothing.
        assertEquals("secret1", server.store.usersByPhone.get(phone).password);
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        String phone = newPhone();
        signUp(requestCode(phone), "");
        // This is asserted straight after the click without waiting, so the short password is
        // expected to be refused on the click itself, and no user is stored.
        assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(server.store.usersByPhone.containsKey(phone));
    }

    @Test
    public void resendSendsNothingUntilTheNumberIsComplete() {
        String phone = newPhone();
        // Only four digits are typed, so resend must answer with the 11-digit toast instead of
        // sending.
        typePhone(phone.substring(0, 4));
        activity.findViewById(R.id.textView_resend).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // requestCode appends the remaining seven digits to the same field, completing the number;
        // its returned code is not used.
        requestCode(phone.substring(4));
        assertFalse(ShadowToast.showedToast("手机号不能为空"));
    }

    @Test
    public void aNumberEditedInTheMiddleIsCheckedAgain() {
        typePhone(newPhone());
        EditText field = (EditText) activity.findViewById(R.id.editText_phone_number);
        field.requestFocus();
        // drops the space after "+86 139" and types a digit there: 17 characters, one space
        field.getText().delete(7, 8);
        // After the deletion, index 8 falls between two digits, so the number now has 12 digits
        // after the prefix and leaving the field must ask for 11 again.
        field.getText().insert(8, "0");
        activity.findViewById(R.id.editText_message).requestFocus();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePolicyLinkOpensItsWebPage() {
        activity.findViewById(R.id.haihai_policy).performClick();
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the page from the intent the link produced shows that the intent carries the
        // title and URL the page uses.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("嗨嗨用户隐私政策", web.getActionBar().getTitle());
        assertEquals("http://policy.example/agreement.html",
                Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(screen(web).contains("隐私政策"));
    }
}
