/*
 * Singleton holding the internal listener through which SDK code requests work by code. Code 0
 * takes the intent stored under "intent", retargets it to SdkActivity and starts it from
 * GlobalVars.context. Code 4 only logs the ucid, and every code returns null.
 */
package cn.uc.gamesdk.core;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * SDK内部的回调分发：0 打开SDK界面，1 游戏自有账号校验（本游戏没有），4 当前ucid变化
 */
public class CoreDispatcher {
	private static final String TAG = "CoreDispatcher";
	private static CoreDispatcher instance = null;

	private SdkCallbackListener<Object, Bundle> sdkCallbackListener = new SdkCallbackListener<Object, Bundle>() {
		@Override
		public Object callback(int code, Object data) {
			Bundle bundle = (Bundle) data;
			switch (code) {
			case 0:
				Intent intent = bundle.getParcelable("intent");
				// setClass overrides any component the caller set, so code 0 can only open
				// SdkActivity; GlobalVars.context must already be set by initSDK.
				intent.setClass(GlobalVars.context, SdkActivity.class);
				GlobalVars.context.startActivity(intent);
				return null;
			case 1:
				return null;
			case 4:
				Logger.log(TAG, "callback", "ucid=" + bundle.getInt("ucid"));
				return null;
			// Unknown codes are logged and, like handled ones, return null.
			default:
				Logger.log(TAG, "callback", "unknown code " + code);
				return null;
			}
		}
	};

	public static synchronized CoreDispatcher getInstance() {
		if (instance == null) {
			instance = new CoreDispatcher();
		}
		return instance;
	}

	public SdkCallbackListener<Object, Bundle> getSdkCallbackListener() {
		return sdkCallbackListener;
	}
}
