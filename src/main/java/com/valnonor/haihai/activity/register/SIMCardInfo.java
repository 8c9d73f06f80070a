/*
 * Reads phone details from the telephony system service fetched once in the constructor. The
 * getters query the service on each call, and the carrier lookup also stores the subscriber ID it
 * read in a field.
 */
package com.valnonor.haihai.activity.register;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 功能：SIM卡信息，包括手机号码
 **/
public class SIMCardInfo {
	
	private TelephonyManager telephonyManager;
	private String IMSI;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}
	
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	// 返回运营商名称
	public String getProvidersName() {
		// The first five digits of the subscriber ID pick the carrier name. A null ID, or any
		// prefix not listed, returns null.
		String ProvidersName = null;
		IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		if (IMSI == null) {
			return ProvidersName;
		}
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}
}
