/*
 * Describes the content area in design units; layoutAll rescales all five fields, bottomMargin
 * included, to pixels in place, and a second call would scale them again.
 */
package cn.uc.gamesdk.core.ui.window.spec;

import cn.uc.gamesdk.core.util.DimenUtil;

/**
 * 内容区的布局描述
 */
public class ContentSpec {
	public int width;
	public int height;
	public int leftMargin;
	public int topMargin;
	public int bottomMargin;

	public void layoutAll() {
		width = DimenUtil.scale(width);
		height = DimenUtil.scale(height);
		leftMargin = DimenUtil.scale(leftMargin);
		topMargin = DimenUtil.scale(topMargin);
		bottomMargin = DimenUtil.scale(bottomMargin);
	}
}
