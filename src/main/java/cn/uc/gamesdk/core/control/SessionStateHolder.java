/*
 * clear has no state to reset and returns without doing anything.
 */
package cn.uc.gamesdk.core.control;

/**
 * 登录失败时清除进行中的登录状态。LoginCtrl的登录方法是同步的（一次一个），
 * 进行中的登录不另外保存，所以没有要清除的内容。
 */
public class SessionStateHolder {

    public static void clear() {
    }
}
