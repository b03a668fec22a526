package cn.uc.gamesdk;

/**
 * 登录界面类型
 */
public enum UCLoginFaceType {
	/** 原生登录控件 */
	USE_WIDGET
}
