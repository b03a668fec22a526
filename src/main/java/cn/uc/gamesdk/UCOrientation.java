/*
 * Screen orientation SdkActivity reads to set its requested orientation.
 */
package cn.uc.gamesdk;

/**
 * 游戏界面方向：横屏传LANDSCAPE，竖屏传PORTRAIT
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
