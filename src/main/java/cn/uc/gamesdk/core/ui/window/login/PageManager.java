/*
 * Caches one page controller per page group, for one activity at a time. getPage maps a type to
 * its group key, builds the controller on first use and returns it with that type's widget
 * selected. closePage dismisses every cached page and empties the cache, so the next getPage
 * builds fresh controllers. Both methods are synchronized on the class, guarding the shared map
 * and activity.
 */
package cn.uc.gamesdk.core.ui.window.login;

import android.app.Activity;

import java.util.HashMap;

import cn.uc.gamesdk.core.control.resource.ResourceState;
import cn.uc.gamesdk.core.ui.login.page.LoginLayoutController;
import cn.uc.gamesdk.core.ui.login.page.PasswordUpdatePage;
import cn.uc.gamesdk.core.ui.login.page.PhoneLoginPage;
import cn.uc.gamesdk.core.ui.login.page.RegisterPage;
import cn.uc.gamesdk.core.window.control.WidgetController;

/**
 * 登录界面的页面：1-3 手机号登录，4-5 注册，6 账号登录，7 修改密码。
 * 同一Activity中同一页面只建一次，closePage关闭全部页面。
 */
public class PageManager {
	/**
	 * Keyed by the lowest type of each group: 1 for types 1 to 3, 4 for 4 and 5, otherwise the
	 * type itself.
	 */
	private static final HashMap<Integer, WidgetController> pages = new HashMap<Integer, WidgetController>();
	private static Activity pageActivity = null;

	/**
	 * 取得该类型的页面，并已选中该类型的浮窗。登录界面由此开始：资源已初始化。
	 */
	public static synchronized WidgetController getPage(int type, Activity activity) {
		// A different activity starts with an empty cache, so controllers are never reused across
		// activities.
		if (activity != pageActivity) {
			pages.clear();
			pageActivity = activity;
		}
		ResourceState.isInitialized = true;
		// For example type 2 gives key 1, type 5 gives key 4, and types 6 and 7 keep their own
		// value.
		int key = type <= 3 ? 1 : (type <= 5 ? 4 : type);
		WidgetController page = pages.get(key);
		if (page == null) {
			if (key == 1) {
				page = new PhoneLoginPage(activity);
			} else if (key == 4) {
				page = new RegisterPage(activity);
			} else if (key == 7) {
				page = new PasswordUpdatePage(activity);
			} else {
				// Any key other than 1, 4 or 7, including 6, gets a LoginLayoutController.
				page = new LoginLayoutController(activity);
			}
			pages.put(key, page);
		}
		return page.selectWidget(type);
	}

	/**
	 * 登录完成后关闭整个登录界面（不上报取消）。可在任意线程调用。
	 */
	public static synchronized void closePage(Activity activity) {
		// Only cached pages are dismissed, and the activity argument is not consulted.
		for (WidgetController page : pages.values()) {
			page.dismissAll();
		}
		pages.clear();
	}
}
