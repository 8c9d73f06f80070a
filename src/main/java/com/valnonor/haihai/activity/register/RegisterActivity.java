/*
 * Registers a new account from a phone number, an SMS code and a password; a user already stored
 * in UserModule goes straight to MainActivity instead. A TextWatcher keeps the phone box in the
 * form "+86 XXX XXXX XXXX". checkPhone parses that text into the phone field and asks the server
 * whether the number is free. The asynchronous answer sets isPhoneAble and whether the SMS link is
 * clickable. requireSmsCode and registerUser both send fields that checkPhone, checkPwd and the
 * sign-up click fill in, so those must run first. Registration success opens ExtraInfoActivity.
 */
package com.valnonor.haihai.activity.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.my.WebViewActivity;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

public class RegisterActivity extends Activity implements View.OnClickListener{

    Button btnSignUp;
    TextView tvRequireSmsCode;
    /**
     * Bound by ButterKnife.inject and then looked up again by the same id in initView.
     */
    @InjectView(R.id.haihai_policy)
    TextView haihaiPolicy;
    protected static final String TAG = "RegisterActivity";
    @InjectView(R.id.editText_phone_number)
    EditText phoneEditText;
    private EditText password;
    private ActionBar actionBar;
    /**
     * Shared between the checks and the requests: checkPhone sets or clears phone, checkPwd sets
     * pwd, and code is set only just before registerUser.
     */
    String phone,code,pwd;
    EditText etSmsCode;
    /**
     * True only after a server check found the number not registered; any edit to the phone box
     * sets it back to false.
     */
    private boolean isPhoneAble;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user skips registration. The layout is not inflated, so initView and its views
        // are never set up in that case.
        if (UserModule.getInstance().getUser(getApplicationContext()) != null) {
            Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }else {
            setContentView(R.layout.activity_register);
            ButterKnife.inject(this);
            initView();
        }
    }

    /**
     * Returns false only when the device ID is non-null and differs from the constant compared
     * below; a missing ID gives true.
     */
    public static boolean isEmulator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = tm.getDeviceId();
        boolean result = true;
        if (imei != null && !imei.equals("000000000000000")) {
            Log.d("tag", "imei" + imei);
            result = false;
        }
        return result;
    }

    private void initView() {
        // setDisplayOptions replaces every display flag with SHOW_CUSTOM; the calls after it turn
        // home-as-up and the title back on.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("注册");
        phoneEditText = (EditText)findViewById(R.id.editText_phone_number);
        btnSignUp = (Button)findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);
        tvRequireSmsCode = (TextView)findViewById(R.id.textView_resend);
        tvRequireSmsCode.setClickable(false);
        etSmsCode = (EditText)findViewById(R.id.editText_message);
        tvRequireSmsCode.setOnClickListener(this);
        password = (EditText)findViewById(R.id.editText_password);
        // Read once at setup, before the user types anything; checkPwd re-reads the box before any
        // request.
        pwd= password.getText().toString();
        haihaiPolicy = (TextView)findViewById(R.id.haihai_policy);
        haihaiPolicy.setOnClickListener(this);
        // Pre-fills the country prefix and places the cursor after it, so typing starts at
        // position 4.
        phoneEditText.setText("+86 ");
        phoneEditText.setSelection("+86 ".length());
        haihaiPolicy.setText(Html.fromHtml("<u>"+getResources().getString(R.string.haihai_policy)+"</u>"));
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the phone box runs the server check, which is what normally sets
                // isPhoneAble before sign-up is tapped.
                if (!hasFocus) {
                    checkPhone();
                }
            }
        });


        TextWatcher autoAddSpaceTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change invalidates the earlier server result until checkPhone runs again.
                isPhoneAble = false;
                checkSignupAble();
                // count == 1 is a single typed character. Lengths 7 and 12 end the 3- and 4-digit
                // groups: "+86 138" (7) gains a space to make 8, and "+86 138 1234" (12) becomes
                // 13. The setText call re-enters this watcher with count equal to the whole new
                // length, which matches neither branch, so it does not loop.
                if (count == 1) {
                    // If the text is 4 characters or fewer after the change, the "+86 " prefix is
                    // restored in full.
                    if (s.length() <= 4) {
                        phoneEditText.setText("+86 ");
                        phoneEditText.setSelection("+86 ".length());
                    }else if (s.length() == 7 || s.length() == 12) {
                        phoneEditText.setText(s+" ");
                        phoneEditText.setSelection(s.length()+1);
                    }
                }else if (count == 0) {
                    if (s.length() <= 4) {
                        phoneEditText.setText("+86 ");
                        phoneEditText.setSelection("+86 ".length());
                    }else if (s.length() > 0 && (s.length() == 7 || s.length() == 12)) {
                        phoneEditText.setText(s.subSequence(0, s.length()-1));
                        phoneEditText.setSelection(s.length() - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneEditText.addTextChangedListener(autoAddSpaceTextWatcher);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSignupAble();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSignupAble();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only ever enables the sign-up button and never disables it. code stays null until a sign-up
     * attempt passes its checks, so until then this does nothing.
     */
    private void checkSignupAble(){

        if (phone != null && pwd != null && code!= null) {
            btnSignUp.setClickable(true);
        }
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

    /**
     * checkPhone nulls phone when the box is not fully formatted, which stops the request. For a
     * well-formed number the SMS request is sent without waiting for the server's registration
     * answer.
     */
    private void requireSmsCode() {
        checkPhone();
        if (phone == null) {
            return;
        }

        UserApiClient.getInstance().sendSmsCode(phone, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d("tag", "onSuccess"+ content);
                if (statusCode == 200) {
                    DataJsonResult<Integer> response = JsonHelper.parseDataJson(content);
                    Log.d("tag", "data:" +response.getMoreInfo());
                    // Any HTTP 200 shows the server's message and starts the countdown, whatever
                    // the body code says.
                    Toast.makeText(getApplicationContext(), response.getMoreInfo(),Toast.LENGTH_LONG).show();
                    countDownForCodeValidation();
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
     * Sends the phone, pwd and code fields as onClick left them. The server's message is shown for
     * every HTTP 200, and only body code "200" moves on to ExtraInfoActivity with the phone.
     */
    private void registerUser(){
        Log.d("registerUser" + "post", "phone=" + phone);
        UserApiClient.getInstance().registerUser(phone, pwd,code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG + "registerUser", "onSuccess:"+ statusCode);

                if (statusCode == 200) {
                    DataJsonResult<Integer> response = JsonHelper.parseDataJson(content);

                    Log.d("registerUser"+ "tag", "data:" +response.getMessage());
                    Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    if ("200".equals(response.getCode())) {
                        Intent intent = new Intent(RegisterActivity.this,ExtraInfoActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag", "onFailure"+ content);
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Disables the SMS link for 60 s and shows the whole seconds left at each 1 s tick; 59500 ms
     * remaining displays 59. onFinish restores the resend label and clickability.
     */
    protected void countDownForCodeValidation(){

        tvRequireSmsCode.setClickable(false);
        /**倒计时**/
        CountDownTimer Count = new CountDownTimer(60000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                tvRequireSmsCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tvRequireSmsCode.setText("重新发送");
                tvRequireSmsCode.setClickable(true);
            }
        };
        Count.start();
    }

    /**
     * Updates pwd from the box and returns whether it has at least 6 characters. A shorter one
     * shows a toast and moves focus back to the password box.
     */
    protected boolean checkPwd () {

        boolean flag = true;
        pwd= password.getText().toString();
        if (pwd.length()<6) {
            Toast.makeText(getApplicationContext(),"密码至少为6位", Toast.LENGTH_SHORT).show();
            password.requestFocus();
            flag = false;
        }
        return flag;
    }


    protected void checkPhone() {

        // A complete number is 17 characters in four space-separated parts: "+86 138 1234 5678" is
        // 4 + 3 + 1 + 4 + 1 + 4. substring(4) drops the prefix, and joining the three groups gives
        // phone "13812345678".
        if (phoneEditText.getText().length() == 17 && phoneEditText.getText().toString().split(" ").length == 4) {
            Log.d("tag", phoneEditText.getText().toString());
            String[] s = phoneEditText.getText().toString().substring(4).split(" ");
            phone = s[0]+s[1]+s[2];
            Log.d("tag", "phone" + phone);
            /***
             * 检查号码
             * 异步
             * **/
            UserApiClient.getInstance().checkPhoneStatus(phone, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Log.d("tag", "onSuccess"+ content);
                    if (statusCode == 200) {
                        DataJsonResult<Integer> response = JsonHelper.parseDataJson(content);
                        // Any body code other than 200 shows a server-error toast and leaves
                        // isPhoneAble and the SMS link as they were.
                        if (Integer.valueOf(response.getCode())!=200) {
                            Toast.makeText(RegisterActivity.this, "服务器错误", Toast.LENGTH_LONG).show();
                        }else{
                            Log.d("tag", "data:" +String.valueOf(response.getData()));
                            // Data values 1 and 2 both count as already registered and disable the
                            // SMS link; any other value enables it and marks the phone usable.
                            if (response.getData() != 1 && response.getData() != 2 ) {
                                tvRequireSmsCode.setClickable(true);
                                isPhoneAble = true;
                            }else{
                                Toast.makeText(RegisterActivity.this, "该手机号已注册,请直接登录", Toast.LENGTH_SHORT).show();
                                tvRequireSmsCode.setClickable(false);
                                isPhoneAble = false;

                            }
                        }


                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.d("tag", "onFailure"+ content);
                }
            });
        }else{
            // Clearing phone here is what makes requireSmsCode return early for an incomplete
            // number.
            phone = null;
            Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_resend:
                requireSmsCode();
                break;
            case R.id.btn_signup:
                // checkPhone's server answer arrives later, so isPhoneAble below holds the result
                // of an earlier completed check, such as the one run when the phone box lost
                // focus.
                checkPhone();
                boolean pwdAble = checkPwd();
                // The SMS code must be exactly 4 characters. code is copied only when all three
                // checks pass, right before registerUser reads it.
                if (isPhoneAble && etSmsCode.getText().length() == 4 && pwdAble) {
                    code = etSmsCode.getText().toString();
                    registerUser();
                }

                break;
            case R.id.haihai_policy:
                // Opens the policy page in WebViewActivity, passing its title and address as
                // extras.
                Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
                intent.putExtra("WebTitle", "嗨嗨用户隐私政策");
                intent.putExtra("WebUrl","http://policy.example/agreement.html");
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
