package com.valnonor.haihai.lib.http.client;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpClient;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.util.IConstants;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Base of the API clients: each client owns one HTTP client. The token travels in the parameters
 * of each call, so the Authorization header is only sent by clients built with authHeader true.
 */
public class BaseApiClient {

    protected AsyncHttpClient mAsyncClient;
    /**
     * Groups the requests for cancelling; the clients are singletons, so none is held.
     */
    protected Context mContext;
    private boolean authHeader;

    public BaseApiClient(boolean authHeader) {
        this.authHeader = authHeader;
        mAsyncClient = new AsyncHttpClient();
    }

    protected void authClient(AsyncHttpClient client, String httpMethod) {
        Log.d(IConstants.LOGTAG, httpMethod + " request, auth header " + authHeader);
        if (!authHeader) {
            client.removeHeader(IConstants.AUTH_HEADER);
        }
    }

    /**
     * POSTs the parameters as a JSON body.
     */
    protected void postJson(String url, Map<String, Object> params, AsyncHttpResponseHandler resultHandler) {
        authClient(mAsyncClient, "POST");
        try {
            HttpEntity entity = new StringEntity(JSON.toJSONString(params), "UTF-8");
            mAsyncClient.post(mContext, url, entity, "application/json", resultHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
