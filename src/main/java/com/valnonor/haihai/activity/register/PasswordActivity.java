/*
 * Sets a new password for the phone number this screen is started with, then signs in with it.
 * onCreate reads the "phone" extra into a field before initView wires the confirm button. onClick
 * validates the two entries and calls updatePassword, sending the token stored in UserModule. On
 * success, updatePassword calls login, which routes like the login screen: ExtraInfoActivity when
 * no user data comes back, otherwise it saves the user through UserModule and opens MainActivity.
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

public class PasswordActivity extends Activity implements View.OnClickListener{


    private Button btnConfirm;
    private EditText password,passwordConfirm;
    /**
     * Phone from the launching intent's "phone" extra; it is null if the extra is missing and is
     * passed to the update request without a check.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("设置密码");
        // Read before initView, so phone is already set by the time any click can send a request.
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        initView();
    }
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

    private void initView() {
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        password = (EditText)findViewById(R.id.editText_password);
        passwordConfirm = (EditText)findViewById(R.id.editText_password_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String pw = password.getText().toString();
                String pwConfirm = passwordConfirm.getText().toString();
                // The length test runs first. For example, "12345" with "123456" shows the length
                // toast even though the two entries also differ.
                if (pw.length()<6 || pwConfirm.length()<6) {
                    Toast.makeText(getApplicationContext(),"密码至少为6位", Toast.LENGTH_SHORT).show();
                }else{
                    // Only equal entries of 6 or more characters reach updatePassword.
                    if (pw.equals(pwConfirm)) {
                        updatePassword(pw);
                    }else{
                        Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    }
                }
            default:
                break;
        }
    }

    /**
     * Sends phone, the new password and the saved token. login runs only after an HTTP 200 whose
     * body code is "200", and it reuses the same password captured as pwd.
     */
    private void updatePassword(final String pwd){
        /***修改密码并登录**/
        UserApiClient.getInstance().updatePassword(phone, pwd,UserModule.getInstance().getSharedUserToken(getApplicationContext()), new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d("tag", "onSuccess:"+ statusCode);
                if (statusCode == 200) {
                    // Only the body's code and moreInfo decide the outcome; the Integer data is
                    // never read.
                    DataJsonResult<Integer> response = JsonHelper.parseDataJson(content);
                    Log.d("tag", "data:" +response.getMessage());
                    if (response.getCode().equals("200")) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        login(phone, pwd);
                    } else {
                        Toast.makeText(getApplicationContext(), response.getMoreInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag", "onFailure"+ content);
            }
        });
    }

    /**
     * The phone parameter shadows the field of the same name; the only caller passes the field, so
     * both hold the same value.
     */
    private void login(final String phone,final String pwd){
        UserApiClient.getInstance().signIn(phone, pwd, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {

                super.onSuccess(statusCode, content);
                Log.d("initLogintag", "onSuccess:" + statusCode);
                if (statusCode == 200) {
                    DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
                    // Body code "200" with no data leads to ExtraInfoActivity; with data, the user
                    // is stored and MainActivity opens.
                    if (dataJsonResult.getCode().equals(
                            "200")) {
                        if (dataJsonResult.getData() == null) {
                            Intent intent = new Intent(PasswordActivity.this,ExtraInfoActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        }else{
                            User userData = JsonHelper.parseData(dataJsonResult.getData(), User.class);
                            // A null parse result leaves the screen unchanged, with no message.
                            if (userData != null) {
                                Log.d("tag", "userData " + userData.getUsername());
                                UserModule.getInstance().insertUser(userData, getApplicationContext());
                                UserModule.getInstance().setSharedUserId(PasswordActivity.this,
                                        userData.getId());
                                UserModule.getInstance().setSharedUserToken(PasswordActivity.this,
                                        userData.getToken());
                                UserModule.getInstance().setSharedUserPhone(PasswordActivity.this,
                                        phone);
                                // All five values are saved before MainActivity starts, just in a
                                // different order than on the login screen.
                                UserModule.getInstance().setSharedPwd(PasswordActivity.this,pwd);
                                Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                                // Clears the task so Back from MainActivity skips this screen and
                                // everything before it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }

                    } else if (dataJsonResult.getCode().equals("401")) {
                        Toast.makeText(getApplicationContext(),dataJsonResult.getMoreInfo(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag", "onFailure" + content);
                // Unlike updatePassword's failure path, a failed sign-in request shows a network
                // toast.
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
