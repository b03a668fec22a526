/*
 * Builds a content view from a JSON array of configs, parsing a built-in default into cachedConfig
 * the first time one is needed. One entry is picked at random, and only type 0 is handled,
 * producing a vertical list of clickable rows. An unknown type or a JSON error yields null.
 */
package cn.uc.gamesdk.core.window.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.CommonController;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.window.view.TouchHighlightView;
import cn.uc.gamesdk.core.util.DimenUtil;
import cn.uc.gamesdk.core.util.StringUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExContentLayoutFactory {

	private static final String TAG = "ExContentLayoutFactory";

	private static final int TYPE_LIST = 0;

	/**
	 * Holds one type-0 entry with two rows, each with a business value, so with this default every
	 * click goes through ExternalLinkHandler.
	 */
	private static final String DEFAULT_CONFIG = "["
			+ "{'type':"
			+ TYPE_LIST
			+ ","
			+ "'params':"
			+ "["
			+ "{'action':'codecenter','icon':'gift.png','business':'codecenter','url':'','text':'领取礼包'},"
			+ "{'action':'bbs','icon':'forum.png','business':'bbs','url':'','text':'参加活动'}" + "]" + "}"
			+ "]";

	/**
	 * Public and static, so a value assigned elsewhere replaces the default. It must hold at least
	 * one entry, since nextInt needs a positive bound.
	 */
	public static JSONArray cachedConfig = null;

	public static View createExContentView(Context context) {

		View result = null;
		try {
			if (cachedConfig == null) {
				cachedConfig = new JSONArray(DEFAULT_CONFIG);
			}
			// 随机选择一个类型
			int index = new Random().nextInt(cachedConfig.length())
					% (cachedConfig.length() + 1);
			// The index from nextInt(length) lies in 0..length-1. With the default single-entry
			// config it is always 0.
			JSONObject singleConfig = cachedConfig.getJSONObject(index);
			// 获取类型
			int type = singleConfig.optInt("type", -1);
			// 获取参数
			JSONArray params = singleConfig.optJSONArray("params");

			// A missing type becomes -1 and matches no case, so result stays null. Type 0 needs a
			// params array, which optJSONArray returns as null when absent.
			switch (type) {
			// 创建界面
			case TYPE_LIST:
				try {
					result = buildLayout(context, params);
				} catch (JSONException e) {
					Logger.report(TAG, "createExContentView", "json", "", e, 2,
							"core_3.2.3");
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static View buildLayout(Context context, JSONArray params)
			throws JSONException {
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);
		// lp1 控制每个条目的大小
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 16);
		// Every row gets the same weight of 16, so rows share the vertical space equally, with
		// 10-pixel margins on both sides and below.
		lp1.setMargins(10, 0, 10, 10);
		// lp2 控制tv的大小
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 16);
		for (int i = 0; i < params.length(); i++) {
			JSONObject childConfig = params.getJSONObject(i);

			String text = childConfig.optString("text", "");
			String icon = childConfig.optString("icon", "");
			final String url = childConfig.optString("url", "");
			final String business = childConfig.optString("business", "");
			final String action = childConfig.optString("action", "");

			TouchHighlightView highlightView = new TouchHighlightView(context,
					"#ffffff");

			TextView tv = new TextView(context);

			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(DimenUtil.toTextSize(DimenUtil.scale(24), DimenUtil.getScale()));
			tv.setGravity(Gravity.CENTER);
			tv.setCompoundDrawablePadding(10);

			// The icon is drawn left of the text in a square of 40 scaled units, 10 pixels from
			// the text. An empty icon name gives a text-only row.
			if (StringUtil.isNotEmpty(icon)) {
				Drawable iconDrawable = WidgetDrawableUtil.loadDrawable(
						context, icon);
				iconDrawable.setBounds(new Rect(0, 0, DimenUtil.scale(40), DimenUtil
						.scale(40)));
				tv.setCompoundDrawables(iconDrawable, null, null, null);
			}

			// Turns the row orange on press and back to white on release; other actions such as
			// cancel keep the current color. Returning false lets the touch still reach the click
			// listener.
			highlightView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (v instanceof TouchHighlightView) {
							((TouchHighlightView) v)
									.setHighlightColor("#ef7f25");
						}
					} else {
						if (MotionEvent.ACTION_UP == event.getAction()) {
							if (v instanceof TouchHighlightView) {
								((TouchHighlightView) v)
										.setHighlightColor("#ffffff");
							}
						}
					}

					return false;
				}
			});

			highlightView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// A non-empty business is opened through ExternalLinkHandler. Otherwise the
					// row's url is shown as an exPage business.
					if (StringUtil.isNotEmpty(business)) {
						ExternalLinkHandler.open(business, "", "");
					} else {
						CommonController.showUiBusiness("exPage", url);
					}

					// 统计状态点击
					if (StringUtil.isNotEmpty(action)) {
						// The click key is lw.exitdialog.<action>.b, for example
						// lw.exitdialog.bbs.b for the default forum row. Rows without an action
						// use exPage.
						EventTracker.track(String.format("lw.exitdialog.%s.b",
								action), true);
					} else {
						EventTracker.track(String.format("lw.exitdialog.%s.b",
								"exPage"), true);
					}
				}
			});

			highlightView.addView(tv, lp2);
			result.addView(highlightView, lp1);
		}
		return result;
	}
}
