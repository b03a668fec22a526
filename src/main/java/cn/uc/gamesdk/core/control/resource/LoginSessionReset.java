/*
 * Resets login screen state by clearing GlobalVars.isAlphaOrNotOpen. The class holds no state of
 * its own.
 */
package cn.uc.gamesdk.core.control.resource;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 重置一次登录界面会话中的登录状态：新的登录或注册开始、登录界面关闭时调用。
 */
public class LoginSessionReset {

    public static void reset() {
        GlobalVars.isAlphaOrNotOpen = false;
    }
}
