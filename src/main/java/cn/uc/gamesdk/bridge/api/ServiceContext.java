/*
 * Host through which services reach the Android context, the current page's domain and its
 * JavaScript.
 */
package cn.uc.gamesdk.bridge.api;

import android.content.Context;

/**
 * 服务运行所在的页面宿主
 */
public interface ServiceContext {
	Context getContext();

	/** 当前页面的域名，本地页面为 localhost */
	String getCurrentDomain();

	void runOnUiThread(Runnable action);

	/** 在页面中执行一段js，可在任意线程调用 */
	void sendJavascript(String js);
}
