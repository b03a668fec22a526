/*
 * Shows a fixed-size dialog whose layout comes from ExDialogLayout, assembled by the nested
 * Builder. The Builder collects the content view and the exit and continue listeners, then
 * create() builds the spec, the layout and the dialog once. The continue listener is also handed
 * to the dialog, so pressing Back acts like tapping continue before the dialog closes.
 */
package cn.uc.gamesdk.core.window.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.util.DimenUtil;

public class ExDialog extends Dialog {

	private DialogInterface.OnClickListener backListener;

	public ExDialog(Activity context,
			DialogInterface.OnClickListener backListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				WidgetDrawableUtil.loadDrawable(context, "bg.9.png"));
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window is 460 by 365 units, passed through DimenUtil.scale. Setting flags to 0 drops
		// every flag the default attributes carried.
		wl.width = DimenUtil.scale(460);
		wl.height = DimenUtil.scale(365);
		wl.flags = 0;
		window.setAttributes(wl);
		this.setCancelable(true);
		this.backListener = backListener;
	}

	ExDialogSpec spec;

	ExDialogLayout layout;

	@Override
	public void onBackPressed() {
		// Calls the listener with which 0 before the default handling, which cancels the dialog
		// because it is cancelable. The listener must not be null.
		backListener.onClick(this, 0);
		super.onBackPressed();
	}

	public static class Builder {
		private Activity activity;
		private ExDialogLayout layout = null;
		private View contentView = null;
		private ExDialog dialog = null;
		private DialogInterface.OnClickListener exitListener = null;
		private DialogInterface.OnClickListener continueListener = null;

		public Builder(Activity context) {
			this.activity = context;
		}

		private ExDialogSpec configureSpec() {
			ExDialogSpec spec = (ExDialogSpec) createSpec();

			// Overrides the base spec: 315 high instead of 405, no message or subtitle, and both
			// buttons moved down from 200 to 250. All of this is set before layoutAll runs.
			spec.height = 315;
			spec.messageSpec.enabled = false;
			spec.subtitleSpec.enabled = false;
			spec.continueButtonSpec.topMargin = 250;
			spec.exitButtonSpec.topMargin = 250;

			spec.layoutAll();
			return spec;
		}

		public Builder setExitListener(
				DialogInterface.OnClickListener exitListener) {
			this.exitListener = exitListener;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * Builds only on the first call; later calls return the same dialog. Listeners and content
		 * must therefore be set before the first create or show.
		 */
		public ExDialog create() {

			if (dialog == null) {
				dialog = new ExDialog(activity, continueListener);
				ExDialogSpec spec = configureSpec();
				layout = new ExDialogLayout(dialog, spec, contentView);
				layout.setExitListener(exitListener);
				layout.setContinueListener(continueListener);
				dialog.setContentView(layout);
			}
			return dialog;
		}

		public Builder setContinueListener(
				DialogInterface.OnClickListener continueListener) {
			this.continueListener = continueListener;
			return this;

		}

		public void show() {
			create().show();
		}

		protected LayoutSpec createSpec() {
			final ExDialogSpec spec = new ExDialogSpec(-1, -1, 410, 405, "",
					"bg.9.png");

			spec.logoSpec.image = "logo.png";
			spec.logoSpec.height = 45;
			spec.logoSpec.width = 80;
			spec.logoSpec.leftMargin = 24;
			spec.logoSpec.topMargin = 24;
			spec.logoSpec.alternateImage = "logo.png";

			spec.messageSpec.height = 45;
			spec.messageSpec.width = 100;
			spec.messageSpec.leftMargin = 115;
			spec.messageSpec.topMargin = 33;
			spec.messageSpec.textColor = "#ffffff";
			spec.messageSpec.textSize = 24;

			// The two 190-wide buttons sit side by side: continue spans 10 to 200 and exit spans
			// 210 to 400, leaving a 10-unit gap.
			spec.continueButtonSpec.width = 190;
			spec.continueButtonSpec.height = 60;
			spec.continueButtonSpec.normalBackground = "btn_black.9.png";
			spec.continueButtonSpec.pressedBackground = "btn_black_press.9.png";
			spec.continueButtonSpec.topMargin = 200;
			spec.continueButtonSpec.leftMargin = 10;
			spec.continueButtonSpec.text = "继续游戏";
			spec.continueButtonSpec.textColor = "#ffffffff";
			spec.continueButtonSpec.textSize = 24;

			spec.exitButtonSpec.width = 190;
			spec.exitButtonSpec.height = 60;
			spec.exitButtonSpec.normalBackground = "btn_orange.9.png";
			spec.exitButtonSpec.pressedBackground = "btn_orange_press.9.png";
			spec.exitButtonSpec.topMargin = 200;
			spec.exitButtonSpec.leftMargin = 210;
			spec.exitButtonSpec.text = "退出游戏";
			spec.exitButtonSpec.textColor = "#ffffffff";
			spec.exitButtonSpec.textSize = 24;

			// ExDialogLayout centers the content horizontally and uses only its width, height and
			// top margin.
			spec.contentSpec.width = 400;
			spec.contentSpec.height = 150;
			spec.contentSpec.topMargin = 90;
			spec.contentSpec.leftMargin = 20;
			spec.contentSpec.bottomMargin = 20;

			return spec;
		}

	}

}
