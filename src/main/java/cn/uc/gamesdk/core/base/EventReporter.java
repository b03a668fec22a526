/*
 * Static hub that stores the game's login and pay listeners and delivers results to them on the
 * main looper. A login listener gets at most one report after setLoginListener, until reset or a
 * new listener clears the flag, while pay results are delivered every time. State changes are
 * synchronized on the class.
 */
package cn.uc.gamesdk.core.base;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.notify.PayNotifyInfo;
import cn.uc.gamesdk.info.OrderInfo;

/**
 * 把结果交给游戏的监听器（在主线程）。一次登录只回调一次登录结果，直到 reset。
 */
public class EventReporter {
	private static final String TAG = "EventReporter";

	private static UCCallbackListener<String> loginListener = null;
	private static UCCallbackListener<OrderInfo> payListener = null;
	private static boolean loginReported = false;

	/**
	 * Always queues: callbacks run after the caller returns, never inside it.
	 */
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 开始一次登录：保存游戏的登录监听器 */
	public static synchronized void setLoginListener(UCCallbackListener<String> listener) {
		loginListener = listener;
		loginReported = false;
	}

	public static synchronized void setPayListener(UCCallbackListener<OrderInfo> listener) {
		payListener = listener;
	}

	/** 登录结果，本次登录已回调过的不再回调 */
	public static synchronized void report(final int code, final String msg) {
		Logger.log(TAG, "report", code + " " + msg + (loginReported ? " (已回调，忽略)" : ""));
		if (loginReported || loginListener == null) {
			return;
		}
		loginReported = true;
		// Copied while the lock is held, so a later setLoginListener does not redirect a report
		// that is already queued.
		final UCCallbackListener<String> listener = loginListener;
		post(new Runnable() {
			@Override
			public void run() {
				listener.callback(code, msg);
			}
		});
	}

	/** 结束本次登录的回调 */
	public static synchronized void reset() {
		loginReported = false;
	}

	/** 从游戏接口发起的动作（如退出登录） */
	public static void reportAction(int code, String msg) {
		// Only records a statistic; no game listener is called.
		Logger.stat("action", String.valueOf(code), msg);
	}

	/** 支付结果，作为订单回调游戏 */
	public static synchronized void dispatch(final int code, final PayNotifyInfo order) {
		// order must not be null, since its id is logged before the listener check.
		Logger.log(TAG, "dispatch", code + " " + order.getOrderId());
		if (payListener == null) {
			return;
		}
		final UCCallbackListener<OrderInfo> listener = payListener;
		post(new Runnable() {
			@Override
			public void run() {
				listener.callback(code, order);
			}
		});
	}
}
