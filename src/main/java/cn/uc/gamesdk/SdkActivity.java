/*
 * Hosts the SDK's pages. onCreate locks the screen orientation to the one set in UCGameSDK and
 * passes a start Bundle to WebViewController, which binds to this activity. Lifecycle and key
 * events are then forwarded as numbered codes to the SdkCallbackListener given to setListener.
 * onSaveInstanceState stores GlobalVars.save() under "state", and onCreate reuses it only when
 * GlobalVars.context is null.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * SDK的页面所在的Activity，生命周期交给 WebViewController
 */
public class SdkActivity extends Activity implements IActivityControl {
	/**
	 * Receiver of the forwarded events; while it is null, every forward call is dropped and
	 * returns null.
	 */
	private SdkCallbackListener<Boolean, Bundle> listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDK界面与游戏方向一致
		setRequestedOrientation(UCGameSDK.defaultSDK().getOrientation() == UCOrientation.LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 进程被回收后重建时（SDK未初始化）恢复保存的状态
		Bundle bundle = savedInstanceState != null && savedInstanceState.containsKey("state")
				&& GlobalVars.context == null ? savedInstanceState : getIntent().getBundleExtra("data");
		// The bundle is either the restored state or the "data" extra, such as the one
		// UCGameSDK.login puts on the intent that CoreDispatcher code 0 starts.
		WebViewController.getInstance().bindActivity(this).show(bundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("state", GlobalVars.save());
	}

	public void setListener(SdkCallbackListener<Boolean, Bundle> listener) {
		this.listener = listener;
	}

	private Object forward(int code, Bundle bundle) {
		return listener == null ? null : listener.callback(code, bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one rather than the intent
		// that created the activity.
		setIntent(intent);
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		forward(3, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		forward(9, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		forward(10, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		forward(8, null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		forward(7, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle bundle = new Bundle();
		bundle.putInt("keyCode", keyCode);
		bundle.putParcelable("keyEvent", event);
		// Only an explicit Boolean.TRUE consumes the key; null (no listener) or any other value
		// falls through to the default handling, so Back still works without a listener.
		if (Boolean.TRUE.equals(forward(11, bundle))) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
