/*
 * Drives sign-in, registration, password change and session upkeep for the SDK core, and keeps the
 * outcome in GlobalVars and the local record stores. Public entry points such as login,
 * loginWithAccount and register check the network and reset session resources. Logins then
 * dispatch by account type to ucLogin, gameLogin, mobileLogin or ticketLogin, which send requests
 * through ApiClient and, on success, publish ucid, sid and names, save history and start the sid
 * refresh timer. That timer ticks every minute through needRefreshLogin and refreshLogin, and
 * falls back to backgroundLogin with credentials read back through getCredential when the sid is
 * rejected. All state lives in static fields shared by these paths, and the synchronized login
 * methods serialize foreground and background logins on the class lock.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.GameLoginResult;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.base.model.RegisterData;
import cn.uc.gamesdk.core.control.resource.LoginSessionReset;
import cn.uc.gamesdk.core.control.resource.ResourceState;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.data.store.AccountHistoryDao;
import cn.uc.gamesdk.core.data.store.AccountRecordStore;
import cn.uc.gamesdk.core.data.store.SessionRecordStore;
import cn.uc.gamesdk.core.data.store.UcidRecordStore;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.net.OpenTestStatus;
import cn.uc.gamesdk.core.net.request.BindVerifyRequest;
import cn.uc.gamesdk.core.net.request.ChangePasswordRequest;
import cn.uc.gamesdk.core.net.request.LoginRequest;
import cn.uc.gamesdk.core.net.request.RefreshLoginRequest;
import cn.uc.gamesdk.core.net.request.RegisterRequest;
import cn.uc.gamesdk.core.net.request.SendSmsCodeRequest;
import cn.uc.gamesdk.core.net.request.SmsLoginRequest;
import cn.uc.gamesdk.core.net.request.TicketLoginRequest;
import cn.uc.gamesdk.core.net.request.UcidHistoryRequest;
import cn.uc.gamesdk.core.net.request.VerifyAlphaRequest;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.record.AccountHistoryRecord;
import cn.uc.gamesdk.core.record.AccountRecord;
import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.core.service.ServiceController;
import cn.uc.gamesdk.core.util.JsonUtils;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.core.util.network.NetworkUtil;
import cn.uc.gamesdk.core.ui.LoadingIndicator;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录控制器。
 * 管理UC账号、手机号和游戏账号的登录、注册、会话生命周期。
 *
 */
public class LoginCtrl {
    public static final String LOG_TAG = "LoginCtrl";
    /**
     * Session values captured by a successful register call and replayed by restoreLastSession;
     * they stay at their defaults (0 or null) until register succeeds.
     */
    private static int savedUcid;
    private static String savedGameName;
    private static String savedSid;
    private static int savedTimeout;
    private static int savedIsAlpha;
    /**
     * Password taken from the register request; restoreLastSession writes it into the ucid record
     * it saves.
     */
    private static String savedPassword;
    /**
     * Accounts the server last flagged as needing a captcha. updateCaptchaAccount creates the set
     * lazily, so isNeedCaptcha answers false until a login response carrying data has been seen.
     */
    private static Set<String> captchaAccounts = null;
    /**
     * Wall-clock time of the last sid start or successful refresh, compared against the sid
     * timeout in needRefreshLogin.
     */
    private static long lastSidRefreshTime = 0L;
    /**
     * The single refresh timer; startSidRefresh cancels the previous one before creating a new
     * one, so at most one is scheduled.
     */
    private static Timer refreshTimer = null;
    /**
     * Set by backgroundLogin on a retryable failure. While it is true, refreshLogin skips the
     * refresh request and retries the background login directly; any successful ucid, mobile or
     * ticket login clears it.
     */
    private static boolean backgroundLoginFailed = false;
    public static boolean loginInProgress = false;
    /**
     * Receives code -2 when a failed login should reopen the login UI, and when the user logs out
     * outside the game interface.
     */
    public static UniversalCallback<Object> loginCallback = null;
    public static UniversalCallback<Object> resultCallback = null;
    public static UniversalCallback<Object> errorCallback = null;
    /**
     * Request currently executing inside a login call, kept so logout can cancel it while the
     * synchronized login method still holds the class lock.
     */
    private static ApiClient activeRequest = null;
    /**
     * Makes the non-protocol refresh failure log only once per process; nothing in this class
     * resets it.
     */
    private static boolean refreshErrorLogged = false;

    /**
     * 按账号查找UC记录。
     */
    private static UcidRecord findUcidRecord(String account, ArrayList<UcidRecord> records) {
        // Linear scan comparing accounts case-insensitively, so 'Abc' matches a stored 'abc';
        // returns the first match, or null for an empty list or no match.
        int i = 0;
        while (i < records.size()) {
            if (!account.equalsIgnoreCase(records.get(i).getAccount())) {
                i++;
            } else {
                return records.get(i);
            }
        }
        return null;
    }

    /**
     * 构建注册请求数据。
     */
    public static RegisterRequest buildRegisterData(RegisterData input) throws Exception {
        // Copies the form fields and records the random-password choice in GlobalVars before
        // encrypting, so the global flag changes even when encryption later fails.
        RegisterRequest request = new RegisterRequest();
        request.setAccount(input.getAccount());
        request.setPassword(input.getPassword());
        request.setEmail(input.getEmail());
        request.setCaptcha(input.getCaptcha());
        request.setRegType(1);
        GlobalVars.isRandomPassword = input.isRandomPassword();
        String encPwd = "";
        // An empty ciphertext throws inside this try and is caught below, so callers see the
        // single encryption-failure message whichever step failed.
        try {
            encPwd = CryptoUtil.encrypt(1, input.getPassword());
            if (StringUtil.isNotEmpty(encPwd)) {
                request.setEncryptedPassword(encPwd);
                return request;
            }
            throw new Exception("密码为空，请重新输入");
        } catch (Exception e) {
            Logger.log(LOG_TAG, "processRegistData", "json", "密码采用RSA加密失败", null, 2, "core_3.2.3");
            throw new Exception("密码进行RSA加密时失败");
        }
    }

    /**
     * 解析内测状态响应。
     */
    public static OpenTestStatus parseOpenTestStatus(ApiResult response) {
        JSONObject data = response.getData();
        OpenTestStatus status = new OpenTestStatus();
        // A missing openTestGame object means the game counts as open with an empty message. When
        // the object is present, only a status of 'A' after trimming (for example ' A ') counts as
        // open; any other value counts as closed.
        JSONObject jObjectOpenTestGame = data.optJSONObject("openTestGame");
        if (jObjectOpenTestGame != null) {
            Logger.log(LOG_TAG, "parseOpenTestStatus", "jObjectOpenTestGame");
            String openStatus = jObjectOpenTestGame.optString("status");
            String message = jObjectOpenTestGame.optString("message");
            if (openStatus.trim().equals("A")) {
                status.open = true;
            } else {
                status.open = false;
            }
            status.message = message;
        } else {
            status.open = true;
            status.message = "";
        }
        return status;
    }

