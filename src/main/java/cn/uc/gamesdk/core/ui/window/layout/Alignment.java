/*
 * Chooses which side of a button's text its icon goes.
 */
package cn.uc.gamesdk.core.ui.window.layout;

/**
 * 按钮图标相对文字的位置。
 */
public enum Alignment {
	LEFT, RIGHT
}
