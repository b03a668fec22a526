/*
 * Lists request kinds; Login is its only constant.
 */
package cn.uc.gamesdk.core.ui.window.type;

/**
 * 需要图形验证码的请求类型。
 */
public enum RequestType {
	Login
}
