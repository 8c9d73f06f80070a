package com.valnonor.haihai.lib.http.asynchronousHttp;

/**
 * Response handler of the app's HTTP client. Callers override onSuccess(int, String) and
 * onFailure(Throwable, String); both are delivered on the thread that created the handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * The URL of the request this handler answers, or null before it is sent.
     */
    public String getmURL() {
        return getRequestURI() == null ? null : getRequestURI().toString();
    }
}
