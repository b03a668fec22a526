/*
 * Builds window parameters for a floating application window that wraps its content, is drawn
 * translucent and centred, and may lay out over the whole screen area.
 */
package cn.uc.gamesdk.core.ui.window.spec;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 登录浮窗的窗口参数：应用窗口、自适应大小、可获得焦点（输入框可以输入，按键可以到达浮窗）。
 */
public class DialogWindowParams {

	public static WindowManager.LayoutParams create() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		// With ADJUST_PAN the window is shifted to keep the focused input visible when the soft
		// keyboard opens, instead of being resized.
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		return params;
	}
}
