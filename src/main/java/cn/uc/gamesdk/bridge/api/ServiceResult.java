/*
 * Result of a service call, turned into a JavaScript call of ucSdkCallback on the page.
 */
package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * 服务调用的结果，以JSON交给页面
 */
public class ServiceResult {
	/** 页面的回调函数 */
	public static final String JS_CALLBACK = "ucSdkCallback";

	public enum Status {
		NO_RESULT, OK
	}

	private Status status;
	private JSONObject message;
	private boolean keepCallback = false;

	public ServiceResult(Status status) {
		this(status, null);
	}

	public ServiceResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	/** 结果之后还会有回调时保留页面的回调 */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/**
	 * @return 以此结果调用页面回调的js
	 */
	public String toSuccessCallbackString(String callbackId) {
		// Example: callbackId "c1", message {"a":1} and keepCallback false give
		// ucSdkCallback("c1",{"a":1},false); quote escapes the id, and a null message sends {}.
		return JS_CALLBACK + "(" + JSONObject.quote(callbackId) + "," + toString() + ","
				+ keepCallback + ");";
	}

	@Override
	public String toString() {
		return message == null ? "{}" : message.toString();
	}
}
