/*
 * Holds a window's position, size, title and background in design units until layoutAll turns them
 * into pixels.
 */
package cn.uc.gamesdk.core.ui.window.spec;

import cn.uc.gamesdk.core.util.DimenUtil;

/**
 * 窗口布局描述：位置与大小按设计单位填写，layoutAll 换算成像素
 */
public class LayoutSpec {
	/** 负数表示居中 */
	public int x;
	public int y;
	public int width;
	public int height;
	public String title;
	public String background;

	/**
	 * 把设计单位换算成像素，只调用一次
	 */
	public void layoutAll() {
		// Only positive coordinates are scaled; zero and negative values pass through unchanged,
		// so a negative centring marker survives.
		if (x > 0) {
			x = DimenUtil.scale(x);
		}
		if (y > 0) {
			y = DimenUtil.scale(y);
		}
		width = DimenUtil.scale(width);
		height = DimenUtil.scale(height);
	}
}
