/*
 * Describes a logo and its fallback image in design units; layoutAll turns size and margins into
 * pixels in place, leaving the image names untouched.
 */
package cn.uc.gamesdk.core.ui.window.spec;

import cn.uc.gamesdk.core.util.DimenUtil;

/**
 * Logo 图片的布局描述
 */
public class LogoSpec {
	public String image;
	public String alternateImage;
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
