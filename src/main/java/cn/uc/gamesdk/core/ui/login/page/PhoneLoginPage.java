/*
 * Runs phone login over three views of one page. View 1 takes a number and sends an SMS code. On
 * success the number is stored in AccountStore.phone and view 2 is shown, which reads that number
 * for its text and its login request. View 3 lists saved history accounts, each logging in with a
 * stored credential ticket instead of a code. Every login goes through run, which sends handler
 * message 1 and hands the LoginVo to LoginRequester. loginCallback sends message 2 on either
 * outcome and, on success, posts finishLogin back through the handler.
 */
package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.control.AccountStore;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.record.AccountHistoryRecord;
import cn.uc.gamesdk.core.ui.window.login.widget.FormWidget;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 手机号登录：1 输入手机号发送短信验证码，2 输入验证码登录，3 用已保存手机号的凭证登录。
 */
public class PhoneLoginPage extends LoginPage {

    /**
     * Called on LoginRequester's worker thread; work that needs the page goes through handler.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(final ApiResult response, LoginVo loginVo) {
            // Message 2 is sent on both paths, pairing with the message 1 sent in run before the
            // request.
            handler.sendEmptyMessage(2);
            // post runs finishLogin on the handler's thread rather than the worker thread;
            // response is final so the Runnable can capture it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishLogin(response);
                }
            });
        }

        @Override
        public void onError(ApiResult result, LoginVo loginVo) {
            handler.sendEmptyMessage(2);
            MessageDisplay.show(result.getMessage());
        }
    };

    public PhoneLoginPage(Activity activity) {
        super(activity);
    }

    @Override
    protected WidgetView createWidget(int viewType) {
        // Any view type other than 2 or 3 falls through to the phone entry form of view 1.
        if (viewType == 2) {
            FormWidget form = createForm(2, "短信验证码登录");
            // AccountStore.phone is read when the view is built, so view 2 must be built after
            // sendSmsCode stored the number.
            form.addText("验证码已发送至" + AccountStore.phone);
            final EditText code = form.addInput("请输入短信验证码", InputType.TYPE_CLASS_NUMBER);
            form.addButton("登录", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("LW_SMSCODE_LOGIN_B");
                    LoginVo vo = new LoginVo();
                    // Account type 3 is used for both the SMS code login and the ticket login.
                    vo.setAccountType(3);
                    vo.setAccount(AccountStore.phone);
                    vo.setSmsCode(code.getText().toString().trim());
                    run(vo);
                }
            });
            return form;
        }
        if (viewType == 3) {
            FormWidget form = createForm(3, "手机号登录");
            // One button per history record; with an empty list the form holds only the button for
            // another number.
            for (AccountHistoryRecord record : DataManager.accountHistoryStore().getList()) {
                // A final local copy per iteration lets each button log in with its own number.
                final String phone = record.getAccount();
                form.addButton(phone, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.track("LW_TICKET_LOGIN_B");
                        LoginVo vo = new LoginVo();
                        vo.setAccountType(3);
                        vo.setAccount(phone);
                        // The ticket comes from LoginCtrl.getCredential for this number and type
                        // 3, so no SMS code is needed.
                        vo.setTicket(LoginCtrl.getCredential(phone, 3));
                        run(vo);
                    }
                });
            }
            form.addButton("使用其他手机号", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWidget(1);
                }
            });
            return form;
        }
        FormWidget form = createForm(1, "手机号登录");
        form.addText("请输入手机号，获取短信验证码");
        final EditText phoneInput = form.addInput("手机号", InputType.TYPE_CLASS_PHONE);
        form.addButton("获取验证码", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(phoneInput.getText().toString().trim());
            }
        });
        return form;
    }

    private void sendSmsCode(final String phone) {
        // Only an empty string is rejected here; the number's format is not checked before
        // sending.
        if (phone.length() == 0) {
            MessageDisplay.show("请输入手机号");
            return;
        }
        EventTracker.track("LW_SMSCODE_SEND_B");
        runInBackground(new Request() {
            @Override
            protected ApiResult run() {
                return LoginCtrl.sendSmsCode(phone, null);
            }

            @Override
            protected void onSuccess(ApiResult result) {
                // Stored only after a successful send, so view 2 always shows the number the code
                // was sent to.
                AccountStore.phone = phone;
                showWidget(2);
            }
        });
    }

    private void run(LoginVo vo) {
        handler.sendEmptyMessage(1);
        LoginRequester.request(vo, loginCallback);
    }

    @Override
    protected void onBack() {
        goBack();
    }
}
