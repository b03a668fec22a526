/*
 * Builds the account-login window from a LoginLayoutSpec. Each view is placed absolutely in a
 * FrameLayout root, with design values scaled through px. Buttons are created without listeners;
 * the owner attaches them through the setters after construction, and until then clicks do
 * nothing. Key events go to the focused view first, then unhandled key-downs go to an optional key
 * callback, except back while the password box has focus. refreshDropdown reads the saved account
 * records to decide whether the username box shows its dropdown arrow.
 */
package cn.uc.gamesdk.core.ui.window.login.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.core.ui.window.layout.Alignment;
import cn.uc.gamesdk.core.ui.window.login.spec.LoginLayoutSpec;
import cn.uc.gamesdk.core.ui.window.login.spec.LoginLayoutSpec.InputItem;
import cn.uc.gamesdk.core.ui.window.login.spec.LoginLayoutSpec.Item;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.util.DimenUtil;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;

/**
 * 账号登录浮窗（页面类型6）：账号框、密码框、进入游戏、一键注册和其他登录方式。
 */
@SuppressLint("ViewConstructor")
public class InputWidget extends WidgetView {

	/** 输入框：背景中放一个EditText，右侧可有一个按钮。 */
	public static class InputView extends FrameLayout {
		/**
		 * Set by createInput of the outer class; an InputView made any other way returns null from
		 * getEditText.
		 */
		private EditText editText;

		public InputView(Context context) {
			super(context);
		}

		public EditText getEditText() {
			return editText;
		}
	}

	/** 账号框右侧的下拉箭头。 */
	public static class DropdownButton extends TextView {
		public DropdownButton(Context context) {
			super(context);
		}

		/**
		 * VISIBLE and GONE are used, so a hidden arrow takes no space in the username box.
		 */
		public void showArrow() {
			setVisibility(View.VISIBLE);
		}

		public void hideArrow() {
			setVisibility(View.GONE);
		}
	}

	private LoginLayoutSpec spec;
	private InputView usernameView;
	private InputView passwordView;
	private DropdownButton dropdownButton;
	private Button forgotButton;
	private Button loginButton;
	private Button registerButton;
	private KeyEvent.Callback keyCallback;

	/**
	 * spec is stored before buildLayout because every view is built from it.
	 */
	public InputWidget(Activity activity, int viewType, LoginLayoutSpec spec) {
		super(activity, viewType);
		this.spec = spec;
		buildLayout();
	}

	/**
	 * Every design value from the spec passes through here, so the whole layout scales together.
	 */
	private static int px(int designValue) {
		return DimenUtil.scale(designValue);
	}

