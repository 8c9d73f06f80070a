/*
 * Builds an About screen whose rows all share this activity as click listener. Three rows each
 * start WebViewActivity with a title and a page address in the "WebTitle" and "WebUrl" extras, and
 * the feedback row starts FeedbackActivity. The version row reads the installed version name,
 * sends it to UserApiClient.checkVersion, and shows the parsed reply as a toast. initView runs
 * from onCreate and must come before any click, because it sets the layout that the row lookups
 * read.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;

/**
 * The "About" screen. Three rows open a page in WebViewActivity; the version row asks the server
 * whether this version is the latest, and the feedback row opens FeedbackActivity.
 */
public class AboutActivity extends Activity implements View.OnClickListener{
    private ImageViewUtils imageViewUtils;
    private ImageView avatar;
    private TextView name;
    private RelativeLayout logout;
    private RelativeLayout policy;

    private RelativeLayout rlCheckVersion;
    private RelativeLayout rlFunctionIntroduct;
    private RelativeLayout rlAgreement;
    private RelativeLayout rlQA;
    private RelativeLayout rlFeedback;

    public final static String UrlFunctionIntroduct = "http://app.example";
    public final static String UrlAgreement = "http://app.example/agreement.html";
    public final static String UrlQA= "http://app.example/FAQ.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // The home-as-up arrow enabled here is handled in onOptionsItemSelected as a back press.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("关于");

        // The rows looked up below exist only once this layout is set. Every row uses the same
        // listener, so onClick tells them apart by view id.
        setContentView(R.layout.activity_about);
        rlCheckVersion = (RelativeLayout)findViewById(R.id.rl_check_version);
        rlFunctionIntroduct = (RelativeLayout)findViewById(R.id.rl_function_introduct);
        rlAgreement = (RelativeLayout)findViewById(R.id.rl_agreement);
        rlQA = (RelativeLayout)findViewById(R.id.rl_QA);
        rlFeedback = (RelativeLayout)findViewById(R.id.rl_feedback);
        rlCheckVersion.setOnClickListener(this);
        rlFunctionIntroduct.setOnClickListener(this);
        rlAgreement.setOnClickListener(this);
        rlQA.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here. For every item the call still falls through to the
        // superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onClick(View v){
        // One WebViewActivity intent is built up front and filled in per row. The version and
        // feedback rows set it to null so that the final check starts nothing for them.
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (v.getId()){
            case R.id.rl_check_version:
                intent = null;
                checkVersion();
                break;
            case R.id.rl_function_introduct:
                intent.putExtra("WebTitle","功能介绍");
                intent.putExtra("WebUrl", UrlFunctionIntroduct);
                break;
            case R.id.rl_agreement:
                intent.putExtra("WebTitle","用户使用协议");
                intent.putExtra("WebUrl", UrlAgreement);
                break;
            case R.id.rl_QA:
                intent.putExtra("WebTitle","常见问题");
                intent.putExtra("WebUrl", UrlQA);
                break;
            case R.id.rl_feedback:
                //意见反馈
                intent = null;
                // Feedback needs its own intent because the shared one targets WebViewActivity.
                Intent intent2 = new Intent(this, FeedbackActivity.class);
                startActivity(intent2);
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }

    /**
     * 检查最新版本
     */
    private void checkVersion(){
        String version;
        try {
            // The installed package's version name is what gets sent for comparison. If the
            // package lookup fails, no request is made and the click has no visible effect.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Only success is overridden, so a failed request shows no toast from this screen.
        UserApiClient.getInstance().checkVersion(version, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                DataJsonResult<JSONObject> result = JsonHelper.parseDataJson(content);
                // Missing data counts as not latest. For example, data {"latest": true} gives the
                // up-to-date toast, while data {"latest": false} or no data shows the server's
                // moreInfo text instead.
                boolean latest = result.getData() != null && result.getData().getBooleanValue("latest");
                Toast.makeText(AboutActivity.this, latest ? "你当前的版本已为最新" : result.getMoreInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
