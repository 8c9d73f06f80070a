package com.valnonor.haihai.lib.http.client.result;

/**
 * A server answer with its payload: data arrives as fastjson's JSONObject, JSONArray or a plain
 * value, as the server sent it.
 */
public class DataJsonResult<T> extends Result {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
