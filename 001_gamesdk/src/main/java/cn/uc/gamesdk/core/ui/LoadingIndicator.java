package cn.uc.gamesdk.core.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 等待提示框：各方法可在任意线程调用，在主线程执行
 */
public class LoadingIndicator {
	private static ProgressDialog dialog = null;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void show(final Context context) {
		post(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("正在处理，请稍候...");
					dialog.setCancelable(false);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public static void show() {
		show(GlobalVars.context);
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

	public static void dismiss() {
		hide();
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

	public static void cancel() {
		release();
	}

	public static void reset() {
		release();
	}
}
