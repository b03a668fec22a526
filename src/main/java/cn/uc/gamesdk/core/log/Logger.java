/*
 * Formats SDK log lines as [tag][method] message and writes them to the Android log under one
 * fixed tag, at the level each method names. The overloads that take kind, level and version join
 * them into the message with | separators. stat builds a statistics key and passes it to
 * EventTracker.
 */
package cn.uc.gamesdk.core.log;

import android.util.Log;

/**
 * SDK日志：调试信息、错误上报、统计点都写入系统日志，标签统一为 ucgamesdk.
 */
public class Logger {
	private static final String TAG = "ucgamesdk";

	private static String line(String tag, String method, String msg) {
		return "[" + tag + "][" + method + "] " + msg;
	}

	public static void log(String tag, String method, String msg) {
		Log.d(TAG, line(tag, method, msg));
	}

	/**
	 * @param kind 错误种类（json、INNER、resource ...）
	 * @param level 错误级别
	 * @param ver 来源版本
	 */
	public static void log(String tag, String method, String kind, String msg, Throwable e, int level,
			String ver) {
		// Example: kind json, level 2, ver v and msg bad give "json|2|v|bad".
		Log.w(TAG, line(tag, method, kind + "|" + level + "|" + ver + "|" + msg), e);
	}

	/**
	 * 错误上报
	 */
	public static void report(String tag, String method, String kind, String msg, Throwable e, int level,
			String ver) {
		// Uses the same format as the warning overload, but at error level.
		Log.e(TAG, line(tag, method, kind + "|" + level + "|" + ver + "|" + msg), e);
	}

	public static void logException(String tag, String method, String msg, Exception e) {
		Log.e(TAG, line(tag, method, msg), e);
	}

	public static void logInfo(String tag, String method, String msg) {
		Log.i(TAG, line(tag, method, msg));
	}

	public static void logEnter() {
		// Index 1 is the method that called logEnter, because index 0 is logEnter itself. The
		// class name is fully qualified.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, line(caller.getClassName(), caller.getMethodName(), "enter"));
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(TAG, line(tag, method, msg));
	}

	public static void error(String tag, String method, String msg) {
		Log.e(TAG, line(tag, method, msg));
	}

	/**
	 * 统计事件
	 */
	public static void stat(String business, String step, String content) {
		stat(business, step, content, false);
	}

	/**
	 * 业务统计点
	 * 
	 * @param instant 是否立即发送
	 */
	public static void stat(String business, String step, String content, boolean instant) {
		// A null or empty step or content is left out. Example: business pay, step start and
		// content ok give pay.start:ok; with no step, pay:ok.
		EventTracker.track(business + (step == null || step.length() == 0 ? "" : "." + step)
				+ (content == null || content.length() == 0 ? "" : ":" + content), instant);
	}
}
