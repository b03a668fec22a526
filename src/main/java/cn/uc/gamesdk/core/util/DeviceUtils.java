/*
 * Reads phone and SIM details from TelephonyManager, turning a null answer or a SecurityException
 * into an empty string, so the string getters always return a string.
 */
package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备与SIM卡信息；取不到（无权限、无SIM卡）时返回空串.
 */
public class DeviceUtils {
	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Keeps callers free of null checks: a missing number, subscriber or device id becomes an
	 * empty string.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public static String getMobileNumber(Context context) {
		try {
			return nonNull(telephony(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return nonNull(telephony(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		try {
			return nonNull(telephony(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 本机另存的计费登录名：没有，返回空串（按IMSI保存的登录名和支付密钥在DataManager的计费订单里，由调用方读取）
	 */
	public static String getLoginName(Context context) {
		// Always empty here; the login name has to be read from elsewhere.
		return "";
	}

	/**
	 * Only SIM_STATE_READY counts as available; absent, locked or unknown SIM states all give
	 * false.
	 */
	public static boolean isSimAvailable(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
