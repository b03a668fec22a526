/*
 * Holds SDK listener interfaces; callback takes an int code and untyped data, so R and D appear
 * only in the declared type.
 */
package cn.uc.gamesdk.iface;

public interface Listener {

	/**
	 * SDK内部回调：按code处理data，返回处理结果
	 */
	interface SdkCallbackListener<R, D> {
		Object callback(int code, Object data);
	}
}
