/*
 * Abstract response handler that subclasses extend by implementing handleJsonData; its own
 * onSuccess and onFailure only log the status, URL and body under the API tag.
 */
package com.valnonor.haihai.lib.http.client.result;

import android.util.Log;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;

import java.io.Serializable;

public abstract class JsonResultHandler<T> extends AsyncHttpResponseHandler implements Serializable {

    /**
     * Protected so subclasses can set them; read back through getResult and getThrowable.
     */
    protected Result result;
    protected Throwable throwable;

    public abstract void handleJsonData(JsonDataResult<T> jsonDataResult);

    @Override
    public void onSuccess(int statusCode, String content) {
        Log.d("API", "statusCode: " + statusCode + " content: " + content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Log.d("API",  getmURL() + " error: " + error.getMessage() + " content: " + content);
    }

    public Result getResult() {
        return result;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
