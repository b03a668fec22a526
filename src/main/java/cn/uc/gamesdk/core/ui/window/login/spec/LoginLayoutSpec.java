/*
 * Plain data for the account-login window, filled by callers and read by InputWidget when it
 * builds its views. Design units are scaled to pixels by InputWidget, except the window's own
 * width and height, which are used as given. Items nest: an InputItem holds items for its label,
 * input area, icon and forgot button, and OtherLoginItem holds a label and a list of icon buttons.
 */
package cn.uc.gamesdk.core.ui.window.login.spec;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.core.ui.window.layout.Alignment;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;

/**
 * 账号登录浮窗的布局参数。子项的数值按设计单位给出：x为宽、y为高、width为左边距、height为上边距
 * （与退出对话框的参数顺序相同）；宽或左边距为0的子项水平居中。
 */
public class LoginLayoutSpec extends LayoutSpec {

	/** 图片、文字或按钮。 */
	public static class Item {
		public int x, y, width, height;
		/**
		 * A paddingRight of 0 or less makes the right padding equal to padding; the vertical
		 * padding is always 0.
		 */
		public int textSize, padding, paddingRight, inputType;
		public boolean visible = true;
		public String image, pressedImage, source, backgroundColor;
		/**
		 * Colors go through Color.parseColor, so they must be valid color strings; a null
		 * highlightColor means no pressed color and a null hintColor keeps the EditText's default.
		 */
		public String text = "", textColor = "#000000", highlightColor, hint = "", hintColor;
		/**
		 * Null means no icon; otherwise iconAlign puts it left or right of the text.
		 */
		public String iconImage;
		public Alignment iconAlign = Alignment.RIGHT;
	}

	/** 输入框：背景、输入区、右侧图标按钮、忘记密码按钮。 */
	public static class InputItem extends Item {
		public Item label = new Item();
		public Item input = new Item();
		public Item icon = new Item();
		public Item forgotButton = new Item();
	}

	/** 其他登录方式一栏。 */
	public static class OtherLoginItem extends Item {
		public int buttonWidth, buttonHeight, spacing;
		public Item label = new Item();
		/**
		 * Parallel to buttonListeners: addButton keeps both lists the same length and the entries
		 * at index i belong to the same button.
		 */
		public List<String> buttonImages = new ArrayList<String>();
		public List<View.OnClickListener> buttonListeners = new ArrayList<View.OnClickListener>();

		/**
		 * 按顺序加一个图标按钮；listener为null时按钮置灰不可点。
		 */
		public void addButton(String image, View.OnClickListener listener) {
			buttonImages.add(image);
			buttonListeners.add(listener);
		}
	}

	public Item logo = new Item();
	public Item title = new Item();
	public Item divider = new Item();
	public InputItem usernameInput = new InputItem();
	public InputItem passwordInput = new InputItem();
	public Item hint = new Item();
	public Item loginButton = new Item();
	public Item registerButton = new Item();
	public OtherLoginItem otherLogin = new OtherLoginItem();

	/**
	 * These parameters set the inherited LayoutSpec fields; InputWidget uses width and height
	 * directly as the window size in pixels.
	 */
	public LoginLayoutSpec(int x, int y, int width, int height, String title, String background) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The field title here is an Item and hides the inherited String, so super.title is needed
		// to set the window's title string.
		super.title = title;
		this.background = background;
	}
}
