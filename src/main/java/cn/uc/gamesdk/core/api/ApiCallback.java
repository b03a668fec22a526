/*
 * Receives the result of ApiClient.callAsync, on that call's background thread.
 */
package cn.uc.gamesdk.core.api;

public interface ApiCallback {
	void onResult(ApiResult result);
}
