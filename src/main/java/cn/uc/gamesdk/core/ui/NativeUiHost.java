/*
 * Hosts one SDK web page inside a given activity: a vertical layout with a hidden title bar above
 * a WebView that fills the rest. The page calls exec through the ucSdkBridge JavaScript object,
 * which hands the call to ServiceController with this object as the ServiceContext; asynchronous
 * results come back through sendJavascript. The owning activity forwards its lifecycle, new
 * intents and back key to the matching methods. addView attaches the layout and finish detaches
 * it.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.api.ServiceContext;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.service.ServiceController;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 在绑定的Activity中显示一个SDK业务页面，页面通过 js 对象 ucSdkBridge 调用SDK服务
 */
public class NativeUiHost implements ServiceContext {
	private static final String TAG = "NativeUiHost";
	/** 页面调用服务的js对象名 */
	public static final String JS_INTERFACE = "ucSdkBridge";

	private Activity activity;
	private LinearLayout layout;
	private TextView titleView;
	private WebView webView;
	/**
	 * Volatile because load and onPageStarted write it on the main thread, while getCurrentDomain,
	 * used by service code, may read it from the bridge or pool threads.
	 */
	private volatile String currentUrl = "";
	/**
	 * Stops addView from adding the layout twice; finish clears it.
	 */
	private boolean showing = false;

	/**
	 * @param bundle 页面参数：uiBusiness、url（为空时打开业务的默认地址）
	 */
	public NativeUiHost(Activity activity, Bundle bundle) {
		this.activity = activity;
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(activity);
		titleView.setVisibility(View.GONE);
		webView = new WebView(activity);
		// 调试模式下长按页面打开调试菜单
		if (GlobalVars.debugMode) {
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					WebViewController.getInstance().showDebugDialog(v);
					return true;
				}
			});
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, JS_INTERFACE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
			}
		});
		layout.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 lets the WebView take all the space below the title bar.
		layout.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		load(bundle);
	}

	private void load(Bundle bundle) {
		String url = bundle.getString("url");
		if (StringUtil.isEmpty(url)) {
			url = ExternalLinkHandler.getPageUrl(bundle.getString("uiBusiness"), "", "");
		}
		Logger.log(TAG, "load", url);
		// Set before loading, so getCurrentDomain is right even before onPageStarted fires.
		currentUrl = url;
		// 调试菜单可能已改了缓存设置
		webView.getSettings().setCacheMode(LoginSettings.getCacheMode() == 1 ? WebSettings.LOAD_NO_CACHE
				: WebSettings.LOAD_DEFAULT);
		webView.loadUrl(url);
	}

	/**
	 * 页面调用SDK服务
	 * 
	 * @return 同步动作的结果JSON；异步动作的结果以 ucSdkCallback(callbackId, 结果, 是否保留回调) 送达
	 */
	@JavascriptInterface
	public String exec(String service, String action, String args, String callbackId) {
		// Runs on the WebView's JavaScript bridge thread, not the main thread. For synchronous
		// actions, ServiceController blocks here until the main thread has run them.
		return ServiceController.execute(this, webView, service, action, args, callbackId);
	}

	/** 把页面放进Activity，已显示时不再重复 */
	public void addView() {
		if (!showing) {
			activity.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			showing = true;
			// retain is called once per showing, because the flag blocks repeated calls.
			WebViewController.getInstance().retain();
		}
	}

	/** 新的页面参数在 data 中；登录浮窗页（类型5）交给 WebViewController 打开 */
	public void onNewIntent(Intent intent) {
		Bundle bundle = intent.getBundleExtra("data");
		// A missing data bundle leaves the current page as it is.
		if (bundle != null && bundle.getInt("activity_work_type") == 5) {
			WebViewController.getInstance().show(bundle);
		} else if (bundle != null) {
			load(bundle);
		}
	}

	public void onResume() {
		// resumeTimers undoes the pauseTimers from onStop; those timers are shared by all WebViews
		// in the process.
		webView.resumeTimers();
		webView.onResume();
	}

	public void onPause() {
		webView.onPause();
	}

	public void onStop() {
		webView.pauseTimers();
	}

	public void onLowMemory() {
		webView.clearCache(false);
	}

	/**
	 * 返回键：页面能后退时后退，否则关闭页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			WebViewController.getInstance().closePage();
		}
		// Always returns true, so every key passed here is consumed, whatever its code.
		return true;
	}

	public void privateClearWebviewCache() {
		webView.clearCache(true);
	}

	public boolean isShowing() {
		return showing;
	}

	/** 把页面从Activity移除 */
	public void finish() {
		// Cleared first, so isShowing is already false before the posted removal runs.
		showing = false;
		// 从登录浮窗打开的页面已关闭：登录浮窗重新显示，返回键可再次取消登录
		if (GlobalVars.isJumpToH5FromWidget) {
			GlobalVars.isJumpToH5FromWidget = false;
			PageManager.getPage(6, activity).show();
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Checked again on the main thread, because the layout may already have been
				// removed by then.
				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
			}
		});
	}

	public void onDestroy() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				webView.destroy();
			}
		});
	}

	/**
	 * 设置页面外的原生样式
	 * 
	 * @param style title：标题栏文字，为空时隐藏标题栏
	 */
	public void setUiStyle(final JSONObject style) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Keys other than title are ignored, and a style without a title key leaves the
				// current title unchanged.
				if (style.has("title")) {
					String title = style.optString("title");
					titleView.setText(title);
					titleView.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	public Context getContext() {
		return activity;
	}

	public String getCurrentDomain() {
		// A URL whose host cannot be read, such as one without a scheme, gives "localhost".
		String host = Uri.parse(currentUrl).getHost();
		return StringUtil.isEmpty(host) ? "localhost" : host;
	}

	public void runOnUiThread(Runnable action) {
		activity.runOnUiThread(action);
	}

	public void sendJavascript(final String js) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// evaluateJavascript must be called on the main thread, so the call is posted
				// there.
				webView.evaluateJavascript(js, null);
			}
		});
	}
}
