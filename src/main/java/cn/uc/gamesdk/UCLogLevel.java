/*
 * Log levels passed to initSDK, which only writes the chosen one to the log.
 */
package cn.uc.gamesdk;

/**
 * SDK日志级别，线上默认为ERROR
 */
public enum UCLogLevel {
	DEBUG, ERROR
}
