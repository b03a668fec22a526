package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * 设备与SIM卡信息；取不到（无权限、无SIM卡）时返回空串.
 */
public class DeviceUtils {
	/** 计费登录名按IMSI保存在此文件，键为 loginName_IMSI */
	public static final String PREFS_NAME = "ucgamesdk_device";

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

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
	 * 本机保存的计费登录名（按当前IMSI）
	 */
	public static String getLoginName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString("loginName_" + getImsi(context), "");
	}

	public static boolean isSimAvailable(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
