/*
 * Keeps each group chat as JSON in a private preferences file under its IM group id, read back
 * with the same JSON library; callers share one instance per application context.
 */
package com.valnonor.haihai.hx.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Local store of group chats, keyed by IM group id.
 */
public class HXGroupDao {
	private static HXGroupDao instance;
	private Context context;

	private HXGroupDao(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized HXGroupDao getInstance(Context context) {
		// Rebuilt when called with a context of a different application, so the store reads that
		// application's preferences.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new HXGroupDao(context);
		}
		return instance;
	}

	private SharedPreferences store() {
		return context.getSharedPreferences("hx_groups", Context.MODE_PRIVATE);
	}

	public HXGroup getHXGroup(String imGroupId) {
		String json = store().getString(imGroupId, null);
		return json == null ? null : JSON.parseObject(json, HXGroup.class);
	}

	public void saveGroup(HXGroup group) {
		store().edit().putString(group.getImGroupId(), JSON.toJSONString(group)).commit();
	}
}
