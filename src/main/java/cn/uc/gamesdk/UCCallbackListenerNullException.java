/*
 * Checked exception UCGameSDK throws when a public call gets a null listener.
 */
package cn.uc.gamesdk;

/**
 * 回调监听器为空时抛出
 */
public class UCCallbackListenerNullException extends Exception {

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
