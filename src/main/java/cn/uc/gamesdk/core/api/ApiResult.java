/*
 * Uniform result of an SDK server call: code, message, data object and, when built from text, the
 * raw response. Code 1 is success; the other constants are local or server failure codes, and the
 * factories build results without a server round trip.
 */
package cn.uc.gamesdk.core.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器的应答 {code, msg, data}，code 为 1 表示成功
 */
public class ApiResult {
	public static final int SUCCESS = 1;
	/** 服务器没有响应或响应不是协议格式 */
	public static final int NO_RESPONSE = 99;
	/** 连不上服务器 */
	public static final int NETWORK_ERROR = -3;
	/** 请求被取消 */
	public static final int CANCELLED = -11;
	/** 服务器报告所带的sid已失效 */
	public static final int SID_INVALID = 130;
	/** 本地出错，没有更具体的代码 */
	public static final int LOCAL_ERROR = -1;

	private int code;
	private String message;
	private JSONObject data;
	/**
	 * Null unless the result came from parse or success.
	 */
	private String response;

	public ApiResult(int code, String message, JSONObject data) {
		this.code = code;
		// Message and data are never null after construction, so getMessage and getData need no
		// null checks.
		this.message = message == null ? "" : message;
		this.data = data == null ? new JSONObject() : data;
	}

	/**
	 * 解析服务器的应答文本
	 */
	public static ApiResult parse(String response) {
		ApiResult result;
		try {
			JSONObject json = new JSONObject(response);
			// A missing or non-numeric code throws and is treated as a non-protocol response; msg
			// and data are optional.
			result = new ApiResult(json.getInt("code"), json.optString("msg"), json.optJSONObject("data"));
		} catch (JSONException e) {
			result = new ApiResult(NO_RESPONSE, "不是SDK Server协议响应", null);
		}
		// The raw text is kept even when parsing failed, so getResponse shows what the server
		// sent.
		result.response = response;
		return result;
	}

	/** 提示性结果，不是成功 */
	public static ApiResult notice(int code, String msg) {
		return new ApiResult(code, msg, null);
	}

	public static ApiResult failure(int code, String msg) {
		return new ApiResult(code, msg, null);
	}

	public static ApiResult failure(String msg) {
		return new ApiResult(LOCAL_ERROR, msg, null);
	}

	/**
	 * 成功结果；data 不是JSON对象文本时数据为空
	 */
	public static ApiResult success(String data) {
		// Invalid text leaves json null, which the constructor turns into an empty object; the
		// code is still SUCCESS.
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
		}
		ApiResult result = new ApiResult(SUCCESS, "", json);
		result.response = data;
		return result;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public boolean isSidInvalid() {
		return code == SID_INVALID;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getData() {
		return data;
	}

	/** 服务器应答原文 */
	public String getResponse() {
		return response;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", message);
			json.put("data", data);
		} catch (JSONException e) {
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
