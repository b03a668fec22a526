/*
 * Holds one button's look and placement in design units; layoutAll converts width, height and both
 * margins to pixels in place, so it must run exactly once, while textSize stays unscaled.
 */
package cn.uc.gamesdk.core.ui.window.spec;

import cn.uc.gamesdk.core.util.DimenUtil;

/**
 * 按钮的布局描述；字号保持设计单位，由 DimenUtil.toTextSize 换算
 */
public class ButtonSpec {
	public boolean enabled = true;
	public String text;
	public String textColor;
	public int textSize;
	public String normalBackground;
	public String pressedBackground;
	public int width;
	public int height;
	public int leftMargin;
	public int topMargin;

	public void layoutAll() {
		width = DimenUtil.scale(width);
		height = DimenUtil.scale(height);
		leftMargin = DimenUtil.scale(leftMargin);
		topMargin = DimenUtil.scale(topMargin);
	}
}
