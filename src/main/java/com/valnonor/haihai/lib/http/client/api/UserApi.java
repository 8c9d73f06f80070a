package com.valnonor.haihai.lib.http.client.api;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;

/**
 * Every method returns void and reports through the AsyncHttpResponseHandler passed last.
 * createUser takes universityId and enrollYear as primitive ints. qAndAs takes a primitive long id,
 * so it cannot be null. getFollow and getFan take a primitive boolean flag, which likewise can
 * never be null.
 * UserModule.saveHXUser calls getUserById with the token held in shared preferences. It reads the
 * user object from the "user" key of the returned data.
 */
public interface UserApi {

    /**
     * 用户注册
     *
     * @param phone
     * @param username
     * @param gender
     * @param avatar
     * @param universityId
     * @param enrollYear
     * @param handler
     */
    public void createUser(String phone, String username, String gender,String avatar,int universityId, int enrollYear,AsyncHttpResponseHandler handler);

    /**
     * 检查手机号状态
     *
     * @param phone
     * @param handler
     */
    public void checkPhoneStatus(String phone, AsyncHttpResponseHandler handler);

    /**
     * 注册
     *
     * @param phone
     * @param password
     * @param code
     * @param handler
     */
    public void registerUser(String phone, String password,String code,AsyncHttpResponseHandler handler);
    /**
     * 发送短信验证码
     *
     * @param mobile
     * @param handler
     */
    public void sendSmsCode(String mobile, AsyncHttpResponseHandler handler);

    /**
     * 验证短信验证码
     *
     * @param mobile
     * @param smsCode
     * @param handler
     */
    public void validateSmsCode(String mobile, String smsCode, AsyncHttpResponseHandler handler);

    /**
     * 登陆
     *
     * @param mobile
     * @param pwd
     * @param handler
     */
    public void signIn(String mobile, String pwd, AsyncHttpResponseHandler handler);

    /**
     * 注册
     *
     * @param phone
     * @param name
     * @param avatar
     * @param handler
     */
    public void signUp(String phone, String name, String avatar, AsyncHttpResponseHandler handler);

    /**
     * 检测更新
     *
     * @param version
     * @param handler
     */
    public void checkVersion(String version, AsyncHttpResponseHandler handler);

    /**
     * 更新用户信息
     *
     * @param uid
     * @param token
     * @param name
     * @param avatar
     * @param handler
     */
    public void update(String uid, String token, String name, String avatar, AsyncHttpResponseHandler handler);


    /**
     * 更新密码
     *
     * @param phone
     * @param password
     * @param token
     * @param handler
     */
    public void updatePassword(String phone, String password, String token, AsyncHttpResponseHandler handler);


    /**
     * 根据userId获取用户整个信息
     *
     * @param token
     * @param uId
     * @param handler
     */
    public void getUserById(String token, String uId, AsyncHttpResponseHandler handler);

    /**
     * 获取七牛的token
     *
     * @param token
     * @param getQiniuUploadToken
     * @param handler
     */
    public void getQiniuToken(String token, boolean getQiniuUploadToken, AsyncHttpResponseHandler handler);

    /**
     * 反馈建议
     *
     * @param token
     * @param content
     * @param contact
     * @param handler
     */
    public void feedback(String token, String content, String contact, AsyncHttpResponseHandler handler);

    /**
     * 问答
     *
     * @param id
     * @param handler
     */
    public void qAndAs(long id, AsyncHttpResponseHandler handler);

    /**
     * 关注
     *
     * @param token
     * @param userId
     * @param handler
     */
    public void follow(String token, String userId, AsyncHttpResponseHandler handler);

    /**
     * 不关注
     *
     * @param token
     * @param userId
     * @param handler
     */
    public void unfollow(String token, String userId, AsyncHttpResponseHandler handler);

    /**
     * 获取时间线
     *
     * @param token
     * @param userId
     * @param handler
     */
    public void getTimelines(String token, String userId, AsyncHttpResponseHandler handler);

    /**
     * 获取关注
     *
     * @param token
     * @param userId
     * @param getFollowings
     * @param mAsyncHttpResponseHandler
     */
    public void getFollow(String token, String userId, boolean getFollowings, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取粉丝
     *
     * @param token
     * @param userId
     * @param getFollowers
     * @param mAsyncHttpResponseHandler
     */
    public void getFan(String token, String userId, boolean getFollowers, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

}
