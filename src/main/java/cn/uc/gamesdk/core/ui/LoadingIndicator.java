/*
 * Shows and hides one shared progress dialog on the activity that WebViewController currently
 * holds. Every method only posts work to the main looper, so the static dialog field is touched on
 * the main thread alone, and calls run in the order they were made.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.core.webview.WebViewController;

/**
 * 等待提示框：显示在SDK页面所在的Activity上；各方法可在任意线程调用，在主线程执行
 */
public class LoadingIndicator {
	private static ProgressDialog dialog = null;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * @param context 应用的Context不能承载对话框，对话框显示在SDK的Activity上，没有时不显示
	 */
	public static void show(final Context context) {
		post(new Runnable() {
			@Override
			public void run() {
				Activity activity = WebViewController.getInstance().getActivity();
				if (activity == null) {
					return;
				}
				// A dialog owned by an earlier activity is replaced, since it cannot show on the
				// new one.
				if (dialog == null || dialog.getOwnerActivity() != activity) {
					dialog = new ProgressDialog(activity);
					dialog.setOwnerActivity(activity);
					dialog.setMessage("正在处理，请稍候...");
					dialog.setCancelable(false);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/** 隐藏，保留实例 */
	public static void hide() {
		post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/** 关闭并释放实例，下次 show 重新创建 */
	public static void release() {
		post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
			}
		});
	}
}
