/*
 * Global, mutable UI style for SDK pages; STANDARD unless changed.
 */
package cn.uc.gamesdk.core.base;

import cn.uc.gamesdk.core.consts.UCUIStyle;

/**
 * SDK页面的界面设置
 */
public class SdkUiConfig {
	public static UCUIStyle uiStyle = UCUIStyle.STANDARD;
}
