/*
 * Version strings sent with SDK server requests and log entries.
 */
package cn.uc.gamesdk.core.base;

public class LoginConstants {
	/** SDK服务器协议版本 */
	public static final String VERSION = "core_3.2.3";
	/** 日志来源 */
	public static final String LOG_SOURCE = "core_3.2.3";
	public static final String SDK_VERSION = "3.2.3";
	public static final String SDK_FROM = "core";
}
