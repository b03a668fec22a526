/*
 * Receives the outcome of a login request together with a LoginVo for the attempt.
 */
package cn.uc.gamesdk.core.ui.login.page;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 登录结果回调：成功（code为1）时onSuccess，否则onError，结果不会为null。在工作线程上回调。
 */
public interface LoginCallback {
    void onSuccess(ApiResult response, LoginVo loginVo);

    void onError(ApiResult result, LoginVo loginVo);
}
