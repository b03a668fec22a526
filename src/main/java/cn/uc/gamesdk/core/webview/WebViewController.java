/*
 * Keeps one shared controller that binds a host Activity implementing IActivityControl and shows
 * either a NativeUiHost page or a login page inside it. show() picks what to open from the
 * bundle's "activity_work_type". The listener registered on the Activity forwards lifecycle,
 * new-intent, low-memory and back-key events to the current page. openCount, raised by retain()
 * and lowered by release(), decides when destroy() finishes both the page and the Activity.
 */
package cn.uc.gamesdk.core.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.ui.NativeUiHost;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * <b>窗口控制器</b><br>
 * 管理SDK在绑定的Activity中显示的页面
 */
public class WebViewController {
	private static final String TAG = "SdkWebViewCtrl";

	/** 自身的单例 */
	private static WebViewController instance = null;
	/** 回调Activity */
	private Activity activity = null;
	/** 当前显示的页面 */
	private NativeUiHost webPage = null;
	/** 是否自动显示页面视图 */
	public boolean autoAddView = true;

	/**
	 * 获得单例
	 * 
	 * @return WebViewController
	 */
	public static synchronized WebViewController getInstance() {
		// Lazily created under the class lock, so concurrent first calls share one controller.
		if (instance == null) {
			instance = new WebViewController();
		}
		return instance;
	}

	/**
	 * 以链式结构设置Activity并返回单例，可以先bindActivity再show
	 * 
	 * @param activity
	 *            实现了IActivityControl时才会绑定
	 * @return 单例
	 */
	public WebViewController bindActivity(Activity activity) {
		// An Activity that does not implement IActivityControl is ignored, and any previously
		// bound Activity stays in place.
		if (activity != null && activity instanceof IActivityControl) {

			((IActivityControl) activity)
					.setListener(callbackListener);
			this.activity = activity;
		}

		return instance;
	}

	/**
	 * 用于接收必要的参数，启动一个activity
	 * @param bundle 启动参数
	 */
	public void show(Bundle bundle) {
		Logger.log(TAG, "show", "==activity show==");
		// show() does nothing until bindActivity() has stored an Activity; a bundle holding
		// "state" restores GlobalVars and tears everything down instead of opening a page.
		if(activity == null) {
			return;
		}
		// 带有保存的状态时恢复数据并关闭
		if (bundle != null && bundle.containsKey("state")) {
			//恢复数据
			GlobalVars.restore(bundle.getBundle("state"));
			// 关闭Activity
			destroy();
		} else if (bundle != null) {
			// 根据不同的类型打开不同的窗口
			switch(bundle.getInt("activity_work_type")) {
			// Types 1 to 4 share the single page; a missing key reads as 0 and, like any value
			// other than 1 to 5, opens nothing.
			case 1:
			case 2:
			case 3:
			case 4:
				Logger.log(TAG, "show", "==Open Activity==");
				// 页面属于重建前的Activity时作废，在新的Activity中重新打开
				if (webPage != null && webPage.getContext() != activity) {
					webPage.onDestroy();
					webPage = null;
					// The discarded page's count is dropped directly rather than through
					// release(), so the newly bound Activity is not finished here.
					openCount--;
				}
				if(webPage != null) {
					Logger.log(TAG, "show", "==Activity New Intent==");
					Intent intent = new Intent();
					// The bundle is wrapped under "data", the same key handle() reads back with
					// getBundleExtra for code 3.
					intent.putExtra("data", bundle);
					webPage.onNewIntent(intent);
				} else {
					webPage = new NativeUiHost(activity, bundle);
				}
				if(autoAddView) {
					webPage.addView();
				} else {
					// Without adding a view, release() runs: with openCount 0 or 1 the count
					// reaches 0 and destroy() finishes the Activity.
					release();
				}
				break;
			case 5:
				Logger.log(TAG, "show", "==Start widget==");
				// Type 5 shows a login page chosen by "login_view_type" and leaves webPage
				// untouched.
				PageManager.getPage(bundle.getInt("login_view_type"), activity).show();
				break;
			}
		}
	}


