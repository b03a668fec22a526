/*
 * Keeps a set of widgets as views added straight to the activity's WindowManager, with all view
 * changes posted to the main thread. selectWidget picks the current widget through obtainWidget,
 * which reuses a stacked view of the same type or asks the subclass to create one. show() then
 * either attaches that widget or makes a hidden one visible again. hideCurrent and restoreWidget
 * move the current widget onto and off the stack while it stays attached. attachedViews makes
 * adding and removing happen once per view, each paired with a WebViewController retain or
 * release.
 */
package cn.uc.gamesdk.core.window.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.uc.gamesdk.core.control.AccountStore;
import cn.uc.gamesdk.core.control.resource.LoginSessionReset;
import cn.uc.gamesdk.core.control.resource.ResourceState;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.LoadingIndicator;
import cn.uc.gamesdk.core.ui.window.spec.DialogWindowParams;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class WidgetController {

	private static final String TAG = "BaseWidgetCtrl";
	protected Activity activity = null;
	private WindowManager windowManager;
	protected WidgetView currentWidget = null;
	/**
	 * Holds hidden widgets. Iteration runs from the bottom (index 0) upward, which obtainWidget
	 * relies on.
	 */
	private Stack<WidgetView> widgetStack = null;
	private List<WidgetView> attachedViews = null;
	private Object lock = null;

	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;

	protected final Handler handler;

	public WidgetController(Activity act) {
		activity = act;
		widgetStack = new Stack<WidgetView>();
		attachedViews = new ArrayList<WidgetView>();
		lock = new Object();

		// What 1 shows the loading indicator and what 2 hides and releases it. Returning false
		// lets the Handler also run its own handleMessage.
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					LoadingIndicator.show(GlobalVars.context);
					break;
				case 2:
					LoadingIndicator.hide();
					LoadingIndicator.release();
					break;
				}
				return false;
			}
		};
		// Bound to the main looper, so every runnable posted below runs on the UI thread,
		// whichever thread calls show, dismissAll, hideCurrent or restoreWidget.
		handler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * Pops and detaches every view above position index, leaving positions 0 through index. With
	 * stack [A, B, C] and index 1, only C is removed. Always returns true.
	 */
	private boolean popStackAbove(int index) {

		int i = widgetStack.size() - 1;
		while (i > index) {
			WidgetView view = widgetStack.pop();
			removeFromWindow(view);
			i--;
		}
		return true;
	}

	public WindowManager getWindowManager() {
		if (windowManager == null) {
			windowManager = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * 选择一个已有或者新建的widget作为当前widget
	 */
	public WidgetController selectWidget(int viewType) {
		currentWidget = obtainWidget(viewType);
		return this;
	}

	/**
	 * Only views recorded in attachedViews are removed, so a repeated call has no effect and each
	 * release matches the retain made in addToWindow.
	 */
	protected synchronized void removeFromWindow(WidgetView view) {
		if (attachedViews.contains(view)) {
			getWindowManager().removeView(view);
			WebViewController.getInstance().release();
			attachedViews.remove(view);
		}
	}

	protected synchronized void addToWindow(final WidgetView view,
			final ViewGroup.LayoutParams params) {
		if (!attachedViews.contains(view)) {
			getWindowManager().addView(view, params);
			WebViewController.getInstance().retain();
			attachedViews.add(view);
		}
	}

	protected abstract LayoutSpec getLayoutSpec();

	protected abstract WidgetView createWidget(int viewType);

	protected synchronized void pushWidget(WidgetView view) {
		synchronized (lock) {
			// Null views and views already on the stack are skipped, so a view sits on the stack
			// at most once.
			if (!widgetStack.contains(view) && view != null) {
				widgetStack.push(view);
			}
		}
	}

	protected synchronized WidgetView obtainWidget(int viewType) {
		synchronized (lock) {
			// log 统计 lw各个ui显示情况
			switch (viewType) {
			case 1:
				// 统计进入发送验证短信页面
				EventTracker.track("LW_SHOW_TYPE_SMSCODE_SEND");
				break;
			case 2:
				// 统计进入验证短信页面
				EventTracker.track("LW_SHOW_TYPE_SMSCODE_LOGIN");
				break;
			case 3:
				// 统计进入凭证登录页面
				EventTracker.track("LW_SHOW_TYPE_TICKET_LOGIN");
				break;
			case 4:
				// 统计进入注册密码页面
				EventTracker.track("LW_SHOW_TYPE_REGISTER_PASSWORD");
				break;
			case 5:
				// 统计进入注册结果页面
				EventTracker.track("LW_SHOW_TYPE_REGISTER_SUCCESS");
				break;
			case 6:
				// 统计进入用户名登录页面
				EventTracker.track("LW_SHOW_TYPE_UC_LOGIN");
				break;
			case 7:
				// 统计进入设置密码页面
				EventTracker.track("LW_SHOW_TYPE_UPDATE_PASSWORD");
				break;

			default:
				break;
			}

			// The scan starts at the bottom, so the lowest view of the requested type wins:
			// everything above it is popped and detached, then it is popped and returned. With
			// stack [A(6), B(1), C(2)] and viewType 1, pos is 1, C is removed and B is returned,
			// leaving [A]. Returning right after the stack changes stops the loop from advancing
			// its iterator.
			int pos = 0;
			for (WidgetView widget : widgetStack) {
				if (widget != null && widget.getViewType() == viewType) {
					popStackAbove(pos);
					return widgetStack.pop();
				}
				pos++;
			}
			return createWidget(viewType);
		}
	}

	/**
	 * Always returns true. The work is posted, and currentWidget is read when the runnable runs,
	 * not when show is called.
	 */
	public synchronized boolean show() {

		handler.post(new Runnable() {
			public void run() {
				if (currentWidget != null) {
					try {
						EventTracker.track("LW_OPEN_SUCC");
						// 已隐藏的widget直接重新显示，否则添加到window
						if (View.GONE == currentWidget.getVisibility()) {
							currentWidget.setVisibility(View.VISIBLE);
						} else {
							LayoutSpec spec = currentWidget.getSpec();
							WindowManager.LayoutParams params = DialogWindowParams.create();
							// Both coordinates must be non-negative to pin the window top-left at
							// that offset. A spec with x or y of -1 is centered instead.
							if (spec.x >= 0 && spec.y >= 0) {
								params.gravity |= Gravity.LEFT | Gravity.TOP;
								params.x = spec.x;
								params.y = spec.y;
							} else {
								params.gravity = Gravity.CENTER;
							}
							params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
							params.dimAmount = 0.6f;
							addToWindow(currentWidget, params);
						}
					} catch (Exception e) {
						EventTracker.track("LW_OPEN_FAIL");
						Logger.error(TAG, "showView", "addView error");
					}
				} else {
					Logger.error(TAG, "showView", "current layout is null");
					EventTracker.track("LW_OPEN_FAIL");
				}
			}
		});
		return true;
	}

	/**
	 * Does nothing while GlobalVars.isJumpToH5FromWidget is set. dismissAll only posts its work,
	 * so the widgets may be removed after the resets below have run.
	 */
	protected void cancelLogin() {

		if (GlobalVars.isJumpToH5FromWidget)
			return;
		dismissAll();
		EventReporter.report(-600, "取消登录");
		EventReporter.reset();

		AccountStore.clear();

		// 清空来源页面信息
		CommonService.currentNativeSourcePageInfo = null;
		// sdk control 标记已关闭
		GlobalVars.isSdkShowing = false;

		LoginSessionReset.reset();
		ResourceState.release();
	}

	/**
	 * Each stacked widget is recycled before being detached; a shown widget that is not on the
	 * stack is detached too. The lock is held only while posting.
	 */
	public synchronized void dismissAll() {
		synchronized (lock) {
			handler.post(new Runnable() {

				public void run() {
					while (!widgetStack.isEmpty()) {
						WidgetView widget = widgetStack.pop();
						if (widget != null) {
							widget.onRecycle();
							removeFromWindow(widget);
						}

					}
					// Iterates over a copy because removeFromWindow deletes entries from
					// attachedViews.
					for (WidgetView widget : new ArrayList<WidgetView>(attachedViews)) {
						removeFromWindow(widget);
					}
				}
			});
		}
	}

	protected synchronized WidgetView popWidget() {
		synchronized (lock) {
			WidgetView view = null;
			if (!widgetStack.isEmpty()) {
				view = widgetStack.pop();
			}
			return view;
		}
	}

	protected synchronized boolean isStackEmpty() {
		synchronized (lock) {
			return widgetStack.isEmpty();
		}
	}

	/**
	 * Pushing and clearing happen before the post, so a following obtainWidget or restoreWidget
	 * finds the view and the post hides only this view. It stays attached and is only set to GONE.
	 */
	protected synchronized void hideCurrent() {

		final WidgetView hidden = currentWidget;
		pushWidget(hidden);
		currentWidget = null;
		handler.post(new Runnable() {

			public void run() {
				if (hidden != null) {
					hidden.setVisibility(View.GONE);
				}
			}
		});
	}

	protected synchronized void restoreWidget() {
		// Takes the top of the stack as current. On an empty stack, currentWidget becomes null and
		// nothing is posted, so a later show() logs the null layout.
		currentWidget = popWidget();
		final WidgetView restored = currentWidget;
		if (restored != null) {
			handler.post(new Runnable() {

				public void run() {
					restored.setVisibility(View.VISIBLE);
				}
			});

		}
	}
}
