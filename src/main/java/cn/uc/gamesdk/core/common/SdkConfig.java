/*
 * Reads switches from ClientConfigProvider, building the whole config again on each call; a
 * missing or unparsable key yields false or the given default.
 */
package cn.uc.gamesdk.core.common;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.ClientConfigProvider;

/**
 * SDK的配置开关，取自客户端配置；没有配置的开关为false。
 */
public class SdkConfig {

    private static JSONObject config() {
        return ClientConfigProvider.getConfig();
    }

    public static boolean getBoolean(String key) {
        return config().optBoolean(key, false);
    }

    public static int getInt(String key, int defaultValue) {
        return config().optInt(key, defaultValue);
    }
}
