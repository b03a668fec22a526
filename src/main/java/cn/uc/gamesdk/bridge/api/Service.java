/*
 * Base for services a page can call: init stores the host and WebView, then execute runs one
 * action, on the calling thread when isSynch returns true.
 */
package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * H5页面可调用的服务
 */
public abstract class Service {
	protected ServiceContext ctx;
	protected WebView webView;

	/** 设置调用所在的页面宿主 */
	public void init(ServiceContext ctx, WebView webView) {
		this.ctx = ctx;
		this.webView = webView;
	}

	/**
	 * @return 结果，动作不存在时可为null
	 */
	public abstract ServiceResult execute(String action, JSONObject args, String callbackId);

	/** 是否在调用线程中同步执行 */
	public abstract boolean isSynch(String action);
}
