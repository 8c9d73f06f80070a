/*
 * Keeps each chat contact as JSON in a private preferences file under its IM username; getHXUser
 * returns null for a name never saved.
 */
package com.valnonor.haihai.hx.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Local store of chat contacts, keyed by IM username.
 */
public class HXUserDao {
	private static HXUserDao instance;
	private Context context;

	private HXUserDao(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized HXUserDao getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new HXUserDao(context);
		}
		return instance;
	}

	private SharedPreferences store() {
		return context.getSharedPreferences("hx_users", Context.MODE_PRIVATE);
	}

	public HXUser getHXUser(String username) {
		String json = store().getString(username, null);
		return json == null ? null : JSON.parseObject(json, HXUser.class);
	}

	public void saveContact(HXUser user) {
		// A later save for the same username replaces the earlier record; commit writes it before
		// returning.
		store().edit().putString(user.getUsername(), JSON.toJSONString(user)).commit();
	}
}
