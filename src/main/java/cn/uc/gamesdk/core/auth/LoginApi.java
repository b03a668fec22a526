/*
 * Entry point for captcha-protected requests: it records the activity and request type on
 * CaptchaDialog, then starts fetching and showing the captcha.
 */
package cn.uc.gamesdk.core.auth;

import android.app.Activity;

import cn.uc.gamesdk.core.control.CaptchaDialog;
import cn.uc.gamesdk.core.ui.window.type.RequestType;
import cn.uc.gamesdk.global.UniversalCallback;

/**
 * 需要图形验证码的请求：取验证码并弹出验证码框。提交时回调(1, 验证码)，取消时回调(2, null)。
 */
public class LoginApi {

    public static void request(RequestType type, Activity activity, String account, UniversalCallback callback) {
        // Must come before show, whose background fetch reads the request type and whose dialog is
        // built on this activity.
        CaptchaDialog.setActivity(activity, type);
        CaptchaDialog.show(account, callback);
    }
}
