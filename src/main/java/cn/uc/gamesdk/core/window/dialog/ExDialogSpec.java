/*
 * Extends LayoutSpec with sub-specs for the logo, message, subtitle, two buttons and content area,
 * created empty in the constructor for callers to fill. layoutAll cascades to every sub-spec
 * before the base layout runs.
 */
package cn.uc.gamesdk.core.window.dialog;

import cn.uc.gamesdk.core.ui.window.spec.ButtonSpec;
import cn.uc.gamesdk.core.ui.window.spec.ContentSpec;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.spec.LogoSpec;
import cn.uc.gamesdk.core.ui.window.spec.TextSpec;

public class ExDialogSpec extends LayoutSpec {
	public LogoSpec logoSpec;
	public TextSpec messageSpec;
	public TextSpec subtitleSpec;
	public ButtonSpec continueButtonSpec;
	public ButtonSpec exitButtonSpec;
	public ContentSpec contentSpec;

	public ExDialogSpec(int x, int y, int width, int height, String title,
			String background) {
		// x, y, title and background are inherited LayoutSpec fields. ExDialog passes -1 for both
		// coordinates.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.title = title;
		this.background = background;

		logoSpec = new LogoSpec();
		messageSpec = new TextSpec();
		subtitleSpec = new TextSpec();
		continueButtonSpec = new ButtonSpec();
		exitButtonSpec = new ButtonSpec();
		this.contentSpec = new ContentSpec();
	}

	@Override
	public void layoutAll() {

		logoSpec.layoutAll();
		messageSpec.layoutAll();
		subtitleSpec.layoutAll();
		continueButtonSpec.layoutAll();
		exitButtonSpec.layoutAll();
		contentSpec.layoutAll();
		super.layoutAll();
	}

}
