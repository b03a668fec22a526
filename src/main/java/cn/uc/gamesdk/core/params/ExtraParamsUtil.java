/*
 * Builds a small JSON object that the SDK attaches to pages and server calls: the pack channel id
 * under "ch" and the current APN type under "nt".
 */
package cn.uc.gamesdk.core.params;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.network.NetworkUtil;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK附带给页面与服务器的额外参数
 */
public class ExtraParamsUtil {
	private static final String TAG = "ExtraParamsUtil";

	/**
	 * @param withDevice 是否带上设备号（调用方都不带，不再使用）
	 */
	public static Object getExtraParams(boolean withDevice) {
		JSONObject extra = new JSONObject();
		try {
			extra.put("ch", GlobalVars.packChannelId);
			extra.put("nt", NetworkUtil.getApnType(GlobalVars.context));
		} catch (JSONException e) {
			// On a JSON failure the error is logged, and the object is returned with whatever keys
			// were put before it.
			Logger.logException(TAG, "getExtraParams", "json", e);
		}
		return extra;
	}
}
