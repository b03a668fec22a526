/*
 * Static phone number shared between login pages; clear resets it.
 */
package cn.uc.gamesdk.core.control;

/**
 * 登录界面各页面之间共用的账号，例如发送短信验证码页输入、验证码登录页使用的手机号。
 * 登录界面关闭时清空。
 */
public class AccountStore {
    public static String phone = "";

    public static void clear() {
        phone = "";
    }
}
