/*
 * Runs LoginCtrl.login for a LoginVo on a new thread named after TAG and reports the outcome to a
 * LoginCallback. An exception or a null result is turned into a failure result, so exactly one of
 * onSuccess or onError is always called. Both run on that worker thread, not the UI thread.
 */
package cn.uc.gamesdk.core.ui.login.page;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 在工作线程上执行LoginCtrl.login并回调结果。
 */
public class LoginRequester {
    private static final String TAG = "LoginRequester";

    public static void request(final LoginVo vo, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when login throws, which the null check below then turns into a
                // failure result.
                ApiResult result = null;
                try {
                    result = LoginCtrl.login(vo);
                } catch (Exception e) {
                    Logger.log(TAG, "request", "INNER", "登录出现异常", e, 3, LoginConstants.LOG_SOURCE);
                }
                if (result == null) {
                    result = ApiResult.failure("登录调用失败!");
                }
                // The callback gets the same vo it was given, so one callback can serve several
                // requests.
                if (result.isSuccess()) {
                    callback.onSuccess(result, vo);
                } else {
                    callback.onError(result, vo);
                }
            }
        }, TAG).start();
    }
}
