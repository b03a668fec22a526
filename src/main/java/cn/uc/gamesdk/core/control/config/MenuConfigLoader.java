/*
 * Fetches the menu configuration from the server for the current session. load sends the current
 * sid from GlobalVars. On failure it logs the code and message and returns null; otherwise it
 * builds a MenuConfig from the reply's data.
 */
package cn.uc.gamesdk.core.control.config;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.data.menu.model.MenuConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从SDK服务器（服务 ucid.menu.config）读取菜单配置
 */
public class MenuConfigLoader {
	private static final String TAG = "MenuConfigLoader";
	public static final String SERVICE = "ucid.menu.config";

	/**
	 * @return 菜单配置，取不到时为 null
	 */
	public MenuConfig load() {
		JSONObject data = new JSONObject();
		try {
			// If currentSid is null, put removes the key, so the request carries no sid.
			data.put("sid", GlobalVars.currentSid);
		} catch (JSONException e) {
		}
		ApiResult result = ApiClient.call(null, SERVICE, data.toString(), LoginConstants.VERSION);
		if (!result.isSuccess()) {
			Logger.log(TAG, "load", "菜单配置读取失败 " + result.getCode() + " " + result.getMessage());
			return null;
		}
		return new MenuConfig(result.getData());
	}
}
