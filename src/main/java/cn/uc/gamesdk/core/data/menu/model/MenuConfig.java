/*
 * Parses a menu configuration from JSON into a list of item keys and a refresh interval. A missing
 * items array gives an empty list, and a missing refreshMinutes gives 0. Entries are converted
 * with optString.
 */
package cn.uc.gamesdk.core.data.menu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单配置：功能key列表（同时是取通知数量的服务名）和自动刷新间隔
 */
public class MenuConfig {
	private List<String> itemKeys = new ArrayList<String>();
	private int refreshMinutes;

	/**
	 * @param json {"items": [功能key...], "refreshMinutes": 分钟，0 不自动刷新}
	 */
	public MenuConfig(JSONObject json) {
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				itemKeys.add(items.optString(i));
			}
		}
		refreshMinutes = json.optInt("refreshMinutes", 0);
	}

	public List<String> getItemKeys() {
		// Returns the internal list, so changes made by the caller alter this config.
		return itemKeys;
	}

	public int getRefreshMinutes() {
		return refreshMinutes;
	}
}
