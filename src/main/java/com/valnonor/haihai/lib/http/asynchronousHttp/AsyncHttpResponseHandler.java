package com.valnonor.haihai.lib.http.asynchronousHttp;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Response handler of the app's HTTP client. Callers override onSuccess(int, String) and
 * onFailure(Throwable, String); both are delivered on the thread that created the handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * Handlers whose answers are on their way: loopj's Handler reaches its handler only through a
     * weak reference, so an answer queued when the garbage collector runs would be dropped.
     */
    private static final Set<AsyncHttpResponseHandler> answering =
            Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    /**
     * The URL of the request this handler answers, or null before it is sent.
     */
    public String getmURL() {
        return getRequestURI() == null ? null : getRequestURI().toString();
    }

    @Override
    protected void sendMessage(Message msg) {
        answering.add(this);
        super.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE) {
            answering.remove(this);
        }
    }
}
