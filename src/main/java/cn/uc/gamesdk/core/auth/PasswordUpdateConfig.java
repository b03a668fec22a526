/*
 * Reads the password-change reminder thresholds from SdkConfig, defaulting to 3 logins for the
 * reminder and 5 for forcing, and reports whether the reminder is switched on.
 */
package cn.uc.gamesdk.core.auth;

import cn.uc.gamesdk.core.common.SdkConfig;

/**
 * 随机密码账号修改密码的提醒：随机密码登录次数达到提醒次数时提示修改，达到强制次数时必须修改。
 */
public class PasswordUpdateConfig {

    public static int getRemindCount() {
        return SdkConfig.getInt("pwdUpdateRemindCount", 3);
    }

    public static int getForceCount() {
        return SdkConfig.getInt("pwdUpdateForceCount", 5);
    }

    /**
     * 是否开启修改随机密码的提醒，配置disablePwdUpdate为true时关闭。
     */
    public static boolean isEnabled() {
        return !SdkConfig.getBoolean("disablePwdUpdate");
    }
}
