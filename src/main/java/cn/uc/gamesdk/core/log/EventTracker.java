/*
 * Counts each statistics key in a process-wide map and logs the running count on every call.
 * Updates are synchronized on the map, and the log line is written outside the lock.
 */
package cn.uc.gamesdk.core.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计点：按键累计次数，立即发送的统计点马上写入日志，其余在累计时写入.
 */
public class EventTracker {
	private static final String TAG = "ucgamesdk.stat";

	private static final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

	public static void track(String key) {
		track(key, false);
	}

	public static void track(String key, boolean instant) {
		int count;
		synchronized (counts) {
			Integer old = counts.get(key);
			// Example: the third call for a key logs x3.
			count = old == null ? 1 : old + 1;
			counts.put(key, count);
		}
		Log.i(TAG, (instant ? "send " : "track ") + key + " x" + count);
	}
}
