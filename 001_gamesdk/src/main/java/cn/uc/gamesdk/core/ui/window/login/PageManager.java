package cn.uc.gamesdk.core.ui.window.login;

import android.app.Activity;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 登录界面的页面管理（页面类型 1-7 由登录模块提供）
 */
public class PageManager {
	private static final String TAG = "PageManager";

	/** 可显示的页面 */
	public interface Page {
		boolean show();
	}

	/** 没有对应页面的类型：不显示任何内容 */
	private static final Page NO_PAGE = new Page() {
		public boolean show() {
			return false;
		}
	};

	/**
	 * @param type 页面类型
	 * @return 该类型的页面，未知类型得到不显示内容的页面
	 */
	public static Page getPage(int type, Activity activity) {
		Logger.log(TAG, "getPage", "未知的页面类型：" + type);
		return NO_PAGE;
	}

	/** 关闭登录界面 */
	public static void closePage(Activity activity) {
		Logger.log(TAG, "closePage", "没有打开的页面");
	}
}
