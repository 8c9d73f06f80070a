package com.valnonor.haihai.lib.http.asynchronousHttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Response handler of the app's HTTP client. Callers override onSuccess(int, String) and
 * onFailure(Throwable, String); both are delivered on the thread that created the handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * loopj 1.4.4 reaches the handler from its messages through a weak reference only, so an
     * answer was dropped when the handler was collected before delivery: each message is posted
     * here instead, holding the handler until it is delivered.
     */
    private final Handler poster = Looper.myLooper() == null ? null : new Handler();

    @Override
    protected void sendMessage(final Message msg) {
        if (poster == null || getUseSynchronousMode()) {
            super.sendMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            poster.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(msg);
                }
            });
        }
    }

    /**
     * The URL of the request this handler answers, or null before it is sent.
     */
    public String getmURL() {
        return getRequestURI() == null ? null : getRequestURI().toString();
    }
}
