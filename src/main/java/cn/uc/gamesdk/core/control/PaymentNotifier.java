/*
 * Reports payment results to the game and hands Alipay payments to a separately installed plugin
 * activity. notifyCp maps a page code to the game's result code and dispatches it through
 * EventReporter. startAlixPay first checks that some activity answers the plugin action, then
 * launches it with the pay info and a ResultReceiver, so both outcomes arrive on the caller's
 * Handler.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.notify.PayNotifyInfo;

import java.util.List;

/**
 * 通知游戏支付结果；启动支付宝插件
 */
public class PaymentNotifier {
	private static final String TAG = "PaymentNotifier";
	/** 支付宝插件（单独安装的应用）接收支付请求的action */
	private static final String ACTION_ALIX_PAY = "cn.uc.gamesdk.action.ALIX_PAY";
	private static final String EXTRA_PAY_INFO = "payInfo";
	/** 插件把结果字符串（键 EXTRA_RESULT）发回这个 ResultReceiver */
	private static final String EXTRA_RESULT_RECEIVER = "resultReceiver";
	private static final String EXTRA_RESULT = "result";

	/**
	 * @param code 页面的状态码，1为支付成功，通知游戏时为0，其他为-1
	 */
	public static void notifyCp(PayNotifyInfo info, int code) {
		Logger.log(TAG, "notifyCp", "code=" + code);
		// Example: code 1 dispatches 0, while code 0, 2 or -1 all dispatch -1.
		EventReporter.dispatch(code == 1 ? 0 : -1, info);
	}

	/**
	 * 启动支付宝插件：未安装时回调 what=-1；插件结束时回调 what=1，obj 为插件的结果字符串
	 */
	public static void startAlixPay(Context context, String payInfo, final Handler handler) {
		Intent intent = new Intent(ACTION_ALIX_PAY);
		List<ResolveInfo> plugins = context.getPackageManager().queryIntentActivities(intent, 0);
		// Checking first lets the caller get what=-1 instead of startActivity failing because no
		// activity matches.
		if (plugins == null || plugins.isEmpty()) {
			Logger.log(TAG, "startAlixPay", "支付宝插件未安装");
			handler.sendEmptyMessage(-1);
			return;
		}
		intent.putExtra(EXTRA_PAY_INFO, payInfo);
		// The receiver is built on the handler, so onReceiveResult runs on the handler's thread. A
		// null bundle gives obj null.
		intent.putExtra(EXTRA_RESULT_RECEIVER, new ResultReceiver(handler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handler.obtainMessage(1, resultData == null ? null : resultData.getString(EXTRA_RESULT)).sendToTarget();
			}
		});
		// NEW_TASK lets the launch work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
