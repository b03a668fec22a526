/*
 * Builds a simple window for the other login pages. A FrameLayout root holds a vertical
 * LinearLayout body whose first row is the logo and title. Pages then append text, input and
 * button rows through addText, addInput and addButton, and rows appear in call order. Width comes
 * from the spec and height wraps the rows. Unhandled first key-down events go to an optional key
 * callback, which onRecycle drops.
 */
package cn.uc.gamesdk.core.ui.window.login.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.util.DimenUtil;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;

/**
 * 登录界面其他页面（短信、凭证、注册、修改密码）的浮窗：标题一行，下面依次排列文字、输入框和按钮。
 */
@SuppressLint("ViewConstructor")
public class FormWidget extends WidgetView {
	private LayoutSpec spec;
	private String titleText;
	private LinearLayout body;
	private KeyEvent.Callback keyCallback;

	/**
	 * spec and title are set before buildLayout because it reads both.
	 */
	public FormWidget(Activity activity, int viewType, LayoutSpec spec, String title) {
		super(activity, viewType);
		this.spec = spec;
		this.titleText = title;
		buildLayout();
	}

	/**
	 * Every row is 410 design units wide, scaled, centered, with a 12-unit top gap; the height
	 * argument is in design units too.
	 */
	private LinearLayout.LayoutParams rowParams(int height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtil.scale(410), DimenUtil.scale(height));
		lp.topMargin = DimenUtil.scale(12);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		return lp;
	}

	@Override
	protected void buildLayout() {
		rootLayout = new FrameLayout(context);
		WidgetDrawableUtil.setBackgroundImage(rootLayout, spec.background);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		// 24 design units of padding above the title row and below the last row.
		body.setPadding(0, DimenUtil.scale(24), 0, DimenUtil.scale(24));

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		ImageView logo = new ImageView(context);
		logo.setImageDrawable(WidgetDrawableUtil.loadDrawable(context, "logo.png"));
		titleRow.addView(logo, new LinearLayout.LayoutParams(DimenUtil.scale(80), DimenUtil.scale(45)));
		TextView title = new TextView(context);
		// The title is prefixed with a grey bar through an HTML font tag, so titleText is read as
		// HTML as well.
		title.setText(Html.fromHtml("<font color='#a0a0a0'>|</font> " + titleText));
		title.setTextColor(Color.WHITE);
		title.setTextSize(DimenUtil.toTextSize(24, DimenUtil.getScale()));
		titleRow.addView(title);
		LinearLayout.LayoutParams titleLp = rowParams(45);
		// The title row has no top gap and starts right at the body's top padding.
		titleLp.topMargin = 0;
		body.addView(titleRow, titleLp);

		// spec.width is used as is, not scaled, so it must already be in pixels.
		rootLayout.addView(body, new FrameLayout.LayoutParams(spec.width, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(rootLayout, new FrameLayout.LayoutParams(spec.width, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP));
	}

	public TextView addText(String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(DimenUtil.toTextSize(20, DimenUtil.getScale()));
		LinearLayout.LayoutParams lp = rowParams(0);
		// The height from rowParams(0) is replaced with WRAP_CONTENT, so the text keeps its
		// natural height.
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		body.addView(view, lp);
		return view;
	}

	public EditText addInput(String hint, int inputType) {
		EditText input = new EditText(context);
		WidgetDrawableUtil.setBackgroundImage(input, "input_bg.9.png");
		input.setSingleLine(true);
		input.setHint(hint);
		// The caller picks the type, for example a password variation to hide the typed text.
		input.setInputType(inputType);
		input.setTextColor(Color.BLACK);
		input.setTextSize(DimenUtil.toTextSize(24, DimenUtil.getScale()));
		body.addView(input, rowParams(60));
		return input;
	}

	public Button addButton(String text, boolean primary, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		// Primary buttons get white text on orange images, others black text on white images.
		button.setTextColor(primary ? Color.WHITE : Color.BLACK);
		button.setTextSize(DimenUtil.toTextSize(24, DimenUtil.getScale()));
		if (primary) {
			WidgetDrawableUtil.setStateBackground(button, "btn_orange.9.png", "btn_orange_press.9.png");
		} else {
			WidgetDrawableUtil.setStateBackground(button, "btn_white.9.png", "btn_white_press.9.png");
		}
		button.setOnClickListener(listener);
		body.addView(button, rowParams(60));
		return button;
	}

	public void setKeyCallback(KeyEvent.Callback callback) {
		keyCallback = callback;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The focused child handles the key first; only unhandled events go further.
		if (super.dispatchKeyEvent(event)) {
			return true;
		}
		// Only the first key-down reaches the callback: held keys repeat with a count above 0 and
		// are dropped, and key-up is ignored.
		if (keyCallback != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			return keyCallback.onKeyDown(event.getKeyCode(), event);
		}
		return false;
	}

	@Override
	public LayoutSpec getSpec() {
		return spec;
	}

	@Override
	public void onRecycle() {
		keyCallback = null;
	}
}
