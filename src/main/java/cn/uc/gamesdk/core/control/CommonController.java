/*
 * Holds two static helpers: one sends a request to the SDK server with the current session id
 * added to its data, and the other hands an Intent for a business screen to the SDK callback
 * listener rather than starting it.
 */
package cn.uc.gamesdk.core.control;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonController {
	private static final String LOG_TAG = "CommonCtrl";

	/**
	 * 调用sdk 服务器接口
	 * 
	 * @param paramObj
	 *            {url:请求地址,service:服务代码,data:请求参数}
	 * @return 请求结果；构造请求参数出错时返回数据为空字符串的结果
	 */
	public static ApiResult callSdkServer(JSONObject paramObj) {
		ApiResult result = null;
		try {
			// A missing url gives null and a missing service gives an empty string, and
			// ApiClient.call receives both as they are.
			String url = paramObj.optString("url", null);
			String method = paramObj.optString("service");
			JSONObject data = paramObj.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
				Logger.warn(LOG_TAG, "callSdkServer", "paramObj 没有data传递");
			}
			// sid is written on every call and replaces any sid the caller put in data.
			data.put("sid", GlobalVars.currentSid);
			result = ApiClient.call(url, method, data.toString(), "core_3.2.3");
		} catch (JSONException e) {
			Logger.report(LOG_TAG, "callSdkServer", "json", e.getMessage(), e, 2,
					"core_3.2.3");
			result = ApiResult.success("");
		}
		return result;
	}

	/**
	 * 业务界面
	 */
	public static void showUiBusiness(String uiBus, String url) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("uiBusiness", uiBus);
		extras.putString("url", url);
		// The extras travel nested as one Bundle under the key data, so the receiver must unpack
		// it.
		extras.putInt("activity_work_type", 2);
		extras.putString("from", "core");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", extras);
		Bundle result = new Bundle();
		result.putParcelable("intent", intent);
		// The listener must be set on CoreDispatcher before this runs, and it receives code 0 with
		// the Intent under the key intent.
		CoreDispatcher.getInstance().getSdkCallbackListener().callback(0,
				result);
	}
}
