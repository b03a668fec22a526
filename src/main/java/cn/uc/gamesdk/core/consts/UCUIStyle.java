/*
 * UI styles for SDK pages; SdkUiConfig defaults to STANDARD.
 */
package cn.uc.gamesdk.core.consts;

/**
 * SDK页面的界面风格
 */
public enum UCUIStyle {
	STANDARD, SIMPLE
}
