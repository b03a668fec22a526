/*
 * Callback the SDK uses to hand a result code and data back to the game.
 */
package cn.uc.gamesdk;

/**
 * SDK回调游戏的监听器
 */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
