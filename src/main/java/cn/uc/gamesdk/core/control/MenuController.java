/*
 * Keeps notification counts in GlobalVars.menuItemNotificationCount, a map from menu key to item
 * key to count, and refreshes them from the server. updateMenu loads the menu config once, then
 * starts a thread that calls each item's service, saves the returned count and broadcasts the
 * total for menu. It also starts, once, a timer that repeats updateMenu at the interval the config
 * gives. Every read and write of the count map goes through the lock object.
 */
package cn.uc.gamesdk.core.control;

import android.content.Intent;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.api.request.MenuItemRequest;
import cn.uc.gamesdk.core.control.config.MenuConfigLoader;
import cn.uc.gamesdk.core.data.menu.model.MenuConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MenuController {
	/**
	 * 缓存
	 */
	private static MenuConfig menuCache = null;

	/**
	 * 线程锁
	 */
	private static byte[] lock = new byte[1];

	private static Thread updateThread = null;

	/**
	 * This is set in updateMenu and cleared in the thread's finally, and while it is true,
	 * updateMenu starts no new work.
	 */
	private static volatile boolean updating = false;

	/**
	 * 自动更新定时器
	 */
	private static Timer refreshTimer = null;

	private static final String COUNT_KEY = "count";

	/**
	 * 获取某个菜单下所有功能的通知数量总和
	 * 
	 * @param menuKey
	 * @return 个别菜单的个别功能返回的数值相加
	 */
	public static int getNotificationCount(String menuKey) {
		// Sums every item under the key; for example, counts a=2 and b=3 give 5, and an unknown
		// key gives 0.
		int result = 0;
		synchronized (lock) {
			if (GlobalVars.menuItemNotificationCount.containsKey(menuKey)) {
				for (Map.Entry<String, Integer> item : GlobalVars.menuItemNotificationCount.get(menuKey)
						.entrySet()) {
					result += item.getValue();
				}
			}
		}

		return result;
	}

	/**
	 * 远程更新某一个功能
	 * 
	 * @param menuKey
	 * @param itemKey
	 */
	public static void refreshMenuItem(String menuKey, String itemKey) {
		MenuItemRequest menuItem = new MenuItemRequest();

		// Without a session id nothing is requested, and the stored count stays as it was.
		if (GlobalVars.currentSid != null && GlobalVars.currentSid.length() > 0) {
			menuItem.setSid(GlobalVars.currentSid);
			// The item key is used as the service name with a null url, and only a successful
			// result stores its count field, with 0 when that field is missing.
			ApiResult result = ApiClient.call(null, itemKey, menuItem.toJson().toString(),
					"core_3.2.3");
			if (result.isSuccess()) {
				saveCount(menuKey, itemKey,
						result.getData().optInt(COUNT_KEY, 0));
			}
		}
	}

	/**
	 * 保存
	 * 
	 * @param menuKey
	 * @param itemKey
	 * @param value
	 */
	private static void saveCount(String menuKey, String itemKey, int value) {
		synchronized (lock) {
			if (!GlobalVars.menuItemNotificationCount.containsKey(menuKey)) {
				GlobalVars.menuItemNotificationCount.put(menuKey,
						new HashMap<String, Integer>());
			}
			GlobalVars.menuItemNotificationCount.get(menuKey)
					.put(itemKey, value);
		}
	}

	/**
	 * 更新.<br>
	 * 注意：此函数负责获取menu list，获取后立即更新各个功能的数值。
	 */
	public static synchronized void updateMenu(final String menuKey, boolean firstTime) {
		if (firstTime) {
			// This clears the old counts even when an update is already running and no new one
			// starts.
			clearCount(menuKey);
		}
		
		if (!updating) {
			updating = true;

			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ensureMenuLoaded();
						
						if (menuCache != null) {
							// Null or empty item keys are skipped, and the items are fetched one
							// after another on this thread.
							for(String item : menuCache.getItemKeys()) {
								if ( item != null && item.length()>0) {
									refreshMenuItem(menuKey, item);	
								}
							}

							// 泡泡通知
							if (GlobalVars.context != null) {
								Logger.log("MenuCtrl", "callUpdateMenuRemote", "send broadcast");
								Intent intent = new Intent("uc.bubble.update.action");
								// The broadcast always carries the total for menu, whatever
								// menuKey this update used.
								intent.putExtra("number", getNotificationCount("menu"));
								GlobalVars.context.sendBroadcast(intent);
							}
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Clearing the flag in finally lets the next call start an update even if
						// loading or a request threw.
						updating = false;
					}
				}
			});
			updateThread.start();

			// 启动自动刷新器
			if (refreshTimer == null) {
				// The interval comes from config minutes, and 0 or a missing config starts no
				// timer. For example, 5 minutes gives a first run 60 s from now, then one every
				// 300000 ms.
				if (getRefreshIntervalSeconds() > 0) {
					refreshTimer = new Timer();
					refreshTimer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {
							// Timer runs pass firstTime false, so counts are kept, and a run does
							// nothing while an update is still in progress.
							updateMenu("menu", false);							
						}
					}, new Date(System.currentTimeMillis() + 60000L), getRefreshIntervalSeconds() * 1000);
				}
			}

		}
	}

	/**
	 * 外部读取.<br>
	 * @param menuKey
	 * @param itemKey
	 */
	public static int getCount(String menuKey, String itemKey) {
		return readCount(menuKey, itemKey);
	}

	/**
	 * 清零
	 */
	private static void clearCount(String menuKey) {
		synchronized (lock) {
			if (GlobalVars.menuItemNotificationCount.containsKey(menuKey)) {
				GlobalVars.menuItemNotificationCount.remove(menuKey);
			}
		}
	}

	/**
	 * 从缓存读取.<br>
	 * @param menuKey
	 * 
	 * @param itemKey
	 * @return
	 */
	private static int readCount(String menuKey, String itemKey) {
		int result = 0;
		synchronized (lock) {
			if (GlobalVars.menuItemNotificationCount.containsKey(menuKey)) {
				if (GlobalVars.menuItemNotificationCount.get(menuKey)
						.containsKey(itemKey)) {
					// Returns 0 when either the menu or the item is absent.
					result = GlobalVars.menuItemNotificationCount.get(menuKey)
							.get(itemKey);
				}
			}
		}
		return result;
	}

	/**
	 * 确定缓存中存在缓存
	 */
	private static void ensureMenuLoaded() {
		if (menuCache == null) {
			// A load that returns null leaves the cache null, so a later call tries again.
			menuCache = new MenuConfigLoader().load();
		}
	}

	/**
	 * 获取更新间隔时间，单位秒
	 * 
	 * @return
	 */
	private static int getRefreshIntervalSeconds() {
		ensureMenuLoaded();
		// Converts minutes to seconds, so 10 becomes 600, and gives 0 when no config could be
		// loaded.
		return menuCache != null ? menuCache.getRefreshMinutes() * 60 : 0;
	}
}
