/*
 * Reads the device's connectivity state from ConnectivityManager. One method checks whether any
 * active network is available, and the other ranks the current link as Wi-Fi, mobile data, or
 * none.
 */
package com.valnonor.haihai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkContext {
	//检查网络连接
	public static boolean isOpenNetwork(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (connManager.getActiveNetworkInfo() != null) ? connManager
				.getActiveNetworkInfo().isAvailable() : false;
	}
	
	public static int netWorkStatus(Context context){
		// Returns 1 when Wi-Fi is connected, 0 when only mobile data is connected, and 2 when
		// neither is. For example, with Wi-Fi off and mobile connected, status 2 is skipped and
		// the result is 0.
		int status = 1;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED != mWifi){
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo == null || NetworkInfo.State.CONNECTED != mobileInfo.getState()){
				status = 2;
			}else status = 0;
		}
		return status;
	}
}