    /**
     * 执行注册请求。
     */
    public static ApiResult register(int retryCount, RegisterData registerData) {
        // Fails fast without network. When resources are initialized, resets the login session
        // before sending, the same preparation loginInternal does.
        if (!NetworkChecker.isAvailable()) {
            return ApiResult.failure("网络错误，请稍后再试");
        }
        if (ResourceState.isInitialized) {
            LoginSessionReset.reset();
        }
        RegisterRequest regData = null;
        try {
            regData = buildRegisterData(registerData);
        } catch (Exception e) {
            return ApiResult.failure(e.getMessage());
        }
        // On success the server fields go both into the saved* statics for restoreLastSession and
        // into GlobalVars; no sid refresh timer is started on this path.
        ApiResult result = ApiClient.send("ucid.user.register", regData, "core_3.2.3");
        if (result.isSuccess()) {
            JSONObject data = result.getData();
            try {
                String sid = data.getString("sid");
                int timeout = data.getInt("timeout");
                int ucid = data.getInt("ucid");
                String gameName = data.getString("gameName");
                int isAlpha = data.getInt("isAlpha");
                savedGameName = gameName;
                savedSid = sid;
                savedUcid = ucid;
                savedTimeout = timeout;
                savedIsAlpha = isAlpha;
                savedPassword = regData.getPassword();
                UcidRecord record = new UcidRecord();
                // Registrations without an account name are stored under the ucid as text, so ucid
                // 12345 becomes account '12345'.
                record.setAccount(StringUtil.isNotEmpty(registerData.getAccount()) ? registerData.getAccount() : String.valueOf(ucid));
                // A random-password registration stores the password from the form input;
                // otherwise the value held by the built request is stored.
                if (registerData.isRandomPassword()) {
                    record.setPassword(registerData.getPassword());
                } else {
                    record.setPassword(regData.getPassword());
                }
                record.setRandomPassword(GlobalVars.isRandomPassword);
                record.setTime(System.currentTimeMillis());
                GlobalVars.currentSid = sid;
                GlobalVars.ucid = ucid;
                Bundle b = new Bundle();
                b.putInt("ucid", GlobalVars.ucid);
                // Callback 4 with the ucid bundle is the same notification sent after logins and
                // on logout, letting the host learn the current ucid.
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
                // Clears ucAccount, so a later changePassword falls back to the numeric ucid when
                // it rebuilds the record.
                GlobalVars.ucAccount = "";
                saveUcidRecord(record);
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "register", "json", data.toString(), null, 62, "core_3.2.3");
            }
        } else if (result.getCode() == 133) {
            if (retryCount > 0) {
                if (CryptoUtil.refreshKey()) {
                    return register(retryCount - 1, registerData);
                }
                return ApiResult.failure(-5, "网络没有响应，请稍后再试");
            }
            return ApiResult.failure(-5, "网络没有响应，请稍后再试");
        } else if (result.getCode() == 134) {
            // Code 134 only shows a message; the raw result is still returned.
            MessageDisplay.show("安全验证失败，请联系客服。");
        }
        return result;
    }

    /**
     * 执行 UC 账号登录。支持自动重试。
     */
    private static synchronized ApiResult ucLogin(int retryCount, LoginVo vo, boolean fromGameInterface) {
        Logger.stat("lw.uc.login", "", "");
        LoginRequest loginData = null;
        try {
            loginData = packLoginData(vo);
        } catch (Exception e) {
            return ApiResult.failure(101, e.getMessage());
        }
        // The request is published in activeRequest only for the duration of execute, so logout
        // can cancel it, then cleared.
        activeRequest = new ApiClient();
        ApiResult result = activeRequest.execute("ucid.user.login", loginData, "core_3.2.3");
        activeRequest = null;
        Logger.log(LOG_TAG, "ucLogin", "执行ucid登录，用户名：" + vo.getAccount() + ",登录结果：" + result.getCode() + ",登录响应码：" + result.getCode());
        JSONObject data = null;
        if (result.getData() instanceof JSONObject) {
            data = result.getData();
        }
        if (data != null) {
            // isCheckCaptcha updates the captcha set even on failed logins. A value of 0 removes
            // the account, 1 adds it, and any other value only logs and leaves the set unchanged.
            int isCheckCaptcha = data.optInt("isCheckCaptcha", 0);
            if (isCheckCaptcha == 0) {
                updateCaptchaAccount(vo.getAccount(), false);
            } else if (isCheckCaptcha == 1) {
                updateCaptchaAccount(vo.getAccount(), true);
            } else {
                Logger.log(LOG_TAG, "ucLogin", "json", "server return isCheckCaptcha error", null, 63, "core_3.2.3");
            }
        }
        // Success publishes ucid, names and sid, starts refresh and the session lifecycle, stores
        // history and applies alpha handling. A JSONException midway leaves the globals already
        // set in place and still returns the success result.
        if (result.isSuccess()) {
            Logger.stat("lw.uc.login.succ", "", "");
            if (StringUtil.isNotEmpty(vo.getCaptcha())) {
                Logger.stat("captcha_login_success", "", "");
            }
            backgroundLoginFailed = false;
            LoginSettings.setLastLoginId(vo.getAccount());
            // A successful login resets the retried flag, so the next failure gets the
            // prompt-and-retry treatment again.
            if (LoginSettings.isRetried()) {
                LoginSettings.setRetried(false);
            }
            try {
                GlobalVars.ucid = data.getInt("ucid");
                GlobalVars.gameName = data.getString("gameName");
                GlobalVars.nickname = data.optString("nickName");
                Bundle b = new Bundle();
                b.putInt("ucid", GlobalVars.ucid);
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
                startSidRefresh(data.getString("sid"), data.getInt("timeout"));
                SessionLifecycle.start();
                int isAlpha = data.getInt("isAlpha");
                GlobalVars.curLoginVo = vo;
                GlobalVars.ucAccount = vo.getAccount();
                // loginData.getPassword() is the password as sent, which packLoginData encrypted
                // for security type 0.
                saveUcidHistory(vo, loginData.getPassword());
                GlobalVars.loginSucceeded = true;
                GlobalVars.isGuest = false;
                handleAlphaStatus(result, fromGameInterface, isAlpha, vo.getAccount());
                if (GlobalVars.isRandomPassword) {
                    LoginSettings.markRandomPasswordUsed();
                }
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "ucLogin", "json", data.toString(), null, 62, "core_3.2.3");
            }
        } else if (result.getCode() == 101) {
            SessionStateHolder.clear();
            UcidRecord record = getUcidRecord(vo.getAccount());
            if (record != null && record.isRandomPassword()) {
                record.setRandomPassword(false);
                saveUcidRecord(record);
            }
            // Most failure branches use this prompt pattern. The first failure while retries are
            // allowed shows a message, marks retried, asks loginCallback (-2) to reopen the login
            // UI and returns the raw result. Once retried is set, the branch tracks the event and
            // returns a normalized failure instead.
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                LoginSettings.setRetried(true);
                MessageDisplay.show("账号或密码错误，请重新输入");
                if (loginCallback != null) {
                    loginCallback.callback(-2, null);
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_ERRORPASSWORD");
                return ApiResult.failure(101, "账号或密码错误，请重新输入");
            }
        } else if (result.getCode() == 102) {
            SessionStateHolder.clear();
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                LoginSettings.setRetried(true);
                MessageDisplay.show("账号或密码错误，请重新输入");
                if (loginCallback != null) {
                    loginCallback.callback(-2, null);
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_ERRORACCOUNT");
            }
        } else if (result.getCode() == ApiResult.NETWORK_ERROR) {
            SessionStateHolder.clear();
            // Unlike the password branches, network and parameter errors do not set the retried
            // flag and show nothing in interaction mode, so repeated network failures keep
            // returning the raw result.
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                if (!GlobalVars.isLoginInteractionMode) {
                    MessageDisplay.show("网络错误，请稍后再试");
                    if (loginCallback != null) {
                        loginCallback.callback(-2, null);
                    }
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_ERRORNETWORK");
                return ApiResult.failure(ApiResult.NETWORK_ERROR, "网络错误，请稍后再试");
            }
        } else if (result.getCode() == 133) {
            EventTracker.track("LW_LOGIN_FAIL_RSADECRYPTFAIL");
            // Code 133 refreshes the key first. With security type 0 the login is retried up to
            // retryCount times; with other types the user is asked to re-enter the password.
            if (!CryptoUtil.refreshKey()) {
                return ApiResult.failure(-5, "网络没有响应，请稍后再试");
            }
            if (vo.getSecurityType() == 0) {
                if (retryCount > 0) {
                    return ucLogin(retryCount - 1, vo, fromGameInterface);
                }
                return ApiResult.failure(-5, "网络没有响应，请稍后再试");
            }
            SessionStateHolder.clear();
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                LoginSettings.setRetried(true);
                MessageDisplay.show("验证失败，请重新输入密码！");
                if (loginCallback != null) {
                    loginCallback.callback(-2, null);
                }
            } else {
                return ApiResult.failure(101, "验证失败，请重新输入密码！");
            }
        } else if (result.getCode() == 134) {
            SessionStateHolder.clear();
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                LoginSettings.setRetried(true);
                MessageDisplay.show("验证失败，请重新输入密码！");
                if (loginCallback != null) {
                    loginCallback.callback(-2, null);
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_IMEICHECKFAIL");
                return ApiResult.failure(101, "验证失败，请重新输入密码！");
            }
        } else if (result.getCode() == 10) {
            SessionStateHolder.clear();
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                if (!GlobalVars.isLoginInteractionMode) {
                    MessageDisplay.show("请求参数错误");
                    if (loginCallback != null) {
                        loginCallback.callback(-2, null);
                    }
                }
            } else {
                EventTracker.track("LW_LOGIN_FAIL_ERRORREQUESTPARAMETERS");
                return ApiResult.failure(10, "请求参数错误");
            }
        } else if (result.getCode() == ApiResult.CANCELLED) {
            EventTracker.track("LW_LOGIN_FAIL_ERRCANCEL");
            SessionStateHolder.clear();
        } else if (result.getCode() == 12) {
            SessionStateHolder.clear();
        } else if (result.getCode() == 13) {
            SessionStateHolder.clear();
        } else {
            // Every other code follows the prompt pattern. Once retried, NO_RESPONSE is mapped to
            // -5 and other codes are returned as received.
            SessionStateHolder.clear();
            if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                if (!GlobalVars.isLoginInteractionMode) {
                    MessageDisplay.show("网络没有响应，请稍后再试");
                    if (loginCallback != null) {
                        loginCallback.callback(-2, null);
                    }
                }
            } else if (result.getCode() == ApiResult.NO_RESPONSE) {
                EventTracker.track("LW_LOGIN_FAIL_OTHERERROR");
                return ApiResult.failure(-5, "网络没有响应，请稍后再试");
            } else {
                EventTracker.track("LW_LOGIN_FAIL_OTHERERROR");
            }
        }
        return result;
    }

    /**
     * 修改密码。通过请求构造、加密旧/新密码并发送请求。
     */
    public static ApiResult changePassword(int retryCount, String newPassword, String oldPassword) {
        ChangePasswordRequest request = null;
        try {
            request = buildChangePasswordData(newPassword, oldPassword);
        } catch (Exception e) {
            return ApiResult.failure(e.getMessage());
        }
        ApiResult result = ApiClient.send("ucid.user.changePassword", request, "core_3.2.3");
        // Success restarts sid refresh from the response. Only when the last login type is 0 does
        // it rewrite the ucid record, under ucAccount or the ucid, with the request's new password
        // field, and clear the random-password state.
        if (result.isSuccess()) {
            restoreSidFromResult(result);
            GlobalVars.loginSucceeded = true;
            GlobalVars.isGuest = false;
            switch (LoginSettings.getLoginType()) {
                case 0:
                    UcidRecord record = new UcidRecord();
                    if (StringUtil.isNotEmpty(GlobalVars.ucAccount)) {
                        record.setAccount(GlobalVars.ucAccount);
                    } else {
                        record.setAccount(String.valueOf(GlobalVars.ucid));
                    }
                    record.setPassword(request.getNewPassword());
                    record.setRandomPassword(false);
                    record.setTime(System.currentTimeMillis());
                    saveUcidRecord(record);
                    GlobalVars.isRandomPassword = false;
                    GlobalVars.randomPassword = "";
                    break;
            }
        } else if (result.getCode() == 133) {
            // Same key-refresh retry as register, but the outcome is assigned to result and
            // returned at the end.
            if (retryCount > 0) {
                if (CryptoUtil.refreshKey()) {
                    result = changePassword(retryCount - 1, newPassword, oldPassword);
                } else {
                    result = ApiResult.failure(-5, "网络没有响应，请稍后再试");
                }
            } else {
                result = ApiResult.failure(-5, "网络没有响应，请稍后再试");
            }
        } else if (result.getCode() == 134) {
            // Code 134 becomes a generic failure carrying the support message.
            result = ApiResult.failure("安全验证失败，请联系客服。");
        }
        return result;
    }

    public static ApiResult login(LoginVo vo) {
        // Game-interface entry: passes true so handleAlphaStatus may report the login to the game.
        return loginWithNetworkCheck(vo, true);
    }

    /**
     * 带网络检测的登录入口。
     */
    public static ApiResult loginWithNetworkCheck(LoginVo vo, boolean fromGameInterface) {
        if (!NetworkChecker.isAvailable()) {
            return ApiResult.failure("网络错误，请稍后再试");
        }
        return loginInternal(vo, fromGameInterface);
    }

    /**
     * 账号密码登录入口，密码不再加密（securityType为1）。
     */
    public static ApiResult loginWithAccount(String account, String password) {
        LoginVo vo = new LoginVo();
        vo.setAccountType(0);
        vo.setAccount(account);
        vo.setPassword(password);
        vo.setRememberPwd(true);
        // Security type 1 makes packLoginData send the password as given, unless the stored record
        // marks it random, in which case it is encrypted first.
        vo.setSecurityType(1);
        return loginWithNetworkCheck(vo, false);
    }

    /**
     * Handle Alpha/open-test status and event reporting.
     * Sets GlobalVars.isAlphaOrNotOpen when the game is not open or the user is Alpha,
     * and reports the login to the game client when open and not Alpha.
     */
    private static void handleAlphaStatus(ApiResult result, boolean fromGameInterface, int isAlpha, String account) throws JSONException {
        // Nothing happens outside interaction mode. Inside it, a closed open-test or isAlpha 1
        // sets isAlphaOrNotOpen, which later makes logout keep the session; the report needs a
        // game-interface call, an open game and isAlpha exactly 0. The flag is never cleared here.
        boolean isWorldWide = LoginCtrl.parseOpenTestStatus(result).open;
        if (GlobalVars.isLoginInteractionMode) {
            if (!isWorldWide || isAlpha == 1) {
                GlobalVars.isAlphaOrNotOpen = true;
            }
            if (fromGameInterface && isWorldWide && isAlpha == 0) {
                EventReporter.report(0, result.getMessage());
            }
        }
    }

    /**
     * 保存游戏账号登录记录到数据库。
     * 同时创建/更新UcidRecord和AccountRecord。
     * 设置LoginSettings登录类型为1（游戏账号）。
     *
     * @param vo 登录输入框Vo对象
     * @param ucid 游戏账号返回的ucid
     * @param password 游戏账号采用SDK的随机密码
     * @param isRandomPassword 是否游戏账号采用SDK的随机密码
     */
    private static void saveGameUserRecord(LoginVo vo, int ucid, String password, boolean isRandomPassword) {
        Logger.log(LOG_TAG, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
        UcidRecordStore ucidStore = DataManager.ucidStore();
        ArrayList<UcidRecord> list = ucidStore.loadAll();
        // The ucid-keyed record is updated or created. An existing record is re-typed 'U' and
        // keeps its password unless a new random one arrives; a new record is typed 'A'.
        UcidRecord record = findUcidRecord(String.valueOf(ucid), list);
        if (record != null) {
            record.setAccount(String.valueOf(ucid));
            record.setTime(System.currentTimeMillis());
            if (isRandomPassword) {
                record.setPassword(password);
                record.setRandomPassword(isRandomPassword);
            } else if (record.isRandomPassword()) {
                record.setRandomPassword(false);
            }
            record.setType("U");
            ucidStore.update(record);
        } else {
            UcidRecord newRecord = new UcidRecord();
            newRecord.setAccount(String.valueOf(ucid));
            newRecord.setTime(System.currentTimeMillis());
            if (isRandomPassword) {
                newRecord.setPassword(password);
                newRecord.setRandomPassword(true);
            } else {
                newRecord.setRandomPassword(false);
            }
            newRecord.setType("A");
            ucidStore.add(newRecord);
        }
        DataManager.sessionStore().commit();
        Logger.log(LOG_TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");
        AccountRecordStore asr = DataManager.accountStore();
        AccountRecord acRecord = new AccountRecord();
        acRecord.setAccount(vo.getAccount());
        // The game account password is kept only when the user chose to remember it; otherwise an
        // empty string is stored.
        if (vo.isRememberPwd()) {
            acRecord.setPassword(vo.getPassword());
        } else {
            acRecord.setPassword("");
        }
        acRecord.setUcid(String.valueOf(ucid));
        acRecord.setTime(System.currentTimeMillis());
        // containsAccount compares case-sensitively, unlike findUcidRecord above.
        if (containsAccount(vo.getAccount(), asr.loadAll())) {
            asr.update(acRecord);
        } else {
            asr.add(acRecord);
        }
        // This method writes the ucid store directly rather than through saveUcidRecord, so the
        // login type ends as 1 instead of being reset to 0.
        LoginSettings.setLoginType(1);
    }

    /**
     * Save or update the UcidRecord of the logged-in account for historical login management.
     */
    private static void saveUcidHistory(LoginVo vo, String serverPassword) {
        UcidRecord record = new UcidRecord();
        String account = vo.getAccount();
        String pwd = vo.getPassword();
        boolean rememberPwd = vo.isRememberPwd();
        // Random-password globals are reset first and set again only when this login is recognized
        // as using the stored random password.
        GlobalVars.isRandomPassword = false;
        GlobalVars.randomPassword = "";
        UcidRecord existingRecord = getUcidRecord(account);
        // Security type 1 logins never store the real password. A remembered login records the
        // placeholder 'noPwd', and an existing random-password record carries its flag and random
        // password forward.
        if (vo.getSecurityType() == 1) {
            record.setAccount(account);
            record.setTime(System.currentTimeMillis());
            if (existingRecord != null && existingRecord.isRandomPassword()) {
                record.setRandomPassword(true);
                GlobalVars.isRandomPassword = true;
                GlobalVars.randomPassword = existingRecord.getRandomPassword();
                if (rememberPwd) {
                    record.setPassword("noPwd");
                }
            } else if (rememberPwd) {
                record.setPassword("noPwd");
            }
        } else if (vo.getSecurityType() == 0) {
            // Security type 0 stores the encrypted server password when remembered. The exception
            // is a typed password equal to the stored random password (random 'a1b2' typed as
            // 'a1b2'), which records 'noPwd' with the random flag.
            if (existingRecord == null) {
                record.setAccount(account);
                record.setTime(System.currentTimeMillis());
                if (rememberPwd && StringUtil.isNotEmpty(serverPassword)) {
                    record.setPassword(serverPassword);
                }
            } else if (existingRecord.isRandomPassword()) {
                String randomPwd = existingRecord.getRandomPassword();
                if (StringUtil.isNotEmpty(randomPwd) && StringUtil.isNotEmpty(pwd) && randomPwd.equals(pwd)) {
                    record.setAccount(account);
                    record.setTime(System.currentTimeMillis());
                    GlobalVars.isRandomPassword = true;
                    GlobalVars.randomPassword = randomPwd;
                    if (rememberPwd) {
                        record.setPassword("noPwd");
                        record.setRandomPassword(true);
                    }
                } else {
                    record.setAccount(account);
                    record.setTime(System.currentTimeMillis());
                    if (rememberPwd && StringUtil.isNotEmpty(serverPassword)) {
                        record.setPassword(serverPassword);
                    }
                }
            } else {
                record.setAccount(account);
                record.setTime(System.currentTimeMillis());
                if (rememberPwd && StringUtil.isNotEmpty(serverPassword)) {
                    record.setPassword(serverPassword);
                }
            }
        } else {
            // Any other security type only logs and saves nothing.
            Logger.log(LOG_TAG, "saveUcidHistory", "INNER", "登录时传递过来的密码加密类型有误，客户端可能被破解", null, 3, "core_3.2.3");
            return;
        }
        // The record is upserted even without a password, so a login that does not remember the
        // password still refreshes the account and time.
        saveUcidRecord(record);
    }

    /**
     * Apply server login result to GlobalVars: ucid, gameName, nickname, sid, account.
     */
    private static void applyLoginResult(LoginVo vo, JSONObject data) throws JSONException {
        // Shared success step for mobile and ticket logins. Unlike ucLogin it reads ucid with
        // optInt, so a missing ucid yields 0 instead of an exception, but gameName, sid and
        // timeout are still required; no callback 4 is sent here.
        GlobalVars.ucid = data.optInt("ucid");
        GlobalVars.gameName = data.getString("gameName");
        GlobalVars.nickname = data.optString("nickName");
        LoginCtrl.startSidRefresh(data.getString("sid"), data.getInt("timeout"));
        SessionLifecycle.start();
        GlobalVars.curLoginVo = vo;
        GlobalVars.ucAccount = vo.getAccount();
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;
    }

    public static synchronized void startSidRefresh(String sid, int timeout) {
        // A null or empty sid leaves the timer and globals untouched. Otherwise the sid is
        // published, the refresh clock reset and a new timer started: the first tick is 60 seconds
        // away and it repeats every 60 seconds. Being class-synchronized, this cannot interleave
        // with the synchronized login methods.
        if (sid != null && sid.length() > 0) {
            GlobalVars.currentSid = sid;
            lastSidRefreshTime = System.currentTimeMillis();
            LoginCtrl.cancelRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A successful refreshLogin itself calls startSidRefresh, which cancels this
                    // timer and starts a fresh one; the clock is then stamped again here.
                    if (LoginCtrl.needRefreshLogin(timeout) && LoginCtrl.refreshLogin()) {
                        LoginCtrl.lastSidRefreshTime = System.currentTimeMillis();
                    }
                }
            }, new Date(System.currentTimeMillis() + 60000L), 60000L);
        }
    }

    private static void updateCaptchaAccount(String account, boolean isNeedCaptcha) {
        if (captchaAccounts == null) {
            captchaAccounts = new HashSet<>();
        }
        // Adding an account already present or removing an absent one leaves the set unchanged.
        if (isNeedCaptcha) {
            if (!captchaAccounts.contains(account)) {
                captchaAccounts.add(account);
                return;
            }
            return;
        }
        if (captchaAccounts.contains(account)) {
            captchaAccounts.remove(account);
        }
    }

    /**
     * Logout: clear global state, cancel refresh timer, stop session, notify listeners.
     */
    public static void logout(boolean fromGameInterface) {
        // From the game interface, only the action is reported before state clearing. Otherwise a
        // loading indicator is shown with its hide posted to the main handler, the in-flight login
        // is cancelled, the service is stopped and released, and loginCallback gets -2 unless
        // isAlphaOrNotOpen is set.
        if (fromGameInterface) {
            EventReporter.reportAction(0, "退出登录");
        } else {
            LoadingIndicator.show(GlobalVars.context);
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadingIndicator.hide();
                }
            });
            if (activeRequest != null) {
                activeRequest.cancel();
            }
            ServiceController.stopService(true);
            ServiceController.release();
            if (!GlobalVars.isAlphaOrNotOpen && loginCallback != null) {
                loginCallback.callback(-2, null);
            }
        }
        // When isAlphaOrNotOpen is set the session is kept: sid, ucid, timer and lifecycle all
        // survive.
        if (!GlobalVars.isAlphaOrNotOpen) {
            GlobalVars.currentSid = "";
            GlobalVars.ucid = 0;
            GlobalVars.loginSucceeded = false;
            Logger.stat("login", "C", "");
            LoginCtrl.cancelRefreshTimer();
            SessionLifecycle.stop();
            // Setting retried makes the next failed login skip the prompt-and-retry path and
            // return its normalized failure.
            LoginSettings.setRetried(true);
            Bundle b = new Bundle();
            // The bundle reports ucid 0, since the ucid was cleared just above.
            b.putInt("ucid", GlobalVars.ucid);
            CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
        }
    }

    public static boolean restoreLastSession() {
        // Replays the session saved by register. If register never succeeded, the saved sid is
        // null, so startSidRefresh does nothing while the other globals are still overwritten with
        // the defaults.
        GlobalVars.ucid = savedUcid;
        GlobalVars.gameName = savedGameName;
        LoginCtrl.startSidRefresh(savedSid, savedTimeout);
        SessionLifecycle.start();
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;
        // 后台登录用注册的账号和下面保存的密码
        LoginVo vo = new LoginVo();
        vo.setAccount(String.valueOf(savedUcid));
        vo.setRememberPwd(true);
        GlobalVars.curLoginVo = vo;
        // The record stores the saved register password under the ucid, so a later background
        // login can read it through getCredential type 0.
        UcidRecord record = new UcidRecord();
        record.setAccount(String.valueOf(savedUcid));
        record.setPassword(savedPassword);
        record.setRandomPassword(false);
        record.setTime(System.currentTimeMillis());
        EventReporter.report(0, "登录成功");
        Bundle b = new Bundle();
        b.putInt("ucid", GlobalVars.ucid);
        CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
        // saveUcidRecord always returns true, so this method does too; it also resets the login
        // type to 0.
        return saveUcidRecord(record);
    }

    /**
     * 从服务器同步手机登录历史记录到本地。
     * 服务器返回账号和随机密码列表，按逆序保存到本地。
     */
    public static boolean syncUcidHistoryRemote(Context context) {
        UcidHistoryRequest request = new UcidHistoryRequest();
        boolean result = false;
        ApiResult apiResult = ApiClient.send("ucid.user.ucidHistory", request, "core_3.2.3");
        Logger.log(LOG_TAG, "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + apiResult.isSuccess() + ", 响应码：" + apiResult.getCode());
        if (apiResult.isSuccess()) {
            JSONArray uids = JsonUtils.optArray(apiResult.getData(), "uids", null);
            if (uids != null) {
                // Walks the array from the end. With three entries, i = 0, 1, 2 reads indexes 2,
                // 1, 0, so the first server entry is saved last and gets the latest timestamp.
                for (int i = 0; i < uids.length(); i++) {
                    JSONObject jObject = null;
                    try {
                        jObject = uids.getJSONObject((uids.length() - i) - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String ucid = JsonUtils.optString(jObject, "ucid", "");
                    String password = JsonUtils.optString(jObject, "password", "");
                    // Entries without a ucid are skipped; an entry counts as random-password when
                    // it carries any non-empty password.
                    if (ucid != null && ucid.length() > 0) {
                        UcidRecord record = new UcidRecord();
                        record.setAccount(ucid);
                        record.setPassword(password);
                        record.setTime(System.currentTimeMillis());
                        if (password == null || password.length() <= 0) {
                            record.setRandomPassword(false);
                        } else {
                            record.setRandomPassword(true);
                        }
                        saveUcidRecord(record);
                    }
                }
            }
            // Any successful response returns true, even when uids is missing or empty.
            result = true;
        }
        return result;
    }

    /**
     * 保存UC账号登录记录到数据库。
     * 设置LoginSettings登录类型为0（UC账号）。
     */
    private static boolean saveUcidRecord(UcidRecord record) {
        // Every caller, including register and the history sync, therefore marks the last login
        // type as 0. The session store is committed before the upsert, and the method returns true
        // whatever either step reports.
        LoginSettings.setLoginType(0);
        Logger.log(LOG_TAG, "saveUcidRecord", "更新ucid登录历史");
        UcidRecordStore ucidRecordStore = DataManager.ucidStore();
        SessionRecordStore sessionStore = DataManager.sessionStore();
        sessionStore.commit();
        ucidRecordStore.upsert(record);
        return true;
    }

    /**
     * 请求服务器验证Alpha资格。
     *
     * @param account 登录账号
     * @return 请求是否成功
     */
    public static boolean verifyAlpha(String account) {
        VerifyAlphaRequest request = new VerifyAlphaRequest();
        // Sends the current global sid, so the request carries a session only after a login has
        // published one.
        request.setSid(GlobalVars.currentSid);
        request.setAccount(account);
        return ApiClient.send("ucid.user.verifyAlpha", request, "core_3.2.3").isSuccess();
    }

    /**
     * 保存账号登录记录到数据库。
     * 包括AccountHistoryRecord和SessionRecord的更新。
     * 设置LoginSettings的最后账号和登录类型。
     */
    private static boolean saveAccountHistory(String account, String password, int accountType) {
        boolean result = false;
        Logger.log(LOG_TAG, "saveAccountHistory", "更新登录历史");
        // Login type and last account are written before the stores are touched, so they change
        // even if the insert fails. The history row type is always 0 whatever accountType is, and
        // the result is true only when both insert and commit report success.
        LoginSettings.setLoginType(accountType);
        LoginSettings.setLastAccount(account);
        AccountHistoryRecord accountRecord = new AccountHistoryRecord();
        accountRecord.setAccount(account);
        accountRecord.setPassword(password);
        accountRecord.setType(0);
        accountRecord.setTime(System.currentTimeMillis());
        AccountHistoryDao accountHistoryRecordStore = DataManager.accountHistoryStore();
        SessionRecordStore sessionStore = DataManager.sessionStore();
        boolean inserted = accountHistoryRecordStore.insert(accountRecord);
        boolean committed = sessionStore.commit();
        if (inserted && committed) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 打包登录请求数据。
     * securityType为0时RSA加密密码，为1时直接使用传入的密码。
     *
     * @param vo 登录输入框Vo对象
     * @return 登录请求数据
     * @throws Exception 加密失败或加密类型有误时抛出
     */
    private static LoginRequest packLoginData(LoginVo vo) throws Exception {
        LoginRequest loginRequestData = new LoginRequest();
        loginRequestData.setAccount(vo.getAccount());
        // Type 0 always encrypts; an empty ciphertext and an encryption error both surface as the
        // account-or-password message.
        if (vo.getSecurityType() == 0) {
            String encPwd = "";
            try {
                encPwd = CryptoUtil.encrypt(1, vo.getPassword());
                if (StringUtil.isNotEmpty(encPwd)) {
                    loginRequestData.setPassword(encPwd);
                } else {
                    throw new Exception("账号或密码错误，请重新输入");
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG, "packLoginData", "json", "密码采用RSA加密失败", null, 2, "core_3.2.3");
                throw new Exception("账号或密码错误，请重新输入");
            }
        } else if (vo.getSecurityType() == 1) {
            // 保存的随机密码是明文，发送前加密
            UcidRecord stored = DataManager.ucidStore().find(vo.getAccount());
            // For type 1, a random-password account has its plaintext password encrypted, while
            // any other account sends the password exactly as supplied.
            loginRequestData.setPassword(stored != null && stored.isRandomPassword() ? CryptoUtil.encrypt(1, vo.getPassword()) : vo.getPassword());
        } else {
            Logger.log(LOG_TAG, "packLoginData", "INNER", "H5传递过来的密码加密类型有误", null, 2, "core_3.2.3");
            throw new Exception("密码加密类型有误");
        }
        loginRequestData.setLoginFrom(vo.getLoginFrom());
        loginRequestData.setLoginType(1);
        String captcha = vo.getCaptcha();
        // The captcha is attached only when present, so a login without one omits the field.
        if (StringUtil.isNotEmpty(captcha)) {
            loginRequestData.setCaptcha(captcha);
        }
        return loginRequestData;
    }

    private static ApiResult loginInternal(LoginVo vo, boolean fromGameInterface) {
        // Resets session resources when initialized, then dispatches on account type: 0 goes to
        // ucLogin with one retry, 1 to gameLogin, and 3 to ticketLogin when a ticket is present or
        // mobileLogin otherwise. Any other type returns null, so callers must handle a null
        // result.
        if (ResourceState.isInitialized) {
            LoginSessionReset.reset();
        } else {
            Logger.log(LOG_TAG, "loginInternal", "未进行资源初始化，不设置更新频率监听器");
        }
        ApiResult loginResult = null;
        Logger.log(LOG_TAG, "login", "开始登录");
        if (vo.getAccountType() == 0) {
            loginResult = ucLogin(1, vo, fromGameInterface);
        } else if (vo.getAccountType() == 1) {
            loginResult = gameLogin(vo, fromGameInterface);
        } else if (vo.getAccountType() == 3) {
            if (StringUtil.isEmpty(vo.getTicket())) {
                loginResult = mobileLogin(vo, fromGameInterface);
            } else {
                loginResult = ticketLogin(vo, fromGameInterface);
            }
        }
        Logger.log(LOG_TAG, "login", "结束登录");
        return loginResult;
    }

    /**
     * 发送短信验证码。
     *
     * @param phone 手机号
     * @param captcha 图形验证码（可选）
     * @return ApiResult包含发送结果
     */
    public static ApiResult sendSmsCode(String phone, String captcha) {
        SendSmsCodeRequest request = new SendSmsCodeRequest();
        request.setPhone(phone);
        if (StringUtil.isNotEmpty(captcha)) {
            request.setCaptcha(captcha);
        }
        ApiResult response = ApiClient.send("auth.captcha.sendSmsCode", request, LoginConstants.VERSION);
        Logger.log(LOG_TAG, "sendSmsCode", "请求发送短信验证码，手机号：" + phone + ",响应码：" + response.getCode());
        // NO_RESPONSE is normalized to -5; all other results, including server errors, pass
        // through unchanged.
        if (response.getCode() == ApiResult.NO_RESPONSE) {
            return ApiResult.failure(-5, "网络没有响应，请稍后再试");
        }
        return response;
    }

    /**
     * Retrieve the stored credential (password or ticket) for a given account and credential type.
     *
     * @param account the account identifier (ucid, mobile number, etc.)
     * @param type    credential type: 0=UcidRecord password, 1=AccountRecord password, 3=AccountHistoryRecord password
     * @return the credential string, or "" if not found
     */
    public static String getCredential(String account, int type) {
        String password = null;
        // Type 3 reads the account history store, where mobileLogin saves the server ticket and
        // ticketLogin the ticket it used; backgroundLogin relies on types 0 and 3. Unknown types
        // such as 2 fall to the default empty string.
        switch (type) {
            case 0: {
                UcidRecord record = DataManager.ucidStore().find(account);
                if (record != null) {
                    password = record.getPassword();
                } else {
                    password = "";
                }
                break;
            }
            case 1: {
                AccountRecord record = DataManager.accountStore().find(account);
                if (record != null) {
                    password = record.getPassword();
                } else {
                    password = "";
                }
                break;
            }
            case 3: {
                AccountHistoryRecord record = DataManager.accountHistoryStore().find(account);
                if (record != null) {
                    password = record.getPassword();
                } else {
                    password = "";
                }
                break;
            }
            default:
                password = "";
                break;
        }
        return password;
    }

    /**
     * 取消定时刷新sid定时器。
     */
    public static void cancelRefreshTimer() {
        // The field is cleared after cancelling, so a second call does nothing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /*
     * 从ApiResult中恢复sid和timeout数据，并启动session刷新，用于修改密码成功响应的处理
     * */
    public static void restoreSidFromResult(ApiResult result) {
        if (result != null && result.isSuccess()) {
            JSONObject data = result.getData();
            String sid = JsonUtils.optString(data, "sid", "");
            int timeout = JsonUtils.optInt(data, "timeout", 0);
            // Refresh restarts only when the sid is non-empty and timeout is positive; a zero or
            // missing timeout leaves the existing timer running.
            if (sid != null && sid.length() > 0 && timeout > 0) {
                LoginCtrl.startSidRefresh(sid, timeout);
            }
        }
    }

    /**
     * 判断是否需要刷新登录状态。
     * 根据距离上次刷新的时间和sid超时时间来决定是否执行refreshLogin请求。
     *
     * @param timeout sid超时时间（秒）
     * @return true 如果需要刷新
     */
    private static boolean needRefreshLogin(int timeout) {
        boolean isNeed = false;
        long now = System.currentTimeMillis();
        long interval = now - lastSidRefreshTime;
        // A negative interval means the clock moved backwards, and a refresh is forced without
        // checking the network.
        if (interval < 0) {
            Logger.log(LOG_TAG, "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
            isNeed = true;
        } else if (interval > (timeout * 1000 - 900000)) {
            // Without network the tick is skipped and lastSidRefreshTime is left alone, so the
            // next tick checks again.
            if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
                isNeed = true;
                Logger.log(LOG_TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
            } else {
                Logger.log(LOG_TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                Logger.warn(LOG_TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
            }
        }
        return isNeed;
    }

    /**
     * 是否需要输入验证码。
     *
     * @param account 登录账号
     * @return true如果需要输入验证码
     */
    public static boolean isNeedCaptcha(String account) {
        boolean needCaptcha = false;
        if (captchaAccounts == null) {
            Logger.log(LOG_TAG, "isNeedCaptcha", "checkCaptchaAccounts is null");
        } else if (StringUtil.isEmpty(account)) {
            Logger.log(LOG_TAG, "isNeedCaptcha", "account is null");
        } else {
            // The lookup is case-sensitive, unlike findUcidRecord.
            needCaptcha = captchaAccounts.contains(account);
        }
        return needCaptcha;
    }

    /**
     * 检查账号是否在列表中。
     *
     * @param account 账号
     * @param accountRecords 账号记录列表
     * @return true如果账号在列表中
     */
    private static boolean containsAccount(String account, ArrayList<AccountRecord> accountRecords) {
        int i = 0;
        while (i < accountRecords.size()) {
            if (!account.equals(accountRecords.get(i).getAccount())) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取UC账号登录记录。
     *
     * @param account UC账号
     * @return UcidRecord对象，不存在返回null
     */
    private static UcidRecord getUcidRecord(String account) {
        return DataManager.ucidStore().find(account);
    }

    /**
     * 构建修改密码请求数据。
     * 使用RSA加密原密码和新密码。
     *
     * @param newPassword 新密码
     * @param oldPassword 原密码
     * @return 修改密码请求数据，密码已加密
     * @throws Exception 加密失败时抛出
     */
    private static ChangePasswordRequest buildChangePasswordData(String newPassword, String oldPassword) throws Exception {
        String encrypedOldPassword = "";
        String encrypedNewPassword = "";
        // The old password uses mode 1 and the new one mode 2 of CryptoUtil.encrypt. A failure in
        // either is logged and rethrown with a fixed message, which changePassword turns into a
        // failure result.
        try {
            encrypedOldPassword = CryptoUtil.encrypt(1, oldPassword);
            encrypedNewPassword = CryptoUtil.encrypt(2, newPassword);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "constructionChangePasswdData", "INNER", "构造修改密码请求参数出现异常", e, 2, "core_3.2.3");
            throw new Exception("构造修改密码请求参数出现异常");
        }
        ChangePasswordRequest changePasswordData = new ChangePasswordRequest();
        // Uses the current global sid, so a session must already exist for the server to accept
        // the change.
        changePasswordData.setSid(GlobalVars.currentSid);
        changePasswordData.setNewPassword(encrypedNewPassword);
        changePasswordData.setOldPassword(encrypedOldPassword);
        changePasswordData.setSecurityType(1);
        return changePasswordData;
    }

    /**
     * 游戏老账号登录 — 回调式接口。
     * 通过 CoreDispatcher 回调游戏获取登录结果，解析错误码，
     * 成功后验证 sid 并保存登录记录。
     */
    private static synchronized ApiResult gameLogin(LoginVo vo, boolean fromGameInterface) {
        ApiResult gameLoginResult = null;
        Bundle loginParamBundle = new Bundle();
        loginParamBundle.putString("gameAccount", vo.getAccount());
        loginParamBundle.putString("password", vo.getPassword());
        // Callback 1 asks the host game to log in with the typed account and password and returns
        // a Bundle with loginResult and sid. A null Bundle skips straight to the empty-message
        // failure at the end.
        Bundle resultBundle = (Bundle) CoreDispatcher.getInstance().getSdkCallbackListener().callback(1, loginParamBundle);
        if (resultBundle != null) {
            GameLoginResult loginResultBean = new GameLoginResult();
            loginResultBean.setCode(resultBundle.getInt("loginResult"));
            loginResultBean.setSid(resultBundle.getString("sid"));
            // 不记录sid本身，只记录是否存在
            Logger.log(LOG_TAG, "gameLogin", "使用游戏老账号进行登录，游戏传入登录结果是：code = " + loginResultBean.getCode() + ", sid = " + (StringUtil.isEmpty(loginResultBean.getSid()) ? "" : "***"));
            String sid = loginResultBean.getSid();
            switch (loginResultBean.getCode()) {
                // The negative codes follow ucLogin's prompt pattern. The inner break only leaves
                // the switch early, with the same effect as the outer one, and every path that
                // breaks ends in the generic failure below.
                case -203:
                    SessionStateHolder.clear();
                    if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                        if (!GlobalVars.isLoginInteractionMode) {
                            MessageDisplay.show("网络没有响应，请稍后再试");
                            if (loginCallback != null) {
                                loginCallback.callback(-2, null);
                                break;
                            }
                        }
                    } else {
                        return ApiResult.failure(-5, "其他原因导致登录失败");
                    }
                    break;
                case -202:
                    SessionStateHolder.clear();
                    if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                        if (!GlobalVars.isLoginInteractionMode) {
                            MessageDisplay.show("网络错误，请稍后再试");
                            if (loginCallback != null) {
                                loginCallback.callback(-2, null);
                                break;
                            }
                        }
                    } else {
                        return ApiResult.failure(-5, "网络错误，请稍后再试");
                    }
                    break;
                case -201:
                    SessionStateHolder.clear();
                    if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                        LoginSettings.setRetried(true);
                        MessageDisplay.show("账号或密码错误，请重新输入");
                        if (loginCallback != null) {
                            loginCallback.callback(-2, null);
                            break;
                        }
                    } else {
                        return ApiResult.failure(-5, "账号或密码错误，请重新输入");
                    }
                    break;
                case 0:
                    // Code 0 with a non-empty sid is confirmed with the server through
                    // ucid.bind.verify, published in activeRequest meanwhile so logout can cancel
                    // it. A zero code without a sid, a failed verify or a parse error all fall
                    // through to the generic failure.
                    if (sid != null && sid.length() > 0) {
                        BindVerifyRequest request = new BindVerifyRequest();
                        request.setSid(sid);
                        activeRequest = new ApiClient();
                        gameLoginResult = activeRequest.execute("ucid.bind.verify", request, "core_3.2.3");
                        activeRequest = null;
                        if (gameLoginResult.isSuccess()) {
                            JSONObject data = gameLoginResult.getData();
                            try {
                                String newSid = data.getString("sid");
                                int timeout = data.getInt("timeout");
                                String gameName = data.getString("gameName");
                                int ucid = data.getInt("ucid");
                                String randomPassword = data.getString("password");
                                int isAlpha = data.getInt("isAlpha");
                                LoginCtrl.startSidRefresh(newSid, timeout);
                                SessionLifecycle.start();
                                // nickname is set to the game account here, not to a server
                                // nickName.
                                GlobalVars.nickname = vo.getAccount();
                                GlobalVars.ucid = ucid;
                                GlobalVars.gameName = gameName;
                                Bundle b = new Bundle();
                                b.putInt("ucid", GlobalVars.ucid);
                                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, b);
                                boolean isRandom;
                                // isBlank treats a whitespace-only password as absent, so '  '
                                // gives isRandom false and clears the random-password globals.
                                if (!StringUtil.isBlank(randomPassword)) {
                                    isRandom = true;
                                } else {
                                    isRandom = false;
                                }
                                if (isRandom) {
                                    GlobalVars.isRandomPassword = true;
                                    GlobalVars.randomPassword = randomPassword;
                                } else {
                                    GlobalVars.isRandomPassword = false;
                                    GlobalVars.randomPassword = "";
                                }
                                GlobalVars.curLoginVo = vo;
                                // ucAccount becomes the ucid text, matching the key of the ucid
                                // record saved next.
                                GlobalVars.ucAccount = String.valueOf(GlobalVars.ucid);
                                saveGameUserRecord(vo, ucid, randomPassword, isRandom);
                                LoginSettings.setLoginType(1);
                                LoginSettings.setGameAccount(vo.getAccount());
                                // The last login id is the ucid rather than the game account,
                                // matching the record key used in saveGameUserRecord.
                                LoginSettings.setLastLoginId(String.valueOf(ucid));
                                if (LoginSettings.isRetried()) {
                                    LoginSettings.setRetried(false);
                                }
                                GlobalVars.loginSucceeded = true;
                                GlobalVars.isGuest = false;
                                handleAlphaStatus(gameLoginResult, fromGameInterface, isAlpha, null);
                                Logger.log(LOG_TAG, "gameLogin", "校验sid状态成功！");
                                return gameLoginResult;
                            } catch (JSONException e) {
                                Logger.log(LOG_TAG, "gameLogin", "json", data.toString(), null, 62, "core_3.2.3");
                            }
                        }
                        Logger.log(LOG_TAG, "gameLogin", "校验sid状态请求失败，响应吗：" + gameLoginResult.getCode());
                        break;
                    }
                    break;
                // Code 102 prompts on the first failure; afterwards it neither tracks nor returns
                // early and ends in the generic failure.
                case 102:
                    SessionStateHolder.clear();
                    if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                        LoginSettings.setRetried(true);
                        MessageDisplay.show("账号或密码错误，请重新输入");
                        if (loginCallback != null) {
                            loginCallback.callback(-2, null);
                            break;
                        }
                    }
                    break;
                default:
                    SessionStateHolder.clear();
                    if (LoginSettings.isRetryAllowed() && !LoginSettings.isRetried()) {
                        if (!GlobalVars.isLoginInteractionMode) {
                            MessageDisplay.show("网络没有响应，请稍后再试");
                            if (loginCallback != null) {
                                loginCallback.callback(-2, null);
                                break;
                            }
                        }
                    } else {
                        // Once retried, only code 99 is mapped to -5; other codes break to the
                        // generic failure.
                        if (loginResultBean.getCode() == 99) {
                            return ApiResult.failure(-5, "网络没有响应，请稍后再试");
                        }
                        break;
                    }
                    break;
            }
        }
        // Every failure that does not return early gets this empty-message result, so callers
        // cannot tell the game's codes apart from it.
        Logger.log(LOG_TAG, "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
        return ApiResult.failure("");
    }

    /**
     * 手机登录 — 短信验证码登录。
     */
    private static synchronized ApiResult mobileLogin(LoginVo vo, boolean fromGameInterface) {
        Logger.stat("lw.mobi.login", "", "");
        SmsLoginRequest smsLoginRequest = new SmsLoginRequest();
        smsLoginRequest.setAccount(vo.getAccount());
        smsLoginRequest.setSmsCode(vo.getSmsCode());
        smsLoginRequest.setCaptcha(vo.getCaptcha());
        activeRequest = new ApiClient();
        ApiResult result = activeRequest.execute("ucid.user.smsCodeLogin", smsLoginRequest, LoginConstants.VERSION);
        activeRequest = null;
        Logger.log(LOG_TAG, "mobileLogin", "执行mobile登录，手机号：" + vo.getAccount() + ",登录结果：" + result.getCode() + ",登录响应码：" + result.getCode());
        if (result.isSuccess()) {
            Logger.stat("lw.mobi.login.succ", "", "");
            backgroundLoginFailed = false;
            if (LoginSettings.isRetried()) {
                LoginSettings.setRetried(false);
            }
            // Success applies the shared result and saves the server-issued ticket as the type 3
            // history credential that backgroundLogin later reads, then runs alpha handling.
            JSONObject dataObj = result.getData();
            try {
                applyLoginResult(vo, dataObj);
                String ticket = dataObj.optString("ticket");
                saveAccountHistory(vo.getAccount(), ticket, 3);
                handleAlphaStatus(result, fromGameInterface, dataObj.getInt("isAlpha"), vo.getAccount());
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "mobileLogin", "json", dataObj.toString(), null, 62, LoginConstants.VERSION);
            }
        } else if (result.getCode() == ApiResult.NO_RESPONSE) {
            return ApiResult.failure(-5, "网络没有响应，请稍后再试");
        }
        return result;
    }

    /**
     * Ticket 登录 — 使用 ticket 直接登录。
     */
    private static synchronized ApiResult ticketLogin(LoginVo vo, boolean fromGameInterface) {
        Logger.stat("lw.mobi.login", "", "");
        TicketLoginRequest ticketLoginRequest = new TicketLoginRequest();
        ticketLoginRequest.setAccount(vo.getAccount());
        ticketLoginRequest.setTicket(vo.getTicket());
        ticketLoginRequest.setCaptcha(vo.getCaptcha());
        activeRequest = new ApiClient();
        ApiResult result = activeRequest.execute("ucid.user.ticketLogin", ticketLoginRequest, LoginConstants.VERSION);
        activeRequest = null;
        Logger.log(LOG_TAG, "ticketLogin", "执行ticket登录，账号：" + vo.getAccount() + ",登录结果：" + result.getCode() + ",登录响应码：" + result.getCode());
        if (result.isSuccess()) {
            Logger.stat("lw.mobi.login.succ", "", "");
            backgroundLoginFailed = false;
            if (LoginSettings.isRetried()) {
                LoginSettings.setRetried(false);
            }
            JSONObject dataObj = result.getData();
            try {
                applyLoginResult(vo, dataObj);
                // Saves the ticket that was sent, under the caller's account type (3 when reached
                // through loginInternal or backgroundLogin).
                saveAccountHistory(vo.getAccount(), vo.getTicket(), vo.getAccountType());
                handleAlphaStatus(result, fromGameInterface, dataObj.getInt("isAlpha"), vo.getAccount());
            } catch (JSONException e) {
                Logger.log(LOG_TAG, "ticketLogin", "json", dataObj.toString(), null, 62, LoginConstants.VERSION);
            }
        } else {
            // Any failure clears SessionStateHolder; NO_RESPONSE becomes -5 and other codes are
            // returned as received.
            SessionStateHolder.clear();
            if (result.getCode() == ApiResult.NO_RESPONSE) {
                return ApiResult.failure(-5, "网络没有响应，请稍后再试");
            }
        }
        return result;
    }

    /**
     * 刷新登录状态。
     * 执行 refreshLogin 请求刷新 sid，sid失效或上次后台登录失败时改为后台登录。
     *
     * @return true 如果刷新成功
     */
    private static boolean refreshLogin() {
        RefreshLoginRequest request = new RefreshLoginRequest();
        request.setSid(GlobalVars.currentSid);
        ApiResult result = null;
        // After a retryable background failure no refresh is attempted; the tick goes straight to
        // another background login.
        if (backgroundLoginFailed) {
            result = backgroundLogin();
        } else {
            result = ApiClient.send("ucid.user.refreshLogin", request, "core_3.2.3");
            if (result.isSuccess()) {
                JSONObject data = result.getData();
                try {
                    // Restarting refresh replaces the running timer and publishes the new sid.
                    LoginCtrl.startSidRefresh(data.getString("sid"), data.getInt("timeout"));
                } catch (JSONException e) {
                    Logger.log(LOG_TAG, "refreshLogin", "json", data.toString(), null, 62, "core_3.2.3");
                }
            } else if (result.isSidInvalid()) {
                Logger.log(LOG_TAG, "refreshLogin", "sid刷新失败，服务器返回sid失效。 无效的SID为" + GlobalVars.currentSid);
                // A rejected sid triggers a full background login with the stored credential.
                result = backgroundLogin();
            } else if (!refreshErrorLogged) {
                Logger.log(LOG_TAG, "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
                refreshErrorLogged = true;
            }
        }
        // Returns false for a null result, which backgroundLogin yields when no usable login VO
        // exists.
        return result != null && result.isSuccess();
    }

    /**
     * 后台登录。
     * 使用已保存的登录VO和本地保存的密码或ticket再次登录。
     *
     * @return ApiResult 登录结果
     */
    private static ApiResult backgroundLogin() {
        Logger.log(LOG_TAG, "backgroundLogin", "执行后台登录");
        ApiResult result = null;
        // Only ucid (type 0) and ticket-based (type 3) logins can be replayed; game-account logins
        // are ignored and null is returned.
        if (GlobalVars.curLoginVo != null && (GlobalVars.curLoginVo.getAccountType() == 0 || GlobalVars.curLoginVo.getAccountType() == 3)) {
            if (GlobalVars.curLoginVo.getAccountType() == 0) {
                String password = LoginCtrl.getCredential(GlobalVars.curLoginVo.getAccount(), 0);
                // A missing stored password stops the refresh timer and the session lifecycle,
                // since later ticks could not log in without a credential.
                if (TextUtils.isEmpty(password)) {
                    LoginCtrl.cancelRefreshTimer();
                    SessionLifecycle.stop();
                    return ApiResult.failure(101, "密码为空！");
                }
                GlobalVars.curLoginVo.setPassword(password);
                // Security type 1 makes packLoginData send the stored value, encrypting it only
                // for random-password accounts. The VO is the shared GlobalVars.curLoginVo, so
                // these changes persist after this call.
                GlobalVars.curLoginVo.setSecurityType(1);
                GlobalVars.curLoginVo.setLoginFrom(2);
                result = ucLogin(1, GlobalVars.curLoginVo, false);
            } else if (GlobalVars.curLoginVo.getAccountType() == 3) {
                String ticket = LoginCtrl.getCredential(GlobalVars.curLoginVo.getAccount(), 3);
                if (TextUtils.isEmpty(ticket)) {
                    LoginCtrl.cancelRefreshTimer();
                    SessionLifecycle.stop();
                    return ApiResult.failure(140, "ticket 为空！");
                }
                GlobalVars.curLoginVo.setTicket(ticket);
                GlobalVars.curLoginVo.setLoginFrom(2);
                result = ticketLogin(GlobalVars.curLoginVo, false);
            }
            // Codes 101, 139 and 140 end background retries by stopping the timer and lifecycle.
            // Any other failure sets backgroundLoginFailed so the next due tick tries again, and
            // success clears it.
            if (result.getCode() != ApiResult.SUCCESS) {
                switch (result.getCode()) {
                    case 101:
                    case 139:
                    case 140:
                        // 不再后台重试，停止刷新定时器
                        LoginCtrl.cancelRefreshTimer();
                        SessionLifecycle.stop();
                        break;
                    default:
                        backgroundLoginFailed = true;
                        break;
                }
            } else {
                backgroundLoginFailed = false;
            }
        } else {
            Logger.log(LOG_TAG, "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
        }
        return result;
    }
}
