/*
 * Builds the full endpoint URLs for the HTTP client by appending fixed paths to one static root
 * address. The root starts from the haihai.server system property, or the test address when the
 * property is absent. A later init call replaces it with the production or test constant,
 * discarding any property value. Each url method reads the root at call time, so a URL built
 * before init uses the startup root. Most of them also write the URL to the debug log under the
 * tag "tag".
 */
package com.valnonor.haihai.lib.http.client;

import android.util.Log;

public class IClientURL {

    /**
     * Both roots are scheme-and-host strings with no trailing slash, which is why every path
     * appended below starts with "/".
     */
    private static final String prodServerUrl = "https://api.social-app.example";
    private static final String testServerUrl = "https://api.social-app.example";

    /**
     * Shared mutable root read by every URL method and written only by the static block and init,
     * without synchronization; a value changed by init is seen only by URLs built after the
     * change.
     */
    private static String userApiRoot;
    /**
     * Records the flag last passed to init and stays false until init runs.
     */
    private static boolean isProd;

    static {
        // The system property haihai.server (e.g. "http://127.0.0.1:8080") points the app at that
        // server instead.
        userApiRoot = System.getProperty("haihai.server", testServerUrl);
        isProd = false;

    }

    /**
     * 初始化环境
     */
    public static void init(boolean isProduction) {
        // For example, after init(true), urlUser() returns the production root followed by
        // "/v1/users".
        isProd = isProduction;
        if (isProd) {
            userApiRoot = prodServerUrl;
        } else {
            userApiRoot = testServerUrl;
        }

    }

    public static String urlEvent() {//事件

        // The logged string and the returned string repeat the same expression, so a path edited
        // in one place must be edited in the other to keep the log accurate.
        Log.d("tag", userApiRoot + "/v1/events");
        return userApiRoot + "/v1/events";
    }

    public static String urlEventImages() {//事件图片

        Log.d("tag", userApiRoot + "/v1/images");
        return userApiRoot + "/v1/images";
    }

    public static String urlcheckPhone() {//检查用户是否存在

        Log.d("tag", userApiRoot + "/v1/users/isPhoneRegistered");
        return userApiRoot + "/v1/users/isPhoneRegistered";
    }

    public static String urlSendSmsCode() {//发送手机验证码

        Log.d("tag", userApiRoot + "/v1/message/verifyPhone");
        return userApiRoot + "/v1/message/verifyPhone";
    }

    public static String urlVerifyCode() {//收到验证码校验

        Log.d("tag", userApiRoot + "/v1/message/verifyCode");
        return userApiRoot + "/v1/message/verifyCode";
    }

    public static String urlRegisterUser() {//注册用户

        Log.d("tag", userApiRoot + "/v1/registerUser");
        return userApiRoot + "/v1/registerUser";
    }

    public static String urlUpdatePassword() {//修改密码

        Log.d("tag", userApiRoot + "/v1/users/updatePassword");
        return userApiRoot + "/v1/users/updatePassword";
    }

    public static String urlUser() {//用户

        Log.d("tag", userApiRoot + "/v1/users");
        return userApiRoot + "/v1/users";
    }

    public static String urlQAndAs() {//问答

        Log.d("tag", userApiRoot + "/v1/qAndAs");
        return userApiRoot + "/v1/qAndAs";
    }

    public static String urlIsLocationInUniversity() {//判断登录者是否在学校

        Log.d("tag", userApiRoot + "/v1/location/isLocationInUniversity");
        return userApiRoot + "/v1/location/isLocationInUniversity";
    }

    public static String urlLoginWithPwd() {//用手机号码和密码登录

        // Unlike most methods here, this one and the two trend methods below return without
        // logging.
        return userApiRoot + "/v1/users/login";
    }

    public static String urlTrends() {//话题

        return userApiRoot + "/v1/trends";
    }

    public static String urlTrendNotif() {//话题通知

        return userApiRoot + "/v1/trendNotifs";
    }

    public static String urlGetFollowingsUser() {//获取关注的用户

        // Yields the same "/v1/follow" URL as urlFollow; UserApiClient uses this one for
        // follow-list reads and urlFollow for follow and unfollow.
        Log.d("tag", userApiRoot + "/v1/follow");
        return userApiRoot + "/v1/follow";
    }

    public static String urlGetQiniuUploadToken() {//上传token

        Log.d("tag", userApiRoot + "/v1/tokens");
        return userApiRoot + "/v1/tokens";
    }

    public static String urlTimelines() {//获取用户事件

        Log.d("tag", userApiRoot + "/v1/timelines");
        return userApiRoot + "/v1/timelines";
    }

    public static String urlFollow() {//follow

        Log.d("tag", userApiRoot + "/v1/follow");
        return userApiRoot + "/v1/follow";
    }

    public static String urlVersion() {//版本更新

        // This path has no "/v1" prefix, unlike every other endpoint in this class.
        Log.d("tag", userApiRoot + "/versions/ios");
        return (userApiRoot + "/versions/ios");
    }

    public static String urlFeedbacks() {//反馈

        Log.d("tag", userApiRoot + "/v1/feedbacks");
        return (userApiRoot + "/v1/feedbacks");
    }


    public static String urlUpdateInfo() {//更新用户信息

        // Ends with a slash so a caller can append a user id directly, as UserApiClient.update
        // does.
        Log.d("tag", userApiRoot + "/v1/users/");
        return userApiRoot + "/v1/users/";
    }

    public static String urlUserEvent() {//用户操作

        Log.d("tag", userApiRoot + "/v1/userActions");
        return userApiRoot + "/v1/userActions";
    }

    public static String urlCircle() {//圈子创建修改

        Log.d("tag", userApiRoot + "/v1/circles");
        return userApiRoot + "/v1/circles";
    }

    public static String urlUserCircle() {//用户圈子操作

        Log.d("tag", userApiRoot + "/v1/userCircleActions");
        return userApiRoot + "/v1/userCircleActions";
    }


}
