/*
 * Thin static wrappers over fastjson that turn JSON text, or objects fastjson has already parsed,
 * into typed results. The TypeReference overload keeps generic type arguments that a plain Class
 * cannot carry. The String-only overload and the other two parsers map into fixed result classes.
 */
package com.valnonor.haihai.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.lib.http.client.result.JsonDataResult;
import com.valnonor.haihai.lib.http.client.result.Result;

import java.util.List;

/**
 * 解析JSON数据
 */
public class JsonHelper {

	public final static <V> V parseData(JSONObject object, Class<V> type) {
		return JSON.toJavaObject(object, type);
	}
	
	public final static <V> List<V> parseDataArray(JSONArray array, Class<V> type) {
		// Serializes the array back to text and parses it again, so each element is built as a new
		// V instead of staying a JSONObject.
		return JSON.parseArray(array.toJSONString(), type);
	}
	
	/**
	 * 解析数据JSON
	 */
	public final static <T> T parseDataJson(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}

	public final static DataJsonResult parseDataJson(String json) {
		return JSON.parseObject(json, DataJsonResult.class);
	}

	public final static JsonDataResult parseJsonDataResult(String json) {
		return JSON.parseObject(json, JsonDataResult.class);
	}

	public final static Result parseResult(String json) {
		return JSON.parseObject(json, Result.class);
	}

}
