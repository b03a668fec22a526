package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.global.LoginVo;

/**
 * 正在进行中的登录。登录页发起登录时记下，登录失败或结束时清除；
 * 进行中时同一登录页的再次点击不再发起新的登录。
 */
public class SessionStateHolder {
    private static LoginVo pending = null;

    /**
     * 记下将要进行的登录，已有登录进行中时返回false。
     */
    public static synchronized boolean hold(LoginVo vo) {
        if (pending != null) {
            return false;
        }
        pending = vo;
        return true;
    }

    public static synchronized void clear() {
        pending = null;
    }
}