	/**
	 * 弹出一个debug调试对话框
	 * 
	 * @param v
	 */
	public void showDebugDialog(View v) {
		if (activity != null && GlobalVars.debugMode
				&& !GlobalVars.isUsingLoginWidget) {
			new AlertDialog.Builder(activity)
					.setTitle("调试")
					.setItems(new String[] { "关闭缓存", "开启缓存",
								"清空缓存"
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 sets cache mode 1, item 1 sets mode 2, item 2 clears
									// the current page's webview cache if a page exists.
									switch (which) {
									case 0:
										LoginSettings.setCacheMode(1);
										break;
									case 1:
										LoginSettings.setCacheMode(2);
										break;
									case 2:
										if(WebViewController.this.webPage != null) {
											WebViewController.this.webPage.privateClearWebviewCache();
										}
										break;
									}
								}
							}).show();
		}
	}

	/** 设置是否自动添加页面视图 */
	public void setAutoAddView(boolean autoAddView) {
		this.autoAddView = autoAddView;
	}

	/**
	 * Number of open holders; retain() and release() never leave it negative, and destroy() resets
	 * it to 0.
	 */
	private int openCount = 0;

	/** Activity 回调监听 */
	private SdkCallbackListener<Boolean, Bundle> callbackListener = new SdkCallbackListener<Boolean, Bundle>() {

		@Override
		public Object callback(int code, Object data) {
			return handle(code, (Bundle)data);
		}

		public Boolean handle(int code, Bundle bundle) {
			switch (code) {
			case 1:							// 不用了
				break;
			case 3:							// 新Intent事件
				if (webPage != null) {
					// With no page, the intent's "data" extra goes through show(), so the page is
					// opened as a fresh request.
					Intent intent = bundle.getParcelable("intent");
					webPage.onNewIntent(intent);
				} else {
					// 登录浮窗所在的Activity收到新页面：没有页面时按新Intent打开
					show(((Intent) bundle.getParcelable("intent")).getBundleExtra("data"));
				}
				break;
			case 9:							// onResume事件
				if (webPage != null) {
					webPage.onResume();
				}
				break;
			case 10:						// onPause事件
				if (webPage != null) {
					webPage.onPause();
				}
				break;
			case 8:							// onStop事件
				if (webPage != null) {
					webPage.onStop();
				}
				break;
			case 11:						// 按键事件
				if (webPage != null && bundle != null) {
					int keyCode = bundle.getInt("keyCode");
					KeyEvent event = bundle.getParcelable("keyEvent");
					// Only the back key reaches the page, and its result tells the Activity
					// whether the key was consumed; every other case returns false.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						return webPage.onKeyDown(keyCode, event);
					}
				}
				break;
			case 7:							// 内存低事件
				if (webPage != null) {
					webPage.onLowMemory();
				}
				break;
			}
			return false;
		}

	};

	/** 获得顶部Activity */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 关闭页面
	 */
	public void closePage() {
		// Runs on GlobalVars.globalHandler's thread; only a showing page is closed, after which
		// release() may finish the Activity.
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				if (webPage != null && webPage.isShowing()) {
					// 关闭当前页面
					webPage.finish();
					webPage.onDestroy();
					webPage = null;
					release();
				}
			}
		});
	}

	/** 当前的Activity是否有效 */
	public boolean isActivityActive() {
		return (activity != null && !activity.isFinishing());
	}

	/** 销毁所有 */
	public void destroy() {
		Logger.log(TAG,"finish", "==finish");
		// Clearing activity means show() stays inert until bindActivity() is called again.
		openCount = 0;
		if(webPage != null) {
			webPage.finish();
			webPage.onDestroy();
			webPage = null;
		}
		if(activity != null) {
			activity.finish();
			activity = null;
		}
	}

	/** 打开 */
	public synchronized void retain() {
		// A negative count is reset before incrementing, so -1 becomes 1, not 0.
		if (openCount < 0) {
			openCount = 0;
		}
		openCount++;
	}

	/** 关闭 */
	public synchronized void release() {
		openCount--;
		// For example, 2 becomes 1 and nothing closes; 1 or 0 ends at 0 and destroys everything.
		if (openCount <= 0) {
			openCount = 0;
			destroy();
		}
	}

	/** 处理KeyEvent事件 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		Logger.log(TAG, "onKeyEvent", "==onKeyEvent==");
		if(activity != null) {
			// Returns false when no Activity is bound.
			return activity.onKeyDown(keyCode, event);
		}
		return false;
	}
}
