/*
 * Sends the user-related requests declared by UserApi through the asynchronous client inherited
 * from BaseApiClient, using a single lazily created instance. Most methods first call authClient
 * with the HTTP verb they are about to use. GET methods then pass their arguments in
 * RequestParams. POST and PUT methods serialise a map with JSON.toJSONString into a UTF-8
 * StringEntity sent as application/json, and the DELETE method appends its arguments to the URL.
 * URLs come from IClientURL at the moment of the call. Results reach the caller only through the
 * supplied AsyncHttpResponseHandler, since every method returns void.
 */
package com.valnonor.haihai.lib.http.client;

import com.alibaba.fastjson.JSON;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.asynchronousHttp.RequestParams;
import com.valnonor.haihai.lib.http.client.api.UserApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class UserApiClient extends BaseApiClient implements UserApi {

    /**
     * Holds the one instance; it is created on the first getInstance call and never replaced
     * afterwards.
     */
    private static UserApiClient mInstance = null;

    private UserApiClient() {
        super(false);
    }

    /**
     * Synchronized on the class so two threads making the first call at once cannot each construct
     * an instance; later calls return the cached object.
     */
    public synchronized static UserApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new UserApiClient();
        }
        return mInstance;
    }



    @Override
    public void checkPhoneStatus(String phoneNumber, AsyncHttpResponseHandler resultHandler) {
        // authClient receives the same verb as the request that follows, here GET; the other
        // request methods keep this pairing of verb and call.
        authClient(mAsyncClient, "GET");
        RequestParams rp = new RequestParams();
        // GET arguments go into RequestParams and are handed to get together with the URL and the
        // caller's handler.
        rp.put("phoneNumber", phoneNumber);
        mAsyncClient.get(mContext, IClientURL.urlcheckPhone(),rp, resultHandler);
    }

    @Override
    public void sendSmsCode(String phoneNumber, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams rp = new RequestParams();
        rp.put("phoneNumber", phoneNumber);
        mAsyncClient.get(mContext, IClientURL.urlSendSmsCode(),rp, resultHandler);
    }

    @Override
    public void validateSmsCode(String phoneNumber, String code, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams rp = new RequestParams();
        rp.put("phoneNumber", phoneNumber);
        // The code is sent under the key "verifyCode", not under the parameter's own name.
        rp.put("verifyCode", code);
        mAsyncClient.get(mContext, IClientURL.urlVerifyCode(),rp, resultHandler);
    }

    @Override
    public void registerUser(String phoneNumber, String password, String code, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        // The body is built as a map and serialised to JSON, for example
        // {"phoneNumber":"...","password":"...","verifyCode":"..."}; HashMap gives no fixed key
        // order.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phoneNumber);
        params.put("password",password);
        params.put("verifyCode",code);
        HttpEntity entity = null;
        try {
            // The charset-taking StringEntity constructor can throw UnsupportedEncodingException.
            // If it does, the stack trace is printed and no request is sent, so resultHandler is
            // never called.
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            mAsyncClient.post(mContext, IClientURL.urlRegisterUser(), entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updatePassword(String phoneNumber, String password, String token, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        // Here the token travels inside the JSON body rather than as a request parameter.
        params.put("token",token);
        HttpEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            mAsyncClient.post(mContext, IClientURL.urlUpdatePassword(), entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createUser(String phoneNumber, String username, String gender, String avatar,
                           int universityId, int enrollYear,AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        // A Map of Object values keeps universityId and enrollYear as ints, so they serialise as
        // JSON numbers rather than quoted strings.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);
        params.put("username",username);
        params.put("gender", gender);
        params.put("avatar",avatar);
        params.put("enrollYear",enrollYear);
        params.put("universityId",universityId);
        HttpEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            // Creation posts to the bare "/v1/users" root, while getUserById reads
            // "/v1/users/{uid}" and update writes to "/v1/users/" plus the uid.
            mAsyncClient.post(mContext, IClientURL.urlUser(), entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void qAndAs(long universityId, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams rp = new RequestParams();
        // The long id is sent as the "universityId" request parameter of the question-and-answer
        // list.
        rp.put("universityId", universityId);
        mAsyncClient.get(mContext, IClientURL.urlQAndAs(),rp, resultHandler);
    }

    @Override
    public void signIn(String identity, String password, AsyncHttpResponseHandler resultHandler) {
        // signIn skips authClient and hands the map to the inherited postJson helper instead of
        // building the entity here, sending the identity under the key "phoneNumber".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", identity);
        params.put("password", password);
        postJson(IClientURL.urlLoginWithPwd(), params, resultHandler);
    }

    @Override
    public void signUp(String phoneNumber, String name, String avatar, AsyncHttpResponseHandler resultHandler) {

    }


    @Override
    public void getUserById(String token, String uid, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The uid is joined after a slash, so uid "42" gives the root plus "/v1/users/42"; the
        // token goes as a request parameter.
        mAsyncClient.get(mContext, IClientURL.urlUser() + "/" + uid, params,resultHandler);
    }

    @Override
    public void getFollow(String token, String id, boolean getFollowings, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", id);
        // getFan calls the same URL with the same token and userId and differs only in sending
        // "getFollowers" instead of "getFollowings".
        params.put("getFollowings", getFollowings);
        // A slash is appended to the follow path, giving the root plus "/v1/follow/".
        mAsyncClient.get(mContext, IClientURL.urlGetFollowingsUser() +"/",params,resultHandler);
    }

    @Override
    public void getTimelines(String token, String id, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", id);
        // The timeline URL likewise gets a trailing slash, and the user is selected by the
        // "userId" parameter, not by the path.
        mAsyncClient.get(mContext, IClientURL.urlTimelines() +"/",params,resultHandler);
    }

    @Override
    public void follow(String token, String followingId, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("followingId", followingId);
        HttpEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            mAsyncClient.post(mContext, IClientURL.urlFollow(), entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unfollow(String token, String followingId, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "DELETE");
        // DELETE here carries no body or RequestParams, so followingId and token are concatenated
        // into the query string as given, for example "?followingId=7&token=abc".
        mAsyncClient.delete(mContext, IClientURL.urlFollow()+"?followingId="+followingId+"&token="+token, resultHandler);
    }

    @Override
    public void checkVersion(String version,AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams rp = new RequestParams();
        // The version string is sent under the key "no".
        rp.put("no", version);
        mAsyncClient.get(mContext, IClientURL.urlVersion() +"/",rp, resultHandler);
    }

    @Override
    public void feedback(String token, String content, String way, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        // The content and way arguments map to the JSON keys "text" and "contact".
        params.put("text",content);
        params.put("contact",way);
        HttpEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            mAsyncClient.post(mContext, IClientURL.urlFeedbacks(), entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(String uid, String token,String name,String avatar,AsyncHttpResponseHandler resultHandler) {
        // Uses PUT, with uid placed in the path and only token, username and avatar in the body.
        authClient(mAsyncClient, "PUT");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("username",name);
        params.put("avatar",avatar);
        HttpEntity entity = null;
        try {
            entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            String contentType = "application/json";
            // urlUpdateInfo() already ends with "/"
            mAsyncClient.put(mContext, IClientURL.urlUpdateInfo() + uid, entity, contentType, resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getFan(String token, String id, boolean getFollowers, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", id);
        params.put("getFollowers", getFollowers);
        mAsyncClient.get(mContext, IClientURL.urlGetFollowingsUser() +"/",params,resultHandler);

    }

    @Override
    public void getQiniuToken(String token, boolean getQiniuUploadToken, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "GET");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The boolean argument is forwarded as a request parameter under the same name as the
        // argument, next to the session token.
        params.put("getQiniuUploadToken", getQiniuUploadToken);
        mAsyncClient.get(mContext, IClientURL.urlGetQiniuUploadToken() +"/",params,resultHandler);
    }
}
