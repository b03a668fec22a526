/*
 * Resource folder for login-widget images.
 */
package cn.uc.gamesdk.core.consts;

public class LoginWidgetConst {
	/** 登录控件图片目录（相对 ucgamesdk/） */
	public static final String RESOURCE_PATH = "loginwidget/image";
}
