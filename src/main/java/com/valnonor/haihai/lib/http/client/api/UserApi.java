package com.valnonor.haihai.lib.http.client.api;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;

/**
 * Every method returns void and reports through the AsyncHttpResponseHandler passed last.
 * createUser takes password and pwd as two separate strings, and takes role and time as primitive
 * ints. In getQiniuToken the parameter private_ ends in an underscore because private is a
 * reserved word in Java. qAndAs takes a primitive long id, so it cannot be null. getFollow and
 * getFan take a primitive boolean loadMore, which likewise can never be null.
 * UserModule.saveHXUser calls getUserById with the token held in shared preferences. It reads the
 * user object from the "user" key of the returned data.
 */
public interface UserApi {

    /**
     * 用户注册
     *
     * @param phone
     * @param password
     * @param pwd
     * @param school
     * @param role
     * @param time
     * @param handler
     */
    public void createUser(String phone, String password, String pwd,String school,int role, int time,AsyncHttpResponseHandler handler);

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
     * @param school
     * @param handler
     */
    public void registerUser(String phone, String password,String school,AsyncHttpResponseHandler handler);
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
     * @param pwd
     * @param code
     * @param handler
     */
    public void signUp(String phone, String pwd, String code, AsyncHttpResponseHandler handler);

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
     * @param token
     * @param username
     * @param location
     * @param signature
     * @param handler
     */
    public void update(String token, String username, String location, String signature, AsyncHttpResponseHandler handler);


    /**
     * 更新密码
     *
     * @param token
     * @param oldPassword
     * @param newPassword
     * @param handler
     */
    public void updatePassword(String token, String oldPassword, String newPassword, AsyncHttpResponseHandler handler);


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
     * @param private_
     * @param handler
     */
    public void getQiniuToken(String token, boolean private_, AsyncHttpResponseHandler handler);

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
     * @param loadMore
     * @param mAsyncHttpResponseHandler
     */
    public void getFollow(String token, String userId, boolean loadMore, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

    /**
     * 获取粉丝
     *
     * @param token
     * @param userId
     * @param loadMore
     * @param mAsyncHttpResponseHandler
     */
    public void getFan(String token, String userId, boolean loadMore, AsyncHttpResponseHandler mAsyncHttpResponseHandler);

}
