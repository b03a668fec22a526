/*
 * Keeps all login-related settings as one JSON object, stored as a single string in a private
 * SharedPreferences file. Every getter parses the whole string again through load. Every setter
 * goes through put, which reads the object, changes one key and writes the whole string back. Both
 * load and put are synchronized on the class, so two writers cannot lose each other's key.
 */
package cn.uc.gamesdk.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关的持久设置：一个JSON对象保存在SharedPreferences中
 */
public class LoginSettings {
	private static final String PREFS_NAME = "ucgamesdk_settings";
	private static final String KEY = "settings";

	private static synchronized JSONObject load() {
		// A missing entry reads as "{}", and text that fails to parse becomes an empty object, so
		// the getters then fall back to their defaults.
		String text = prefs().getString(KEY, "{}");
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static SharedPreferences prefs() {
		return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static synchronized void put(String name, Object value) {
		JSONObject json = load();
		try {
			json.put(name, value);
		} catch (JSONException e) {
			return;
		}
		// commit writes synchronously, so a load right after put sees the new value.
		prefs().edit().putString(KEY, json.toString()).commit();
	}

	public static void setLastLoginId(String id) {
		put("lastLoginId", id);
	}

	public static void setLastAccount(String account) {
		put("lastAccount", account);
	}

	public static void setGameAccount(String account) {
		put("gameAccount", account);
	}

	/** 自动登录失败后的一次重试是否已用 */
	public static boolean isRetried() {
		return load().optBoolean("retried", false);
	}

	public static void setRetried(boolean retried) {
		put("retried", retried);
	}

	/** 自动登录开启时，失败的登录可重试一次 */
	public static boolean isRetryAllowed() {
		return isAutoLogin();
	}

	public static boolean isAutoLogin() {
		return load().optBoolean("autoLogin", false);
	}

	/** 0 UC账号，1 游戏账号，3 手机号 */
	public static int getLoginType() {
		return load().optInt("loginType", 0);
	}

	public static void setLoginType(int type) {
		put("loginType", type);
	}

	/** 当前账号随机密码登录一次，计数加一 */
	public static synchronized void markRandomPasswordUsed() {
		// Synchronized so that reading the old count and writing count+1 happen as one step; for
		// example, a stored 2 becomes 3 under the same key.
		put(loginCountKey(), getLoginCount() + 1);
	}

	public static int getLoginCount() {
		return load().optInt(loginCountKey(), 0);
	}

	/** 每个账号一个计数：当前账号为GlobalVars.ucAccount，为空时为ucid */
	private static String loginCountKey() {
		// Example: ucAccount "abc" gives the key "loginCount.abc"; with ucAccount empty and ucid
		// 123 the key is "loginCount.123". Switching the current account therefore switches to a
		// separate counter.
		return "loginCount." + (StringUtil.isNotEmpty(GlobalVars.ucAccount) ? GlobalVars.ucAccount : String.valueOf(GlobalVars.ucid));
	}

	/** 上次登录的信息 */
	public static JSONObject getSessionInfo() {
		JSONObject json = load();
		JSONObject info = new JSONObject();
		try {
			// optString turns an absent key into an empty string, so the returned object always
			// has all four keys.
			info.put("lastLoginId", json.optString("lastLoginId"));
			info.put("lastAccount", json.optString("lastAccount"));
			info.put("gameAccount", json.optString("gameAccount"));
			info.put("loginType", json.optInt("loginType", 0));
		} catch (JSONException e) {
		}
		return info;
	}

	/** 后台计费线程开始的时间，-1 表示没有运行 */
	public static void setPayThreadTime(long time) {
		put("payThreadTime", time);
	}

	public static long getPayThreadTime() {
		return load().optLong("payThreadTime", -1);
	}

	/** 页面缓存：1 关闭，2 开启 */
	public static void setCacheMode(int mode) {
		put("cacheMode", mode);
	}

	public static int getCacheMode() {
		return load().optInt("cacheMode", 2);
	}
}
