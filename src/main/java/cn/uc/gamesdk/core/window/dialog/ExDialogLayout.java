/*
 * Lays out a dialog's content as a widget view: a fixed-size frame holding a logo, an optional
 * message, the supplied content view and optional exit and continue buttons. Each of these is
 * placed by the margins in an ExDialogSpec. All views are built once in the constructor. The
 * listener setters then wire the buttons, passing the owning dialog and which 0 to the given
 * listener.
 */
package cn.uc.gamesdk.core.window.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.util.DimenUtil;

@SuppressLint("ViewConstructor")
public class ExDialogLayout extends WidgetView {

	private static final String TAG = "ExDialogLayout";
	private ImageView logoView;
	private TextView titleView;
	private TextView messageView;
	private Button continueButton;
	private Button exitButton;
	private ExDialogSpec spec;
	private View contentView;
	private Dialog dialog = null;

	public ExDialogLayout(Dialog dialog, ExDialogSpec spec, View contentView) {
		// View type 0 goes to WidgetView. The fields are set before buildLayout because it reads
		// spec and contentView.
		super(dialog.getContext(), 0);

		this.spec = spec;
		this.contentView = contentView;
		this.dialog = dialog;
		buildLayout();
	}

	@Override
	protected void buildLayout() {

		// rootLayout and context are inherited from WidgetView. The root is sized by spec.width
		// and spec.height and pinned top-left.
		rootLayout = new FrameLayout(this.context);

		FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(
				spec.width, spec.height, Gravity.LEFT | Gravity.TOP);

		logoView = new ImageView(this.context);
		Drawable logoBI = WidgetDrawableUtil.loadDrawable(context,
				spec.logoSpec.image);

		logoView.setBackgroundDrawable(logoBI);
		FrameLayout.LayoutParams logoViewParams = new FrameLayout.LayoutParams(
				spec.logoSpec.width, spec.logoSpec.height, Gravity.LEFT);
		logoViewParams.leftMargin = spec.logoSpec.leftMargin;
		logoViewParams.topMargin = spec.logoSpec.topMargin;
		rootLayout.addView(logoView, logoViewParams);

		// Built only when enabled. The Builder in ExDialog disables it, so the Html text and color
		// parsing below are skipped there.
		if (spec.messageSpec.enabled) {
			messageView = new TextView(this.context);
			FrameLayout.LayoutParams messageViewParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.LEFT);
			messageViewParams.leftMargin = spec.messageSpec.leftMargin;
			messageViewParams.topMargin = spec.messageSpec.topMargin;
			messageView.setText(Html.fromHtml(spec.messageSpec.text));
			messageView.setTextSize(DimenUtil.toTextSize(spec.messageSpec.textSize,
					DimenUtil.getScale()));
			// Color.parseColor throws IllegalArgumentException on a malformed string, so textColor
			// must be set whenever the message is enabled.
			messageView.setTextColor(Color.parseColor(spec.messageSpec.textColor));
			rootLayout.addView(messageView, messageViewParams);
		}

		// The supplied content view is centered horizontally and pushed down by topMargin. It must
		// not already have a parent, or addView fails.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				spec.contentSpec.width, spec.contentSpec.height,
				Gravity.CENTER_HORIZONTAL);
		contentParams.topMargin = spec.contentSpec.topMargin;

		this.rootLayout.addView(contentView, contentParams);

		// Buttons are placed absolutely by their left and top margins. A disabled button is never
		// created, leaving its field null.
		if (spec.exitButtonSpec.enabled) {
			exitButton = new Button(this.context);
			exitButton.setTextColor(Color
					.parseColor(spec.exitButtonSpec.textColor));
			WidgetDrawableUtil.setStateBackground(exitButton,
					spec.exitButtonSpec.normalBackground,
					spec.exitButtonSpec.pressedBackground);
			FrameLayout.LayoutParams exitButtonParams = new FrameLayout.LayoutParams(
					spec.exitButtonSpec.width, spec.exitButtonSpec.height,
					Gravity.LEFT);
			exitButton.setText(spec.exitButtonSpec.text);
			exitButton.setTextSize(DimenUtil.toTextSize(spec.exitButtonSpec.textSize,
					DimenUtil.getScale()));
			exitButtonParams.leftMargin = spec.exitButtonSpec.leftMargin;
			exitButtonParams.topMargin = spec.exitButtonSpec.topMargin;
			rootLayout.addView(exitButton, exitButtonParams);
		}

		if (spec.continueButtonSpec.enabled) {
			continueButton = new Button(this.context);
			continueButton.setTextColor(Color
					.parseColor(spec.continueButtonSpec.textColor));
			WidgetDrawableUtil.setStateBackground(continueButton,
					spec.continueButtonSpec.normalBackground,
					spec.continueButtonSpec.pressedBackground);
			FrameLayout.LayoutParams continueButtonParams = new FrameLayout.LayoutParams(
					spec.continueButtonSpec.width,
					spec.continueButtonSpec.height, Gravity.LEFT);
			continueButton.setText(spec.continueButtonSpec.text);
			continueButton.setTextSize(DimenUtil.toTextSize(
					spec.continueButtonSpec.textSize, DimenUtil.getScale()));
			continueButtonParams.leftMargin = spec.continueButtonSpec.leftMargin;
			continueButtonParams.topMargin = spec.continueButtonSpec.topMargin;
			rootLayout.addView(continueButton, continueButtonParams);
		}
		addView(rootLayout, rootLP);

		FrameLayout.LayoutParams windowParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);

		// The layout itself wraps its content, so its size follows the root frame.
		setLayoutParams(windowParams);
	}

	/**
	 * Does nothing when the exit button is disabled. exitListener must not be null, since the
	 * click calls it unchecked.
	 */
	public void setExitListener(final DialogInterface.OnClickListener exitListener) {

		if (exitButton != null) {
			exitButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					exitListener.onClick(dialog, 0);
				}
			});
		}
	}

	@Override
	public LayoutSpec getSpec() {
		return spec;
	}

	/**
	 * Follows the same rules as setExitListener. The Builder also passes this listener as the
	 * dialog's Back handler.
	 */
	public void setContinueListener(final DialogInterface.OnClickListener continueListener) {

		if (continueButton != null)
			continueButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					continueListener.onClick(dialog, 0);
				}
			});
	}

	/**
	 * Left empty: WidgetController.dismissAll calls onRecycle on stacked widgets, and this layout
	 * has nothing to free.
	 */
	@Override
	public void onRecycle() {

	}

}
