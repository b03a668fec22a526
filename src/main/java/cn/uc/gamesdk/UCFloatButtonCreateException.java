/*
 * Checked exception createFloatButton throws when the SDK has not been initialised.
 */
package cn.uc.gamesdk;

/**
 * 悬浮按钮无法创建时抛出
 */
public class UCFloatButtonCreateException extends Exception {

	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
