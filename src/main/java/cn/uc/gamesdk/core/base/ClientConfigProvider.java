/*
 * Builds a new JSON object of client settings on every call, so it reflects the current server
 * property, cache mode and debug flag.
 */
package cn.uc.gamesdk.core.base;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端的设置，供页面读取
 */
public class ClientConfigProvider {
	private static final String TAG = "ClientConfigProvider";

	public static JSONObject getConfig() {
		JSONObject config = new JSONObject();
		try {
			// With no server configured the value is null, so org.json leaves the key out.
			config.put("serverUrl", ApiClient.getServerUrl());
			config.put("cacheMode", LoginSettings.getCacheMode());
			config.put("debugMode", GlobalVars.debugMode);
		} catch (JSONException e) {
			Logger.logException(TAG, "getConfig", "json", e);
		}
		return config;
	}
}
