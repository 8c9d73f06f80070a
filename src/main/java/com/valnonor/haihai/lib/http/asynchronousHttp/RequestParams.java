package com.valnonor.haihai.lib.http.asynchronousHttp;

/**
 * Query parameters. loopj only sends String values, so numbers and booleans are turned into their
 * text before they are stored.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }
}
