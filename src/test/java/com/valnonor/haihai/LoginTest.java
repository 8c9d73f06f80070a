/*
 * Tests the login screen and the forgotten-password path behind it against a test server whose
 * store the assertions read directly (usersByPhone, smsCodes). Before each test, openLogin creates
 * an account and types its phone into the account field. logIn adds a password and presses login.
 * resetUpToNewPassword walks from forgot-password through the SMS screen to the new-password
 * screen, typing the code the server stored for the phone. Local input checks are asserted
 * straight after a click; server answers are awaited as toasts.
 */
package com.valnonor.haihai;

import android.content.Intent;
import android.widget.EditText;

import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.register.MessageActivity;
import com.valnonor.haihai.activity.register.NewLoginActivity;
import com.valnonor.haihai.activity.register.PasswordActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.module.UserModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTestBase {

    /**
     * Set by openLogin before each test; phone can be replaced by a test, as the no-account case
     * does.
     */
    private User user;
    private String phone;
    private NewLoginActivity login;

    @Before
    public void openLogin() {
        user = newAccount("小明", "M", "secret1");
        phone = phoneOf(user);
        // The activity is fully set up before the account field is filled, so the typed phone is
        // not overwritten by setup.
        login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
    }

    /**
     * Relies on openLogin having already filled the account field.
     */
    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void thePhoneAndPasswordOpenTheMainScreen() {
        logIn("secret1");
        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(login));
        // A successful login stores both the user's id and the typed password through UserModule.
        assertEquals(user.getId(), UserModule.getInstance().getUser(app()).getId());
        assertEquals("secret1", UserModule.getInstance().getSharedPwd(app()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        logIn("secret9");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    private PasswordActivity resetUpToNewPassword() {
        login.findViewById(R.id.forgetpw).performClick();
        // The forgot-password click starts MessageActivity directly, with no request, so its
        // intent can be read at once.
        Intent sms = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), sms.getComponent().getClassName());
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, sms).setup().get();
        // The code is read from the server only after the sent-code toast appears, because
        // smsCodes has an entry only once a send request has reached the server.
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) message.findViewById(R.id.editText_message)).setText(server.store.smsCodes.get(phone));
        message.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> Shadows.shadowOf(message).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(message).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        // The built activity is returned before anything is typed, so callers choose matching or
        // mismatching passwords.
        return Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        PasswordActivity password = resetUpToNewPassword();
        ((EditText) password.findViewById(R.id.editText_password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.editText_password_confirm)).setText("newpass1");
        password.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> Shadows.shadowOf(password).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(password));
        // The new password reaches both the server's record and the locally stored password.
        assertEquals("newpass1", server.store.usersByPhone.get(phone).password);
        assertEquals("newpass1", UserModule.getInstance().getSharedPwd(app()));
    }

    @Test
    public void aResetForANumberWithoutAnAccountShowsTheServersMessage() {
        // newPhone gives a number with no account. The SMS step still leads to PasswordActivity
        // for it, and only the final confirm is refused.
        phone = newPhone();
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
        PasswordActivity password = resetUpToNewPassword();
        ((EditText) password.findViewById(R.id.editText_password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.editText_password_confirm)).setText("newpass1");
        password.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void aMistypedNumberCanBeCorrectedOnTheSmsScreen() {
        ((EditText) login.findViewById(R.id.edit_account)).setText("");
        login.findViewById(R.id.forgetpw).performClick();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        EditText number = (EditText) message.findViewById(R.id.et_phone);
        // Seven digits is too short. The toast is asserted right after the click with no waiting,
        // so this check happens on the device before any request.
        number.setText(phone.substring(0, 7));
        message.findViewById(R.id.textView_resend).performClick();
        assertEquals("输入手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
        number.setText(phone);
        message.findViewById(R.id.textView_resend).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twoDifferentNewPasswordsAreRefused() {
        PasswordActivity password = resetUpToNewPassword();
        ((EditText) password.findViewById(R.id.editText_password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.editText_password_confirm)).setText("newpass2");
        password.findViewById(R.id.btn_confirm).performClick();
        // The mismatch is caught locally, as the immediate assertion shows, and the server's
        // password stays at secret1.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", server.store.usersByPhone.get(phone).password);
    }
}
