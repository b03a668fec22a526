/*
 * Public entry point the game calls, built as a lazily created singleton that keeps its settings
 * in GlobalVars and routes each request to SDK internals. initSDK must run first, because it sets
 * GlobalVars.context and the main-thread handler that login (through CoreDispatcher code 0),
 * createFloatButton and the async init reply rely on. Login and pay results are not returned here:
 * their listeners are registered with EventReporter, which calls them later on the main thread.
 * Pay and user-center pages open through ExternalLinkHandler.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.ui.FloatButton;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.core.window.dialog.ExContentLayoutFactory;
import cn.uc.gamesdk.core.window.dialog.ExDialog;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * <b>SDK入口</b><br>
 * 游戏只通过这个单例使用SDK：初始化、登录、支付、悬浮按钮、用户中心、退出
 */
public class UCGameSDK {
	private static final String TAG = "UCGameSDK";

	/** 退出对话框：继续游戏（或返回键） */
	private static final int EXIT_CONTINUE = -703;
	/** 退出对话框：退出游戏 */
	private static final int EXIT_LEAVE = -702;

	private static UCGameSDK instance = null;

	/**
	 * Read by SdkActivity.onCreate to lock SDK screens to the game's orientation; portrait unless
	 * set.
	 */
	private UCOrientation orientation = UCOrientation.PORTRAIT;
	private FloatButton floatButton = null;

	/**
	 * synchronized so two threads calling at the same time cannot create two instances.
	 */
	public static synchronized UCGameSDK defaultSDK() {
		if (instance == null) {
			instance = new UCGameSDK();
		}
		return instance;
	}

	/**
	 * 设置游戏界面方向，SDK界面随之显示
	 */
	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public UCOrientation getOrientation() {
		return orientation;
	}

	/**
	 * 设置登录界面类型
	 */
	public void setLoginUISwitch(UCLoginFaceType type) {
		// Any other type, or null, turns the widget flag off.
		GlobalVars.isUsingLoginWidget = type == UCLoginFaceType.USE_WIDGET;
	}

	/**
	 * 初始化：保存游戏参数，向SDK服务器取得公钥后回调（0为成功）
	 */
	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debugMode,
			GameParamInfo gameParam, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		// The application context is stored, so CoreDispatcher later starts activities without an
		// activity instance, which is why login adds FLAG_ACTIVITY_NEW_TASK.
		GlobalVars.context = activity.getApplicationContext();
		// Main-looper handler; the init result below is posted through it, so the listener runs on
		// the UI thread.
		GlobalVars.globalHandler = new Handler(Looper.getMainLooper());
		GlobalVars.debugMode = debugMode;
		GlobalVars.gameParam = gameParam;
		Logger.log(TAG, "initSDK", "logLevel:" + logLevel + " debugMode:" + debugMode);
		// Fetching the key is network I/O, so it runs on a new thread and initSDK returns before
		// the listener is called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ready = CryptoUtil.refreshKey();
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ready) {
							// Code 0 on success; -1 when the key could not be refreshed.
							listener.callback(0, "初始化成功");
						} else {
							listener.callback(-1, "初始化失败，网络没有响应，请稍后再试");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 打开登录控件（账号登录页），结果稍后由EventReporter回调
	 */
	public void login(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		EventReporter.setLoginListener(listener);
		GlobalVars.isLoginInteractionMode = true;
		Bundle data = new Bundle();
		data.putInt("activity_work_type", 5);
		data.putInt("login_view_type", 6);
		Intent intent = new Intent();
		// NEW_TASK is needed because the intent is started from the application context;
		// SINGLE_TOP delivers it to a running SdkActivity through onNewIntent instead of stacking
		// a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", data);
		Bundle b = new Bundle();
		b.putParcelable("intent", intent);
		// Code 0 makes CoreDispatcher retarget the intent to SdkActivity and start it, and
		// SdkActivity then reads the "data" bundle.
		CoreDispatcher.getInstance().getSdkCallbackListener().callback(0, b);
	}

	/**
	 * 打开支付页面，支付结果以OrderInfo回调
	 */
	public void pay(Activity activity, PaymentInfo paymentInfo,
			UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		checkListener(listener);
		// Stored globally before the page opens; each pay call replaces both this and the pay
		// listener.
		GlobalVars.paymentInfo = paymentInfo;
		EventReporter.setPayListener(listener);
		ExternalLinkHandler.open("pay");
	}

	/**
	 * 打开用户中心页面
	 */
	public void enterUserCenter(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		checkListener(listener);
		ExternalLinkHandler.open("user_center");
	}

	/**
	 * 在游戏界面上创建悬浮按钮，点击进入用户中心
	 */
	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		checkListener(listener);
		// A null context means initSDK has not run.
		if (GlobalVars.context == null) {
			throw new UCFloatButtonCreateException("SDK未初始化，无法创建悬浮按钮");
		}
		// Any existing button is destroyed first, so at most one button exists at a time.
		destoryFloatButton(activity);
		floatButton = new FloatButton(activity, listener);
	}

	/**
	 * 显示或隐藏悬浮按钮，x、y为屏幕宽高的百分比
	 */
	public void showFloatButton(Activity activity, int x, int y, boolean visible)
			throws UCCallbackListenerNullException {
		// Does nothing before createFloatButton or after destoryFloatButton.
		if (floatButton != null) {
			floatButton.show(x, y, visible);
		}
	}

	public void destoryFloatButton(Activity activity) {
		if (floatButton != null) {
			floatButton.destroy();
			floatButton = null;
		}
	}

	/**
	 * 当前会话id，未登录时为空
	 */
	public String getSid() {
		// Null becomes an empty string, so callers never receive null.
		return GlobalVars.currentSid == null ? "" : GlobalVars.currentSid;
	}

	/**
	 * 退出对话框：继续游戏或返回键回调-703，退出游戏回调-702
	 */
	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		// Each button dismisses the dialog before reporting, so the listener runs with the dialog
		// already closed.
		new ExDialog.Builder(activity)
				.setContentView(ExContentLayoutFactory.createExContentView(activity))
				.setContinueListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.callback(EXIT_CONTINUE, "继续游戏");
					}
				}).setExitListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.callback(EXIT_LEAVE, "退出游戏");
					}
				}).show();
	}

	/**
	 * Run before any state is changed, so a call with a null listener leaves the SDK untouched.
	 */
	private static void checkListener(UCCallbackListener<?> listener)
			throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("回调监听器不能为空");
		}
	}
}
