/*
 * Converts design units to pixels against the shorter screen side, reading display metrics from
 * the SDK context or from system resources before that context is set.
 */
package cn.uc.gamesdk.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 设计尺寸换算：界面按短边480个单位设计，按屏幕短边的像素缩放.
 */
public class DimenUtil {
	private static final float DESIGN_SIZE = 480f;

	private static DisplayMetrics metrics() {
		Resources res = GlobalVars.context != null ? GlobalVars.context.getResources() : Resources.getSystem();
		return res.getDisplayMetrics();
	}

	public static int getWidth() {
		return metrics().widthPixels;
	}

	public static int getHeight() {
		return metrics().heightPixels;
	}

	/**
	 * 屏幕像素与设计单位之比
	 */
	public static float getScale() {
		// Using the shorter side keeps the ratio the same in portrait and landscape; for example,
		// 720x1280 gives 720 / 480 = 1.5.
		return Math.min(getWidth(), getHeight()) / DESIGN_SIZE;
	}

	/**
	 * 设计单位换成像素
	 */
	public static int scale(int size) {
		return Math.round(size * getScale());
	}

	/**
	 * 设计单位的字号按比例换成 TextView.setTextSize 用的 sp
	 */
	public static float toTextSize(int size, float scale) {
		// Dividing by scaledDensity gives sp; for example, size 20, scale 1.5 and scaledDensity 2
		// give 15 sp.
		return size * scale / metrics().scaledDensity;
	}
}
