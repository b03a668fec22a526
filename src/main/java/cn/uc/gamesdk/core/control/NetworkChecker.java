/*
 * Reports network availability through NetworkUtil using the GlobalVars context, which must
 * already be set.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.util.network.NetworkUtil;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 登录、注册前的网络检测。
 */
public class NetworkChecker {

    public static boolean isAvailable() {
        return NetworkUtil.isNetworkAvailable(GlobalVars.context);
    }
}
