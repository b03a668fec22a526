/*
 * Builds the address of an SDK page from a business id, an optional query string and an optional
 * fragment, and opens it through CommonController. It can also open a native page after recording
 * which page the user came from.
 */
package cn.uc.gamesdk.core.ui;

import android.os.Bundle;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.control.CommonController;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.service.CommonService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按业务id打开SDK的页面
 */
public class ExternalLinkHandler {
	private static final String TAG = "ExternalLinkHandler";

	/**
	 * 业务页面的地址
	 * 
	 * @param hash 页面锚点，可为空
	 * @param params 已编码的GET参数，可为空
	 */
	public static String getPageUrl(String business, String hash, String params) {
		// Example: business "pay", params "a=1" and hash "top" give the server URL followed by
		// "page/pay?a=1#top". The query is added before the fragment because a fragment must come
		// last.
		String url = ApiClient.getServerUrl() + "page/" + business;
		if (StringUtil.isNotEmpty(params)) {
			url += "?" + params;
		}
		if (StringUtil.isNotEmpty(hash)) {
			url += "#" + hash;
		}
		return url;
	}

	public static void open(String business) {
		open(business, "", "");
	}

	public static void open(String business, String hash, String params) {
		Logger.log(TAG, "open", business);
		CommonController.showUiBusiness(business, getPageUrl(business, hash, params));
	}

	/**
	 * 从H5页面打开原生页面，并记下来源供之后的页面读取
	 * 
	 * @param pageId 原生页面类型
	 * @param uiBusiness 来源页面的业务
	 */
	public static void openNativePage(int pageId, String uiBusiness) {
		JSONObject source = new JSONObject();
		try {
			source.put("pageId", pageId);
			source.put("uiBusiness", uiBusiness);
		} catch (JSONException e) {
			Logger.logException(TAG, "openNativePage", "json", e);
		}
		// Stored before the show is posted, so the native page can read its source once it opens.
		CommonService.currentNativeSourcePageInfo = source;
		final Bundle bundle = new Bundle();
		// WebViewController.show receives the same work type 5 that NativeUiHost.onNewIntent hands
		// over to it.
		bundle.putInt("activity_work_type", 5);
		bundle.putInt("login_view_type", pageId);
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				WebViewController.getInstance().show(bundle);
			}
		});
	}
}
