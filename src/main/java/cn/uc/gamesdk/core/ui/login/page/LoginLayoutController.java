/*
 * Runs the account-and-password login page: it builds the layout spec and an InputWidget, wires
 * the widget's buttons and keys, and prefills the fields from a default ucid or the first cached
 * record. A login click validates the fields, then sends the request either directly through
 * LoginRequester or after a captcha step through LoginApi. On success it goes to the password
 * update page, or it handles account status and closes the page; on failure it shows a message.
 * The secureMode flag and the two password fields are shared by maskWatcher, setInputText and
 * getPassword, and they decide which password is sent and with which securityType. Widget changes
 * are posted to a main-looper handler, and the casts of currentWidget assume selectWidget has
 * already made an InputWidget current.
 */
package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.auth.LoginApi;
import cn.uc.gamesdk.core.auth.PasswordUpdateConfig;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.common.SdkConfig;
import cn.uc.gamesdk.core.control.AccountStore;
import cn.uc.gamesdk.core.control.CaptchaDialog;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.control.resource.LoginSessionReset;
import cn.uc.gamesdk.core.control.resource.ResourceState;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.ui.LoadingIndicator;
import cn.uc.gamesdk.core.ui.window.control.WidgetCallback;
import cn.uc.gamesdk.core.window.control.WidgetController;
import cn.uc.gamesdk.core.ui.window.layout.Alignment;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.ui.window.login.spec.LoginLayoutSpec;
import cn.uc.gamesdk.core.ui.window.login.widget.AccountPicker;
import cn.uc.gamesdk.core.ui.window.login.widget.InputWidget;
import cn.uc.gamesdk.core.ui.window.type.RequestType;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LoginLayoutController extends WidgetController {
    private static final String TAG = "UCLoginlayoutCtrl";

    /**
     * The handler's callback handles these two message codes: MSG_SHOW_WAIT shows the loading
     * indicator, and MSG_HIDE_WAIT hides and releases it.
     */
    private static final int MSG_SHOW_WAIT = 1;
    private static final int MSG_HIDE_WAIT = 2;

    /**
     * Created in the constructor. setInputText, setUsername, the register click,
     * jumpToPasswordUpdate and the login callbacks all post to it, so their widget edits run on
     * the main thread.
     */
    private Handler handler;
    /**
     * True while the password field holds a saved record password kept in securePassword, which is
     * sent with securityType 1. False once the user edits or clears the field; then plainPassword
     * is sent with securityType 0.
     */
    private boolean secureMode = true;
    private String username = "";
    /**
     * Filled only by setInputText while secureMode is true; getPassword returns it as long as
     * secure mode lasts.
     */
    private String securePassword = "";
    /**
     * Mirrors the typed text: maskWatcher updates it in plain mode, and getPassword refreshes it
     * from the field.
     */
    private String plainPassword = "";

    public LoginLayoutController(Activity activity) {
        super(activity);
        // The handler is created here, after the listener fields are initialised and before any of
        // them can post to it.
        initHandler();
    }

    /**
     * Also triggered by the Enter key on the password field through bindInputWidget.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_UC_LOGIN_B");
            login();
        }
    };

    /**
     * Set on the widget by createInputWidget. The password field's key listener also calls
     * onKeyDown directly for the back key.
     */
    private KeyEvent.Callback keyCallback = new KeyEvent.Callback() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the first press of a key counts; repeats from holding it down are ignored.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // If popWidget yields no earlier widget, back closes the whole page and
                    // cancels login. Otherwise the current widget is hidden and removed, and the
                    // popped one becomes current and is shown.
                    WidgetView popWidget = popWidget();
                    if (popWidget == null) {
                        hideCurrent();
                        dismissAll();
                        cancelLogin();
                    } else {
                        currentWidget.hide();
                        removeFromWindow(currentWidget);
                        currentWidget = popWidget;
                        show();
                    }
                } else if (secureMode) { // 明文
                    // Any other key while a saved password is shown empties the field and switches
                    // to plain mode, so typed characters never join the saved password.
                    setSecureMode(false);
                    setInputText("");
                }
            }
            // Returning false leaves every key unconsumed, so default handling still runs.
            return false;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
            return false;
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.track("LW_TO_REGISTER_LAYOUT_B");
            // The view is disabled only for the length of this call and re-enabled at its end.
            v.setClickable(false);
            Logger.stat("lw.uc.register.page.b", "", "");
            if (currentWidget != null) {
                hideCurrent();
                // The page is used only if it is a RegisterPage; pageCallback is handed over so
                // that coming back restores this page's widget.
                WidgetController controller = PageManager.getPage(4, activity);
                if (controller instanceof RegisterPage) {
                    final RegisterPage page = (RegisterPage) controller;
                    page.setCallback(pageCallback);
                    page.show();
                    // load is posted so that it runs after show has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            page.load();
                        }
                    });
                }
            }
            v.setClickable(true);
        }
    };

    /**
     * Every callback restores this page's widget, whatever the action or result.
     */
    private UniversalCallback<Object> pageCallback = new UniversalCallback<Object>() {

        @Override
        public void callback(Integer action, Object result) {
            restoreWidget();
        }
    };

    private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before the widget is hidden and the forgot-password link is opened.
            GlobalVars.isJumpToH5FromWidget = true;
            // 页面关闭时由 NativeUiHost.finish 重新显示
            hideCurrent();
            ExternalLinkHandler.open("forget_pwd");
        }
    };

    /**
     * In secure mode the field does not show the real password, so the first edit replaces the
     * whole field with just the character typed at the change position and switches to plain mode.
     * Example: the field shows "1234567890" and "a" is typed at the end; start is 10, the text is
     * 11 long, charAt(10) is "a", and the field becomes "a".
     */
    private TextWatcher maskWatcher = new TextWatcher() {
        private int startPosition = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the change position for afterTextChanged; count and before are not used.
            startPosition = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            EditText editText = ((InputWidget) currentWidget).getInputView().getEditText();
            if (secureMode) {
                // The watcher is removed around its own setText calls, because otherwise each
                // setText would fire this method again.
                editText.removeTextChangedListener(this);
                try {
                    // A deletion leaves no character at the change position. Example: deleting the
                    // last of ten characters gives start 9 and length 9, so the field is emptied.
                    if (startPosition >= s.length()) {
                        Logger.log(TAG, "afterTextChanged", "INNER",
                                String.format("s:%s,startPosition:%s", s, startPosition), null, 3, LoginConstants.LOG_SOURCE);
                        editText.setText("");
                    } else {
                        editText.setText(String.valueOf(s.charAt(startPosition)));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "afterTextChanged", "INNER",
                            String.format("s:%s,startPosition:%s", s, startPosition), e, 3, LoginConstants.LOG_SOURCE);
                }
                // Secure mode is left even if the character lookup threw, so later edits take the
                // plain branch.
                setSecureMode(false);
                // Puts the cursor after the remaining text so typing continues at the end.
                editText.setSelection(editText.length());
                editText.addTextChangedListener(this);
            } else {
                // In plain mode every change is copied straight into plainPassword.
                plainPassword = s.toString();
            }
        }
    };

    /**
     * 生成登录回调处理
     */
    private LoginCallback createLoginCallback(final ApiResult result) {
        // Handed to PasswordUpdatePage by jumpToPasswordUpdate. On success it runs
        // handleAccountStatus with the original login result captured here, not with the update's
        // response; errors are ignored.
        return new LoginCallback() {
            @Override
            public void onSuccess(ApiResult response, LoginVo loginVo) {
                handleAccountStatus(result);
            }

            @Override
            public void onError(ApiResult response, LoginVo loginVo) {
            }
        };
    }

    /**
     * 修改密码判断
     */
    private void decidePasswordUpdate(ApiResult result, LoginVo ucLoginVo) {
        // The force threshold is checked first, so if both thresholds are reached the update is
        // forced. Example: force 5 and remind 3 give a forced update for count 6, an optional one
        // for count 4, and the normal finish for count 2.
        Logger.log(TAG, "decisionsPasswordUpdate", String.format("LoginCount=%d,Remind=%d,Force=%d",
                LoginSettings.getLoginCount(), PasswordUpdateConfig.getRemindCount(), PasswordUpdateConfig.getForceCount()));
        if (LoginSettings.getLoginCount() >= PasswordUpdateConfig.getForceCount()) {
            PasswordUpdatePage.setForceUpdate(true);
            jumpToPasswordUpdate(result);
        } else if (LoginSettings.getLoginCount() >= PasswordUpdateConfig.getRemindCount()) {
            PasswordUpdatePage.setForceUpdate(false);
            jumpToPasswordUpdate(result);
        } else {
            // 账号状态
            handleAccountStatus(result);
            // 处理验证码
            handleCaptcha(ucLoginVo);
            // Only this branch closes the login page here; the other two branches open the
            // password update page instead.
            PageManager.closePage(activity);
        }
    }

    /**
     * 设置帐号、密码等数据
     */
    private void bindInputWidget(InputWidget inputWidget) {
        // 帐号前的Picker
        final AccountPicker picker = createAccountPicker();

        //帐号右侧下拉按钮的点击效果
        inputWidget.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the picker is showing; otherwise the picker gets the
                // current username text through setAccount.
                if (picker.showing) {
                    Logger.log(TAG, "setInputRightButtonListener", "对话框已显示！");
                } else {
                    if (currentWidget instanceof InputWidget) {
                        String username = ((InputWidget) currentWidget).getUsernameText();
                        picker.setAccount(username);
                    }
                }
            }
        });

        // 密码框输入监听
        inputWidget.getInputView().getEditText().addTextChangedListener(this.maskWatcher);

        // 监听密码框键盘事件
        inputWidget.getInputView().getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes to keyCallback. Delete empties the whole field in plain mode rather
                // than removing one character. Enter acts as a login click. Returning false leaves
                // the key event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        keyCallback.onKeyDown(keyCode, event);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) { // 删除键
                        setSecureMode(false);
                        setInputText("");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        loginClickListener.onClick(v);
                    }
                }

                return false;
            }
        });

        // The cached records decide both the prefill below and whether the dropdown arrow is
        // shown.
        ArrayList<UcidRecord> records = DataManager.getInstance().getUcidRecords();
        // A default ucid wins over the cache and leaves the password empty in plain mode.
        // Otherwise the first cached record is used, in secure mode only if it has a password.
        // With neither, all fields are cleared.
        if(StringUtil.isNotEmpty(GlobalVars.defaultUcid)){
            setUsername(GlobalVars.defaultUcid);
            setSecureMode(false);
            setInputText("");
        }else if (records != null && records.size() > 0) {
            // 获取缓存中的第一条数据
            UcidRecord record = records.get(0);
            if (record != null) {
                // The mode is set before setInputText, because setInputText stores data into
                // securePassword or plainPassword according to the current mode.
                if(TextUtils.isEmpty(record.getPassword())){
                    setSecureMode(false);
                }else{
                    setSecureMode(true);
                }

                setUsername(record.getAccount());
                setInputText(record.getPassword());
            }
        } else {
            setSecureMode(false);
            setUsername("");
            setInputText("");
        }

        // The arrow appears only when there is something else to pick: with one record it is
        // hidden, with two it is shown.
        if (records != null && records.size() > 1) {
            inputWidget.getDropdownButton().showArrow();
        } else {
            inputWidget.getDropdownButton().hideArrow();
        }
    }

    /**
     * The captcha dialog is dismissed only when the login carried a captcha, but the current
     * widget is hidden in every case.
     */
    private void handleCaptcha(LoginVo ucLoginVo) {
        if (StringUtil.isNotEmpty(ucLoginVo.getCaptcha())) {
            CaptchaDialog.dismiss();
        }
        hideCurrent();
    }

    /**
     * 根据登录接口的参数处理账号状态
     */
    static void handleAccountStatus(ApiResult result) {
        // Three cases. Open with isAlpha 1 opens the alpha code link. Not open opens the not-open
        // link. Both of these set isAlphaOrNotOpen. Open without isAlpha 1 reports an exit event
        // and resets the account store, the page info, the showing flag, the login session and the
        // resource state.
        boolean openTestStatus = LoginCtrl.parseOpenTestStatus(result).open;
        int isAlpha = result.getData().optInt("isAlpha");
        if (openTestStatus && isAlpha == 1) {// 开放测试&&内测
            GlobalVars.isAlphaOrNotOpen = true;
            ExternalLinkHandler.open("alpha_code");
        } else if (!openTestStatus) {// 未开放
            GlobalVars.isAlphaOrNotOpen = true;
            ExternalLinkHandler.open("game_not_open");
        } else {
            // 埋点
            EventReporter.report(-600, "登录退出");
            EventReporter.reset();
            //清空AccountStore
            AccountStore.clear();
            //清空本地存储的NativeSourcePageInfo
            CommonService.currentNativeSourcePageInfo = null;
            //设置是否正在展示sdk为false
            GlobalVars.isSdkShowing = false;
            //释放初始化
            LoginSessionReset.reset();
            //释放资源初始化
            ResourceState.release();
        }
    }

    /**
     * 跳转到修改密码
     *
     * @param result API默认返回值
     */
    private void jumpToPasswordUpdate(final ApiResult result) {
        Logger.log(TAG, "jumpToPasswordUpdate", "");
        EventTracker.track("LW_CHANGEPASSWORD_CALL");
        // Posted to the handler, so the page is built and shown on the main thread after the
        // current work ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WidgetController modifyPage = PageManager.getPage(7, activity);
                // The page is shown only if the page manager returns a PasswordUpdatePage; its
                // login callback is set statically before show.
                if (modifyPage instanceof PasswordUpdatePage) {
                    PasswordUpdatePage updatePage = (PasswordUpdatePage) modifyPage;
                    PasswordUpdatePage.setLoginCallback(createLoginCallback(result));
                    updatePage.show();
                }
            }
        });
    }

    private boolean validatePassword(String password) {
        boolean valid = true;
        // Matches any single-line text of six or more characters: "12345" fails and shows the
        // message, while "123456" passes.
        Pattern passwordPattern = Pattern.compile("^.{6,}$"); // 至少6位

        if (!passwordPattern.matcher(password).find()) {
            valid = false;
            MessageDisplay.show("密码要求6~20位之间");
        }

        return valid;
    }

    private boolean validateUsername(String username) {
        boolean valid = false;

        // Checks run in order and stop at the first failure, so only one message is shown; for
        // example "a b" fails only on the space.
        if (StringUtil.isEmpty(username)) {
            MessageDisplay.show("请输入用户名");
        } else if (username.contains(" ")) {
            MessageDisplay.show("用户名不能包含空格");
        } else {
            valid = true;
        }

        return valid;
    }

    private LoginLayoutSpec createLoginSpec() {
        // getLayoutSpec builds a new spec on every call, so each widget gets its own laid-out
        // copy.
        LoginLayoutSpec spec = (LoginLayoutSpec) getLayoutSpec();
        spec.layoutAll();

        return spec;
    }

    /**
     * 创建帐号选择框
     */
    private AccountPicker createAccountPicker() {
        AccountPicker picker = new AccountPicker(activity, 0, new WidgetCallback<Integer>() {
            @Override
            public void onResult(Integer resultCode, Object data) {
                // Code 1 with a UcidRecord fills the fields the same way as the cached prefill in
                // bindInputWidget. Code 2 refreshes the dropdown once the reported count is one or
                // less. Code 3 clears the default ucid and the last account and empties every
                // field in plain mode.
                switch (resultCode) {
                    case 1:
                        if (data instanceof UcidRecord) {
                            UcidRecord accountRecord = (UcidRecord) data;

                            if(TextUtils.isEmpty(accountRecord.getPassword())){
                                setSecureMode(false);
                            }else{
                                setSecureMode(true);
                            }

                            setUsername(accountRecord.getAccount());
                            setInputText(accountRecord.getPassword());
                        }
                        break;
                    case 2:
                        int count = (Integer) data;
                        if (count <= 1 && currentWidget instanceof InputWidget) {
                            ((InputWidget) currentWidget).refreshDropdown();
                        }
                        break;
                    case 3:
                    	GlobalVars.defaultUcid = "";
                    	LoginSettings.setLastAccount("");
                    	setSecureMode(false);
                    	setUsername("");
                    	setInputText("");
                    	break;
                }
            }
        });
        return picker;
    }

    private void initHandler() {
        // Bound to the main looper, so the messages are handled on the main thread whichever
        // thread sends them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SHOW_WAIT:
                        LoadingIndicator.show(GlobalVars.context);
                        break;
                    case MSG_HIDE_WAIT:
                        LoadingIndicator.hide();
                        LoadingIndicator.release();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback as
                // well.
                return false;
            }
        });
    }

    private void login() {
        // Login does nothing unless the current widget is an InputWidget, which getUsername and
        // getPassword cast to.
        if (currentWidget instanceof InputWidget) {
            // The username is trimmed. The password comes from securePassword or the field text,
            // depending on secureMode.
            final String username = getUsername();
            final String password = getPassword();

            // The password is validated first and && stops at the first failure, so when both
            // fields are invalid only the password message appears.
            if (validatePassword(password) && validateUsername(username)) {
                // The waiting indicator shown here is hidden again on every result and before the
                // captcha flow.
                handler.sendEmptyMessage(MSG_SHOW_WAIT);
                final LoginCallback loginCallback = new LoginCallback() {

                    @Override
                    public void onSuccess(ApiResult response, final LoginVo loginVo) {
                        // Only code 1 continues the login flow; any other code in onSuccess just
                        // hides the indicator and shows the response message.
                        switch (response.getCode()) {
                            case 1:
                                handler.sendEmptyMessage(MSG_HIDE_WAIT);
                                // 随机密码时判断是否调起修改密码页面
                                if (GlobalVars.isRandomPassword && PasswordUpdateConfig.isEnabled()) {
                                    // 处理验证码
                                    handleCaptcha(loginVo);
                                    // The random-password path hands the rest of the flow,
                                    // including closing the page, to decidePasswordUpdate.
                                    decidePasswordUpdate(response, loginVo);
                                } else {
                                    // The normal path handles account status first, then the
                                    // captcha dialog, then closes the login page.
                                    handleAccountStatus(response);
                                    // 处理验证码
                                    handleCaptcha(loginVo);
                                    PageManager.closePage(activity);
                                }
                                break;
                            default:
                                handler.sendEmptyMessage(MSG_HIDE_WAIT);
                                MessageDisplay.show(response.getMessage());
                                break;
                        }
                    }

                    @Override
                    public void onError(final ApiResult result, final LoginVo loginVo) {
                        Logger.log(TAG, "ucLogin", "登录调用失败, onError，response = " + result.getResponse());
                        // The indicator is hidden at once, and the rest of the error handling is
                        // posted to the main thread.
                        handler.sendEmptyMessage(MSG_HIDE_WAIT);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //验证码消息处理
                                if (StringUtil.isNotEmpty(loginVo.getCaptcha())) {
                                    // Applies only when this login carried a captcha. Codes 12,
                                    // 13, -3 and -5 leave the dialog in place, and only 12 shows
                                    // it again for the same username. Any other code dismisses it
                                    // and restores the login widget.
                                    if (result.getCode() == 12 || result.getCode() == 13 || result.getCode() == -3
                                            || result.getCode() == -5) {
                                        if (result.getCode() == 12) {
                                            //手动刷新验证码
                                            CaptchaDialog.show(username, null);
                                        }
                                    } else { // 其他错误关闭验证码弹框
                                        CaptchaDialog.dismiss();
                                        restoreWidget();
                                    }
                                }

                                // Code 101 empties the password in plain mode so the next attempt
                                // sends newly typed text. Codes 13 and 12 show fixed messages;
                                // anything else shows the server message.
                                if (result.getCode() == 101) {
                                    setSecureMode(false);
                                    setInputText("");
                                    MessageDisplay.show("密码错误，请重新输入");
                                } else if (result.getCode() == 13) {
                                    MessageDisplay.show("网络无响应，请重试！");
                                } else if (result.getCode() == 12) {
                                    MessageDisplay.show("验证码输入错误！");
                                } else {
                                    MessageDisplay.show(result != null ? result.getMessage() : "登录调用失败!");
                                }
                            }
                        });
                    }
                };
                //验证码回调
                UniversalCallback captchaCallback = new UniversalCallback() {
                    // Action 1 receives the captcha value and sends the same request as the direct
                    // path, with the captcha set. Action 2 only restores the login widget. Other
                    // actions are ignored.
                    public void onCaptcha(Integer action, String url) {
                        switch (action) {
                            case 1:
                                handler.sendEmptyMessage(MSG_SHOW_WAIT);
                                LoginVo loginVo = new LoginVo();
                                loginVo.setAccount(username);
                                loginVo.setAccountType(0);
                                loginVo.setPassword(password);
                                loginVo.setRememberPwd(true);
                                loginVo.setAutoLogin(true);
                                loginVo.setCaptcha(url);
                                // secureMode is read when the captcha is submitted, not when login
                                // was clicked.
                                if (secureMode) { // 普通密码
                                    loginVo.setSecurityType(1);
                                } else { // 密码输入已修改
                                    loginVo.setSecurityType(0);
                                }

                                LoginRequester.request(loginVo, loginCallback);
                                break;
                            case 2:
                                restoreWidget();
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void callback(Integer action, Object url) {
                        // The Object value is cast to String before onCaptcha uses it.
                        onCaptcha(action, (String) url);

                    }
                };

                //账号是否需要验证码
                if (LoginCtrl.isNeedCaptcha(username)) {
                    // For the captcha path the indicator and the login widget are hidden first.
                    // The login request is sent only later, from onCaptcha action 1.
                    handler.sendEmptyMessage(MSG_HIDE_WAIT);
                    hideCurrent();
                    LoginApi.request(RequestType.Login, activity, username, captchaCallback);
                } else {
                    // The direct path builds the request with no captcha and sends it at once.
                    LoginVo loginVo = new LoginVo();
                    loginVo.setAccount(username);
                    loginVo.setAccountType(0);
                    loginVo.setPassword(password);
                    loginVo.setRememberPwd(true);
                    loginVo.setAutoLogin(true);
                    loginVo.setCaptcha(null);
                    // securityType 1 sends the saved record password unchanged; 0 sends what the
                    // user typed.
                    if (secureMode) {
                        loginVo.setSecurityType(1);
                    } else {
                        loginVo.setSecurityType(0);
                    }
                    LoginRequester.request(loginVo, loginCallback);
                }
            }
        }
    }

    @Override
    public WidgetController selectWidget(int id) {
        // The superclass call runs first, and currentWidget is cast to InputWidget afterwards.
        // Only id 6 gets the account prefill, the picker and the password field listeners.
        super.selectWidget(id);

        if (6 == id) {
            bindInputWidget((InputWidget) currentWidget);
        }

        return this;
    }

    @Override
    protected LayoutSpec getLayoutSpec() {
        // A new spec is built on every call, so the SdkConfig switch and the account history are
        // read again each time.
        LoginLayoutSpec spec = new LoginLayoutSpec(-1, -1,
                460, 430, "", "bg.9.png");

        spec.logo.image = "logo.png";
        spec.logo.y = 45;
        spec.logo.x = 80;
        spec.logo.width = 24;
        spec.logo.height = 24;
        spec.logo.source = "logo.png";

        spec.title.y = 45;
        spec.title.x = 100;
        spec.title.width = 115;
        spec.title.height = 33;
        spec.title.textColor = "#ffffff";
        spec.title.textSize = 24;
        spec.title.text = "<font color='#a0a0a0'>|</font> UC号登录";

        spec.divider.visible = false;

        spec.usernameInput.y = 60;
        spec.usernameInput.x = 410;
        spec.usernameInput.height = 94;
        spec.usernameInput.backgroundColor = "#ffffff";
        spec.usernameInput.image = "input_bg.9.png";
        spec.usernameInput.pressedImage = "input_bg.9.png";
        spec.usernameInput.label.visible = false;

        spec.usernameInput.input.y = 51;
        spec.usernameInput.input.x = 371;
        spec.usernameInput.input.textColor = "#000000";
        spec.usernameInput.input.textSize = 24;
        spec.usernameInput.input.width = 5;
        spec.usernameInput.input.hintColor = "#66ffffff";
        spec.usernameInput.input.hint = "UC号\\邮箱\\绑定手机号";
        spec.usernameInput.input.inputType = InputType.TYPE_CLASS_TEXT;

        spec.usernameInput.icon.textColor = "#000000";
        spec.usernameInput.icon.image = "input_icon_Arrow.9.png";
        spec.usernameInput.icon.pressedImage = "input_icon_Arrow.9.png";
        spec.usernameInput.icon.x = 60;
        spec.usernameInput.icon.y = 50;
        spec.usernameInput.icon.text = "";
        spec.usernameInput.icon.textSize = 18;
        spec.usernameInput.icon.padding = 7;

        spec.passwordInput.y = 60;
        spec.passwordInput.x = 410;
        spec.passwordInput.height = 0;
        spec.passwordInput.backgroundColor = "#ffffff";
        spec.passwordInput.image = "input_bg.9.png";
        spec.passwordInput.pressedImage = "input_bg.9.png";

        spec.passwordInput.input.y = 51;
        spec.passwordInput.input.x = 371;
        spec.passwordInput.input.textColor = "#000000";
        spec.passwordInput.input.textSize = 24;
        spec.passwordInput.input.width = 5;
        spec.passwordInput.input.hintColor = "#66ffffff";
        spec.passwordInput.input.hint = "请输入密码";
        spec.passwordInput.input.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        spec.passwordInput.label.visible = false;
        spec.passwordInput.forgotButton.textColor = "#000000";
        spec.passwordInput.forgotButton.text = "忘记密码?";
        spec.passwordInput.forgotButton.visible = true;
        spec.passwordInput.forgotButton.image = "btn_white.9.png";
        spec.passwordInput.forgotButton.pressedImage = "btn_white_press.9.png";
        spec.passwordInput.forgotButton.x = 100;
        spec.passwordInput.forgotButton.y = 50;
        spec.passwordInput.forgotButton.textSize = 18;
        spec.passwordInput.forgotButton.padding = 7;

        spec.hint.y = 40;
        spec.hint.x = 386;
        spec.hint.width = 24;
        spec.hint.height = 158;
        spec.hint.textColor = "#a0a0a0";
        spec.hint.textSize = 18;
        spec.hint.visible = false;

        spec.loginButton.x = 410;
        spec.loginButton.y = 60;
        spec.loginButton.image = "btn_orange.9.png";
        spec.loginButton.pressedImage = "btn_orange_press.9.png";
        spec.loginButton.height = 225;
        spec.loginButton.textColor = "#ffffffff";
        spec.loginButton.textSize = 24;
        spec.loginButton.text = "进入游戏";

        spec.registerButton.y = 40;
        spec.registerButton.x = 100;
        spec.registerButton.padding = 12;
        spec.registerButton.paddingRight = 12;
        spec.registerButton.textColor = "#a0a0a0";
        spec.registerButton.highlightColor = "#ffffff";
        spec.registerButton.textSize = 18;
        spec.registerButton.image = "loginup_bg.9.png";
        spec.registerButton.pressedImage = "loginup_bg.9.png";
        spec.registerButton.text = "一键注册";
        spec.registerButton.iconImage = "loginup_icon_arrow.png";
        spec.registerButton.iconAlign = Alignment.RIGHT;

        spec.otherLogin.x = 386;
        spec.otherLogin.y = 40;
        spec.otherLogin.height = 305;
        spec.otherLogin.buttonWidth = 36;
        spec.otherLogin.buttonHeight = 36;
        spec.otherLogin.spacing = 24;
        spec.otherLogin.label.text = "其他登录方式：";
        spec.otherLogin.label.textColor = "#a0a0a0";
        spec.otherLogin.label.textSize = 18;

        //手机登录按钮状态
        boolean disSmsSwitch = SdkConfig.getBoolean("disableSmsCode");
        List list = DataManager.accountHistoryStore().getList();
        boolean hasPhoneAccounts = list.size() > 0;
        if (!disSmsSwitch || hasPhoneAccounts) {
            spec.otherLogin.addButton("phone.png", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("LW_TO_PHONE_LAYOUT_B");
                    Logger.log(TAG, "initConfig", "Phone Icon has been clicked");
                    v.setClickable(false);
                    List list = DataManager.accountHistoryStore().getList();
                    // The page type is 3 when the history has entries and 1 otherwise.
                    int pageType = 1;
                    if(list != null && list.size()>0){
                    	pageType = 3;
                    }
                    // The phone page opens only when a widget is current; the button is disabled
                    // just for the length of this call.
                    if (currentWidget != null) {
                        hideCurrent();
                        PageManager.getPage(pageType, activity).show();
                        Logger.stat("lw.mobi.login.page.b", "", "");
                        dismissAll();
                    }
                    v.setClickable(true);
                }
            });
        } else {
            //手机登录图片置灰
            spec.otherLogin.addButton("phone_none.png", null);
        }

        return spec;
    }

    @Override
    public WidgetView createWidget(int id) {
        // Every id produces an InputWidget, which the casts elsewhere in this class rely on.
        return createInputWidget(id);
    }

    public void setInputText(final String data) {
        // The value goes to the password slot chosen by the current mode, so setSecureMode must be
        // called before this method.
        if (secureMode) {
            securePassword = data;
        } else {
            plainPassword = data;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty data puts this fixed text into the field instead of data, so the
                // field never holds the saved password. An empty value empties the field.
                String fakePassword = "1234567890";
                EditText editText = ((InputWidget) currentWidget).getInputView().getEditText();

                // The watcher is detached while the text is set, so this change is not taken for a
                // user edit that would leave secure mode.
                editText.removeTextChangedListener(maskWatcher);
                if (!TextUtils.isEmpty(data)) {
                    editText.setText(fakePassword);
                } else {
                    editText.setText("");
                }
                editText.addTextChangedListener(maskWatcher);
            }
        });
    }

    @Override
    public synchronized boolean show() {
        // Records a page view after showing, and returns true whatever the superclass returned.
        super.show();

        Logger.stat("lw.uc.login.pv", "", "");
        return true;
    }

    public InputWidget createInputWidget(int id) {
        LoginLayoutSpec spec = createLoginSpec();
        InputWidget widget = new InputWidget(activity, id, spec);

        // All four listeners are set on every widget that createWidget builds.
        widget.setRegisterListener(registerClickListener);
        widget.setLoginListener(loginClickListener);
        widget.setKeyCallback(keyCallback);
        widget.setForgetListener(forgetPwdClickListener);

        return widget;
    }

    public void setUsername(final String name) {
        // The field is stored at once, but the widget text is updated later on the main thread.
        this.username = name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((InputWidget) currentWidget).setUsername(name);
            }
        });
    }

    public String getUsername() {
        // Reads the widget text again on each call and trims it, so "  abc " becomes "abc" and
        // overwrites the stored username.
        username = ((InputWidget) currentWidget).getUsernameText().trim();
        return username;
    }


    public String getPassword() {
        // plainPassword is refreshed from the field even in secure mode, but then securePassword
        // is returned, because in that mode the field does not hold the real password.
        plainPassword = ((InputWidget) currentWidget).getPasswordText();
        return secureMode ? securePassword : plainPassword;
    }

    public void setSecureMode(boolean secureMode) {
        // Only the flag changes; the field text and the stored passwords stay as they are until
        // setInputText runs.
        this.secureMode = secureMode;
    }
}
