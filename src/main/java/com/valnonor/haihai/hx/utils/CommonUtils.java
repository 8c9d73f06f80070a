package com.valnonor.haihai.hx.utils;

import android.os.Environment;

public class CommonUtils {

	/**
	 * Whether external storage is mounted, where recordings are kept.
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
