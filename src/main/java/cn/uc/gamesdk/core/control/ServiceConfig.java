/*
 * Loads the bundled service config JSON array from the SDK assets through FileStreamUtil and
 * ApiClient.read. Any failure, whether a missing asset, a read error or malformed JSON, is logged
 * and returns an empty array, so callers never get null.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.control.io.FileStreamUtil;

import org.json.JSONArray;

/**
 * SDK随带的 sdkServer_service_config.json：哪些服务的哪些字段需要加密
 */
public class ServiceConfig {
	private static final String TAG = "ServiceConfig";
	public static final String CONFIG_FILE = "sdkServer_service_config.json";

	/**
	 * @return [{service, fields:[{name, securityFmt}]}]，文件缺失或有误时为空数组
	 */
	public static JSONArray getConfig() {
		try {
			return new JSONArray(ApiClient.read(FileStreamUtil.openFileStream(CONFIG_FILE)));
		} catch (Exception e) {
			Logger.log(TAG, "getConfig", "没有可用的" + CONFIG_FILE);
			return new JSONArray();
		}
	}
}
