/*
 * Sends a game data record, made of a category and JSON content, to the gameData service
 * asynchronously under the current session id, and failures are only logged.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.api.ApiCallback;
import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.api.request.GameDataRequest;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalDataController {
	protected static final String LOG_TAG = "ExternalDataCtrl";

	public static void submitExternalData(String category, JSONObject content) {
		GameDataRequest request = new GameDataRequest();
		request.setSid(GlobalVars.currentSid);
		try {
			// If building the data throws, the request is still sent without its data set.
			request.setData(buildExternalData(category, content));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The call returns at once, and the callback only logs a warning on failure, so nothing
		// reaches the caller.
		ApiClient.callAsync("ucid.game.gameData", request, new ApiCallback() {

			@Override
			public void onResult(ApiResult result) {
				if (!result.isSuccess()) {
					Logger.warn(LOG_TAG, "submitExternalData", "游戏数据收集接口出错," + "出错代码:" + result.getCode()
							+ ",出错信息:" + result.getMessage());
				}
			}
		}, "core_3.2.3");
	}

	/**
	 * 构建外部调用上传的参数
	 */
	private static JSONObject buildExternalData(String category, JSONObject content)
			throws JSONException {
		// JSONObject.put with a null value removes the key, so a null content or category is
		// simply left out.
		JSONObject result = new JSONObject();
		result.put("content", content);
		result.put("category", category);
		return result;
	}
}
