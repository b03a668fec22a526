/*
 * Process-wide static state of the SDK, read and written directly by other classes: the game's
 * context and main-thread handler, game parameters, the logged-in session and login-screen flags.
 * save copies only part of it into a Bundle: the debug and widget flags, the session identity and
 * the three game ids. restore writes those back. Everything else, such as the random password, the
 * current login input and the notification counts, keeps whatever value it has after a restore.
 */
package cn.uc.gamesdk.global;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK全局状态
 */
public class GlobalVars {
	/** 游戏的Context，由SDK初始化时设置 */
	public static Context context = null;
	/** 主线程Handler */
	public static Handler globalHandler = null;
	public static boolean debugMode = false;
	public static boolean isUsingLoginWidget = false;
	public static GameParamInfo gameParam = null;
	public static int packChannelId = 0;
	public static String gameAccountTitle = "";
	public static PaymentInfo paymentInfo = null;

	/** 当前会话 */
	public static String currentSid = "";
	public static int ucid = 0;
	public static String ucAccount = "";
	public static String gameName = "";
	public static String nickname = "";
	public static boolean isRandomPassword = false;
	public static String randomPassword = "";
	public static boolean isGuest = false;
	public static boolean loginSucceeded = false;
	/**
	 * The input of the current login; save does not keep it.
	 */
	public static LoginVo curLoginVo = null;
	public static String defaultUcid = "";

	/** 登录界面状态 */
	public static boolean isLoginInteractionMode = false;
	public static boolean isJumpToH5FromWidget = false;
	public static boolean isAlphaOrNotOpen = false;
	public static boolean isSdkShowing = false;

	/** 菜单 -> (功能 -> 通知数量) */
	public static Map<String, Map<String, Integer>> menuItemNotificationCount = new HashMap<String, Map<String, Integer>>();

	/**
	 * 进程被回收前保存会话状态
	 */
	public static Bundle save() {
		Bundle state = new Bundle();
		state.putBoolean("debugMode", debugMode);
		state.putBoolean("isUsingLoginWidget", isUsingLoginWidget);
		state.putString("currentSid", currentSid);
		state.putInt("ucid", ucid);
		state.putString("ucAccount", ucAccount);
		state.putString("gameName", gameName);
		state.putString("nickname", nickname);
		state.putBoolean("isGuest", isGuest);
		// Without gameParam the three ids are left out, and restore detects this by the missing
		// gameId key.
		if (gameParam != null) {
			state.putInt("cpId", gameParam.getCpId());
			state.putInt("gameId", gameParam.getGameId());
			state.putInt("serverId", gameParam.getServerId());
		}
		return state;
	}

	/**
	 * 恢复 save 保存的会话状态
	 */
	public static void restore(Bundle state) {
		debugMode = state.getBoolean("debugMode");
		isUsingLoginWidget = state.getBoolean("isUsingLoginWidget");
		// Strings fall back to empty when absent; missing ints and booleans read as 0 and false.
		currentSid = state.getString("currentSid", "");
		ucid = state.getInt("ucid");
		ucAccount = state.getString("ucAccount", "");
		gameName = state.getString("gameName", "");
		nickname = state.getString("nickname", "");
		isGuest = state.getBoolean("isGuest");
		// A fresh GameParamInfo carries only the three ids, so serverName and the feature switches
		// go back to their defaults of an empty name and both features on.
		if (state.containsKey("gameId")) {
			gameParam = new GameParamInfo();
			gameParam.setCpId(state.getInt("cpId"));
			gameParam.setGameId(state.getInt("gameId"));
			gameParam.setServerId(state.getInt("serverId"));
		}
	}
}