	/**
	 * The spec's x and y become width and height, its width the left margin, and top is already in
	 * pixels. For example x=300, y=50, width=40 gives a 300 by 50 box aligned left at 40 units,
	 * all scaled, while width=0 centers the box horizontally.
	 */
	private static FrameLayout.LayoutParams params(Item item, int top) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px(item.x), px(item.y),
				item.width == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.TOP : Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = px(item.width);
		lp.topMargin = top;
		return lp;
	}

	/**
	 * For example padding=10 and paddingRight=0 give 10 on both sides, while paddingRight=20 gives
	 * 10 left and 20 right.
	 */
	private void styleText(TextView view, Item item) {
		// Color.parseColor throws IllegalArgumentException on an unknown color string, so a bad
		// textColor fails the whole build.
		view.setTextColor(Color.parseColor(item.textColor));
		view.setTextSize(DimenUtil.toTextSize(item.textSize, DimenUtil.getScale()));
		view.setPadding(px(item.padding), 0, px(item.paddingRight > 0 ? item.paddingRight : item.padding), 0);
	}

	private InputView createInput(InputItem item, int top) {
		InputView view = new InputView(context);
		// The state images go on the whole frame and the EditText background is cleared, so only
		// the frame's images are drawn.
		WidgetDrawableUtil.setStateBackground(view, item.image, item.pressedImage);
		view.editText = new EditText(context);
		view.editText.setBackgroundDrawable(null);
		view.editText.setSingleLine(true);
		view.editText.setGravity(Gravity.CENTER_VERTICAL);
		view.editText.setHint(item.input.hint);
		if (item.input.hintColor != null) {
			view.editText.setHintTextColor(Color.parseColor(item.input.hintColor));
		}
		view.editText.setInputType(item.input.inputType);
		styleText(view.editText, item.input);
		// The edit area is placed inside the frame with top 0, so only item.input's x, y and width
		// matter here.
		view.addView(view.editText, params(item.input, 0));
		// Adds to rootLayout, so this is only usable once buildLayout has created the root.
		rootLayout.addView(view, params(item, top));
		return view;
	}

	/**
	 * Anchors the button to the right edge and vertical center of parent, ignoring item.width and
	 * item.height.
	 */
	private void addButtonItem(ViewGroup parent, TextView button, Item item) {
		button.setText(item.text);
		styleText(button, item);
		WidgetDrawableUtil.setStateBackground(button, item.image, item.pressedImage);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px(item.x), px(item.y),
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// item.padding serves twice: as the button's text padding in styleText and as its gap from
		// the parent's right edge.
		lp.rightMargin = px(item.padding);
		parent.addView(button, lp);
	}

	@Override
	protected void buildLayout() {
		rootLayout = new FrameLayout(context);
		WidgetDrawableUtil.setBackgroundImage(rootLayout, spec.background);

		ImageView logo = new ImageView(context);
		logo.setImageDrawable(WidgetDrawableUtil.loadDrawable(context, spec.logo.image));
		// The logo's top comes from logo.height, following the spec's height-as-top-margin
		// mapping.
		rootLayout.addView(logo, params(spec.logo, px(spec.logo.height)));

		TextView title = new TextView(context);
		title.setText(Html.fromHtml(spec.title.text));
		styleText(title, spec.title);
		FrameLayout.LayoutParams titleLp = params(spec.title, px(spec.title.height));
		// WRAP_CONTENT replaces the width from title.x, so the title is as wide as its text.
		titleLp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		rootLayout.addView(title, titleLp);

		// A 1 pixel grey line across the full width at the root's top edge.
		if (spec.divider.visible) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#a0a0a0"));
			rootLayout.addView(divider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1,
					Gravity.TOP));
		}

		registerButton = new Button(context);
		registerButton.setText(spec.registerButton.text);
		styleText(registerButton, spec.registerButton);
		// A highlight color replaces the plain color set by styleText with a list that also has a
		// pressed color.
		if (spec.registerButton.highlightColor != null) {
			registerButton.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(
					spec.registerButton.textColor, spec.registerButton.highlightColor));
		}
		WidgetDrawableUtil.setStateBackground(registerButton, spec.registerButton.image,
				spec.registerButton.pressedImage);
		if (spec.registerButton.iconImage != null) {
			Drawable icon = WidgetDrawableUtil.loadDrawable(context,
					spec.registerButton.iconImage);
			// iconAlign defaults to RIGHT, so the icon goes after the text unless LEFT is set.
			if (spec.registerButton.iconAlign == Alignment.RIGHT) {
				registerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			} else {
				registerButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
		}
		// Only registerButton.y is taken from the button's own item; width wraps the text.
		FrameLayout.LayoutParams registerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				px(spec.registerButton.y), Gravity.RIGHT | Gravity.TOP);
		// Top is borrowed from title.height and right margin from logo.width, so the button lines
		// up with the title row.
		registerLp.topMargin = px(spec.title.height);
		registerLp.rightMargin = px(spec.logo.width);
		rootLayout.addView(registerButton, registerLp);

		// Also the base for the password box below. For example usernameInput.height=100,
		// usernameInput.y=60 and passwordInput.height=20 put the password box at
		// px(100)+px(60)+px(20).
		int usernameTop = px(spec.usernameInput.height);
		usernameView = createInput(spec.usernameInput, usernameTop);
		dropdownButton = new DropdownButton(context);
		// The dropdown is placed inside the username frame by the icon item, right-aligned.
		addButtonItem(usernameView, dropdownButton, spec.usernameInput.icon);

		// 密码框紧接在账号框下方，height为两框之间的距离。
		passwordView = createInput(spec.passwordInput,
				usernameTop + px(spec.usernameInput.y) + px(spec.passwordInput.height));
		forgotButton = new Button(context);
		addButtonItem(passwordView, forgotButton, spec.passwordInput.forgotButton);
		// The forgot button's item sets only visibility here; its other fields were applied by
		// addButtonItem.
		forgotButton.setVisibility(spec.passwordInput.forgotButton.visible ? View.VISIBLE : View.GONE);

		TextView hint = new TextView(context);
		styleText(hint, spec.hint);
		// Visibility comes from the spec; with GONE the hint still sits in the layout but takes no
		// space.
		hint.setVisibility(spec.hint.visible ? View.VISIBLE : View.GONE);
		rootLayout.addView(hint, params(spec.hint, px(spec.hint.height)));

		loginButton = new Button(context);
		loginButton.setText(spec.loginButton.text);
		styleText(loginButton, spec.loginButton);
		WidgetDrawableUtil.setStateBackground(loginButton, spec.loginButton.image, spec.loginButton.pressedImage);
		rootLayout.addView(loginButton, params(spec.loginButton, px(spec.loginButton.height)));

		LinearLayout otherLogin = new LinearLayout(context);
		otherLogin.setGravity(Gravity.CENTER_VERTICAL);
		TextView otherLabel = new TextView(context);
		otherLabel.setText(spec.otherLogin.label.text);
		styleText(otherLabel, spec.otherLogin.label);
		otherLogin.addView(otherLabel);
		// Index i pairs an image with its listener; the two lists are the same length when filled
		// through addButton.
		for (int i = 0; i < spec.otherLogin.buttonImages.size(); i++) {
			ImageView button = new ImageView(context);
			button.setImageDrawable(WidgetDrawableUtil.loadDrawable(context, spec.otherLogin.buttonImages.get(i)));
			View.OnClickListener listener = spec.otherLogin.buttonListeners.get(i);
			if (listener != null) {
				button.setOnClickListener(listener);
			} else {
				// A null listener leaves the icon disabled and drawn at half opacity.
				button.setEnabled(false);
				button.setAlpha(0.5f);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(spec.otherLogin.buttonWidth),
					px(spec.otherLogin.buttonHeight));
			// spacing is the left margin of every icon, including the first, so it also sets the
			// gap after the label.
			lp.leftMargin = px(spec.otherLogin.spacing);
			otherLogin.addView(button, lp);
		}
		rootLayout.addView(otherLogin, params(spec.otherLogin, px(spec.otherLogin.height)));

		// The root gets spec.width and spec.height unscaled, so both must already be in pixels.
		addView(rootLayout, new FrameLayout.LayoutParams(spec.width, spec.height, Gravity.LEFT | Gravity.TOP));
	}

	/**
	 * Each setter replaces any earlier listener on its button and may be called any time after
	 * construction.
	 */
	public void setRegisterListener(View.OnClickListener listener) {
		registerButton.setOnClickListener(listener);
	}

	public void setLoginListener(View.OnClickListener listener) {
		loginButton.setOnClickListener(listener);
	}

	public void setForgetListener(View.OnClickListener listener) {
		forgotButton.setOnClickListener(listener);
	}

	/**
	 * The right button is the dropdown arrow in the username box.
	 */
	public void setRightButtonListener(View.OnClickListener listener) {
		dropdownButton.setOnClickListener(listener);
	}

	public void setKeyCallback(KeyEvent.Callback callback) {
		keyCallback = callback;
	}

	/**
	 * 按键先交给获得焦点的控件；未处理的按下事件交给按键回调。密码框自己把返回键转给回调，
	 * 所以密码框有焦点时返回键不再转一次。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (super.dispatchKeyEvent(event)) {
			return true;
		}
		// Unlike FormWidget, repeated key-down events are also passed on here.
		if (keyCallback != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& !(event.getKeyCode() == KeyEvent.KEYCODE_BACK && passwordView.getEditText().isFocused())) {
			return keyCallback.onKeyDown(event.getKeyCode(), event);
		}
		return false;
	}

	/**
	 * Returns the password box, not the username box.
	 */
	public InputView getInputView() {
		return passwordView;
	}

	public DropdownButton getDropdownButton() {
		return dropdownButton;
	}

	/**
	 * Text is returned untrimmed; callers trim it if needed.
	 */
	public String getUsernameText() {
		return usernameView.getEditText().getText().toString();
	}

	public String getPasswordText() {
		return passwordView.getEditText().getText().toString();
	}

	public void setUsername(String username) {
		usernameView.getEditText().setText(username);
	}

	/**
	 * 账号记录变化后重新判断：多于一个账号时才显示下拉箭头。
	 */
	public void refreshDropdown() {
		// Records are read on every call, so the arrow follows the saved list only when this is
		// called again after a change; zero or one account hides it.
		ArrayList<UcidRecord> records = DataManager.getInstance().getUcidRecords();
		if (records.size() > 1) {
			dropdownButton.showArrow();
		} else {
			dropdownButton.hideArrow();
		}
	}

	@Override
	public LayoutSpec getSpec() {
		return spec;
	}

	@Override
	public void onRecycle() {
		// Drops the key callback so a recycled widget no longer forwards keys.
		keyCallback = null;
	}
}
