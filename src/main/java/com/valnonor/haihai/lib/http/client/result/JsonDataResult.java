/*
 * Wraps a server reply as a Result plus a generic data payload, built by newResult from the raw
 * response text. The accessors re-parse data.toString() with fastjson on every call, either into a
 * typed object or into a JSONObject from which one field is read. So data must print as JSON for
 * them to work.
 */
package com.valnonor.haihai.lib.http.client.result;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.StringUtils;

public class JsonDataResult<T> extends Result {

    private T data;

    public JsonDataResult() {
        super();
    }

    public JsonDataResult(StatusCode statusCode, long timestamp, T data) {
        super();

        super.code = "";
        this.data = data;
    }

    /**
     * 通过 接口返回数据 构造结果对象 json
     *
     * @param content 接口返回数据
     * @return 结果对象
     */
    public static JsonDataResult newResult(String content) {
        // When content fails StringUtils.isValidJsonString, an empty result with null data is
        // returned instead of null, so callers can still query it.
        JsonDataResult jsonDataResult = null;
        if (StringUtils.isValidJsonString(content)) {
            Log.d("JSON", JsonHelper.parseJsonDataResult(content).toString());
            jsonDataResult = JsonHelper.parseJsonDataResult(content);
        } else {
            jsonDataResult = new JsonDataResult();
        }
        return jsonDataResult;
    }

    /**
     * 获取结果中 实体
     *
     * @return 结果中的数据实体
     */
    public T getData(Class<T> clazz) {
        // Converts by turning data into text and parsing that text again into clazz; a null
        // payload gives null.
        return this.data == null ? null : JSON.parseObject(this.data.toString(), clazz);
    }

    public T getData(TypeReference<T> clazz) {
        return this.data == null ? null : JSON.parseObject(this.data.toString(), clazz);
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getIntValue(String field) {
        // Stays 0 when data is null or parses to null; fastjson's getIntValue also gives 0 for an
        // absent field.
        int vaue = 0;
        if (data != null) {
            JSONObject jsonObject = JSON.parseObject(this.data.toString());
            if (jsonObject != null)
                vaue = jsonObject.getIntValue(field);
        }
        return vaue;
    }

    public String getDataString() {
        return data == null ? "" : data.toString();
    }

    public String getString(String field) {
        String value = null;
        if (data != null) {
            JSONObject jsonObject = JSON.parseObject(this.data.toString());
            if (jsonObject != null)
                value = jsonObject.getString(field);
        }
        return value;
    }

    public T getData() {
        return data;
    }
}
