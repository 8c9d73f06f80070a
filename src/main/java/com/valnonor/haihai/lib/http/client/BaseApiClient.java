package com.valnonor.haihai.lib.http.client;

import android.content.Context;
import android.util.Log;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpClient;
import com.valnonor.haihai.util.IConstants;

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
}
