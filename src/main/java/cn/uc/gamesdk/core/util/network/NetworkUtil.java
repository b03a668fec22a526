/*
 * Reports connectivity from ConnectivityManager's active network; a missing manager or no active
 * network counts as disconnected.
 */
package cn.uc.gamesdk.core.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前接入类型：wifi，移动网络时为APN名称（如 cmwap、3gnet），无网络时为 none
	 */
	public static String getApnType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that is still connecting counts as none as well.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// For mobile data the extra info usually carries the access point name.
		String apn = info.getExtraInfo();
		if (apn == null || apn.length() == 0) {
			// 没有接入点名时用网络类型名；没有类型名的移动网络记为 mobile
			apn = info.getTypeName() != null ? info.getTypeName()
					: info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "unknown";
		}
		// Lower-casing aligns type names with APN names; for example, a mobile network with no APN
		// reports MOBILE and returns mobile.
		return apn.toLowerCase();
	}
}
