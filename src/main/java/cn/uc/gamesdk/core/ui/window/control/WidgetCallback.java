/*
 * Generic callback giving a result code of type T and untyped data.
 */
package cn.uc.gamesdk.core.ui.window.control;

/**
 * 登录浮窗控件的结果回调。
 */
public interface WidgetCallback<T> {
	void onResult(T code, Object data);
}
