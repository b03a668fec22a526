/*
 * Null-tolerant JSON readers, each returning the given default when the object itself is null.
 */
package cn.uc.gamesdk.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取，对象为null时返回默认值
 */
public class JsonUtils {

	public static String optString(JSONObject json, String key, String def) {
		// isNull also catches an explicit JSON null, which optString alone would return as the
		// text "null".
		if (json == null || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static int optInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static JSONArray optArray(JSONObject json, String key, JSONArray def) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		// A key that holds a non-array value also falls back to def.
		return array == null ? def : array;
	}
}
