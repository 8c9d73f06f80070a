/*
 * Signs a user in by phone number and password and routes them on from the server's answer. The
 * login button's listener checks both fields locally, then calls UserApiClient.signIn. The
 * asynchronous result does one of three things: it opens ExtraInfoActivity, it saves the returned
 * user through UserModule and opens MainActivity, or it shows the server's message. The phone
 * field is shared: the login click and the forgot-password click both overwrite it, and the
 * sign-in callback reads the field rather than a local copy.
 */
package com.valnonor.haihai.activity.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Handles only the forgot-password link through its own onClick; the login button gets a separate
 * anonymous listener in initView.
 */
public class NewLoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "NewLoginActivity";

    private EditText mAccountEditText;

    private EditText mPasswordEditText;

    private Button btnLogin;
    private TextView forgetPw;
    private IWXAPI api;
    /**
     * Last phone number read from the account box, rewritten on each login or forgot-password
     * click.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the activity_login
     * layout being inflated.
     */
    private void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("登录");
        mAccountEditText = (EditText) findViewById(R.id.edit_account);
        mPasswordEditText = (EditText) findViewById(R.id.editText_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        forgetPw = (TextView) findViewById(R.id.forgetpw);
        forgetPw.setOnClickListener(this);
        // Both local checks run before any request, so a phone rejected by isMobileNO or a short
        // password never reaches the server.
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String pwd = mPasswordEditText.getText().toString();
                phone = mAccountEditText.getText().toString();

                if (!StringUtils.isMobileNO(phone)) {
                    Toast.makeText(getApplicationContext(), "手机格式有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rejects passwords shorter than 6 characters: 5 characters fail and 6 pass; no
                // upper bound is checked here.
                if (pwd == null || pwd.length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码格式有误", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // signIn is asynchronous; its callbacks run later and act only when the HTTP
                // status is 200.
                UserApiClient.getInstance().signIn(phone, pwd, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        super.onSuccess(statusCode, content);
                        Log.d("tag", "onSuccess:" + statusCode);
                        if (statusCode == 200) {
                            // The HTTP status and the body's own code are checked separately, so
                            // an HTTP 200 can still carry an error code such as "401".
                            DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                            if (dataJsonResult.getCode().equals("200")) {
                                // A body code of "200" with no data object sends the user to
                                // ExtraInfoActivity with the phone instead of into the app.
                                if (dataJsonResult.getData() == null) {
                                    Intent intent = new Intent(NewLoginActivity.this, ExtraInfoActivity.class);
                                    intent.putExtra("phone",
                                            phone);
                                    startActivity(intent);
                                } else {
                                    // If parsing yields null, nothing happens and the user stays
                                    // on this screen with no message.
                                    User userData = JsonHelper.parseData(dataJsonResult.getData(), User.class);
                                    if (userData != null) {
                                        Log.d("tag", "userData " + userData.getUsername());
                                        // Password, user, id, token and phone are all written
                                        // before MainActivity starts, so the main screen can read
                                        // them from UserModule.
                                        UserModule.getInstance().setSharedPwd(NewLoginActivity.this, pwd);
                                        UserModule.getInstance().insertUser(userData, getApplicationContext());
                                        UserModule.getInstance().setSharedUserId(NewLoginActivity.this, userData.getId());
                                        UserModule.getInstance().setSharedUserToken(NewLoginActivity.this, userData.getToken());
                                        UserModule.getInstance().setSharedUserPhone(NewLoginActivity.this, phone);
                                        Intent intent = new Intent(NewLoginActivity.this, MainActivity.class);
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so Back from MainActivity does not return to this
                                        // login screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }

                                }

                            } else if (dataJsonResult.getCode().equals(
                                    "401")) {
                                // The "401" branch and the fallback both show the server's
                                // moreInfo text, so they behave the same.
                                Toast.makeText(getApplicationContext(), dataJsonResult.getMoreInfo(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), dataJsonResult.getMoreInfo(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Network failures are only logged; the user sees no message.
                        Log.d("tag", "onFailure" + content);
                    }
                });

            }
        });
    }

    /**
     * The home (up) arrow acts as Back; every item still reaches the default handling afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpw:
                // Reads the account box again, so the phone handed on is whatever is typed at
                // click time.
                phone = mAccountEditText.getText().toString();
                // A valid phone is passed to MessageActivity; otherwise an empty phone is passed.
                // The "from" marker is the same in both cases.
                if (StringUtils.isMobileNO(phone)) {
                    Intent intent = new Intent(NewLoginActivity.this, MessageActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("from", "forgetpw");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NewLoginActivity.this, MessageActivity.class);
                    intent.putExtra("phone", "");
                    intent.putExtra("from", "forgetpw");
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }
}
