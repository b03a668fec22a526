/*
 * Signs data or checks a signature by calling an SDK server service that picks the key by business
 * or domain. sign and verify both build the same five-field JSON through call, differing only in
 * the service name and whether sign is filled, and wrap the server's reply in Result.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用SDK服务器上业务（或域名）的密钥为页面数据签名、验签
 */
public class SignatureHelper {
	private static final String TAG = "SignatureHelper";

	/** 签名或验签的结果 */
	public static class Result {
		private JSONObject result;

		Result(JSONObject result) {
			this.result = result;
		}

		/** 服务器的应答（code、msg、data） */
		public JSONObject getResult() {
			return result;
		}
	}

	/**
	 * @param business 业务或页面域名，决定所用的密钥
	 * @param ver 密钥版本
	 * @param mode 签名算法
	 */
	public static Result sign(String data, String business, String ver, String mode) {
		// sign is null here, and JSONObject.put with a null value removes the key, so no sign
		// field is sent.
		return call("ucid.data.sign", data, null, business, ver, mode);
	}

	public static Result verify(String data, String sign, String mode, String domain, String ver) {
		// The parameter order differs from sign: mode comes before domain, and domain fills the
		// business field.
		return call("ucid.data.verifySign", data, sign, domain, ver, mode);
	}

	private static Result call(String service, String data, String sign, String business,
			String ver, String mode) {
		JSONObject params = new JSONObject();
		try {
			params.put("data", data);
			params.put("sign", sign);
			params.put("business", business);
			params.put("ver", ver);
			params.put("mode", mode);
		} catch (JSONException e) {
			// On a JSON error, the fields already added are still sent.
			Logger.logException(TAG, service, "json", e);
		}
		// The reply is converted with toJson whether it succeeded or failed, so callers must read
		// its code.
		return new Result(ApiClient.call(null, service, params.toString(), LoginConstants.VERSION).toJson());
	}
}
