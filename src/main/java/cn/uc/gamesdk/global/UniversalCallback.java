/*
 * Generic callback that receives a boxed action code, which may be null, together with a typed
 * result.
 */
package cn.uc.gamesdk.global;

public interface UniversalCallback<T> {
	void callback(Integer action, T result);
}
