/*
 * Shows short toasts from any thread by posting to the main looper, using the application context
 * that initSDK stores in GlobalVars.
 */
package cn.uc.gamesdk.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 提示信息，可在任意线程调用，在主线程显示
 */
public class MessageDisplay {

	public static Context getContext() {
		return GlobalVars.context;
	}

	public static void show(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GlobalVars.context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
