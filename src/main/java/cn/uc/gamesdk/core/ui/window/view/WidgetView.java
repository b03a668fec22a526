/*
 * Base of SDK window widgets: the constructor only stores the context and a type code, and each
 * subclass builds its view tree later, exposes its LayoutSpec and frees resources in onRecycle.
 */
package cn.uc.gamesdk.core.ui.window.view;

import android.content.Context;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;

/**
 * SDK窗口控件的基类。构造时不建布局，子类设好自己的字段后调用 buildLayout
 */
public abstract class WidgetView extends FrameLayout {
	protected Context context;
	/** 子类在 buildLayout 中创建的根布局 */
	protected FrameLayout rootLayout;
	private int viewType;

	public WidgetView(Context context, int viewType) {
		super(context);
		this.context = context;
		this.viewType = viewType;
	}

	protected abstract void buildLayout();

	public abstract LayoutSpec getSpec();

	/** 控件被移除前释放资源 */
	public abstract void onRecycle();

	public int getViewType() {
		return viewType;
	}

	/**
	 * GONE also removes the widget from layout, not just from view.
	 */
	public void hide() {
		setVisibility(GONE);
	}
}
