/*
 * Static checks on strings: whether text has the form of a mobile number, whether it is blank, and
 * whether fastjson can parse it.
 */
package com.valnonor.haihai.util;

import com.alibaba.fastjson.JSON;

public class StringUtils {

	/**
	 * An 11-digit mainland mobile number, e.g. 13812345678.
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
		// digits.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Null, empty or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isValidJsonString(String json) {
		if (isBlank(json)) {
			return false;
		}
		try {
			JSON.parse(json);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
