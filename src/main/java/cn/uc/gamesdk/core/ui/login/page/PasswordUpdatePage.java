/*
 * Shows the change-password form and, on success or skip, calls the stored callback once, then
 * closes the whole login UI through PageManager. forceUpdate and loginCallback are static, so they
 * must be set before the form is built and are shared by every instance. forceUpdate decides the
 * prompt text, whether a skip button exists, and whether the back key may leave. The skip and back
 * paths pass a null result to the callback, while a successful change passes the server result.
 */
package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.ui.window.login.widget.FormWidget;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 修改随机密码（页面类型7）。强制修改时只能修改；否则可以跳过（返回键同跳过）。
 * 修改成功或跳过后回调一次setLoginCallback的onSuccess（回调随即清除），并关闭登录界面。
 */
public class PasswordUpdatePage extends LoginPage {
    /**
     * Read only when the form is built and when back is pressed; it is never reset here, so a
     * value stays for later pages until set again.
     */
    private static boolean forceUpdate = false;
    /**
     * Cleared by finish after one use, so a callback set once gets at most one onSuccess.
     */
    private static LoginCallback loginCallback;

    public PasswordUpdatePage(Activity activity) {
        super(activity);
    }

    public static void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    protected WidgetView createWidget(int viewType) {
        FormWidget form = createForm(7, "修改密码");
        form.addText(forceUpdate ? "您的账号正在使用随机密码，为了账号安全，请修改密码" : "您的账号正在使用随机密码，建议修改密码");
        final EditText input = form.addInput("请输入新密码（至少6位）",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addButton("确定", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so leading and trailing spaces never become part of the new password.
                update(input.getText().toString().trim());
            }
        });
        if (!forceUpdate) {
            form.addButton("跳过", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(null);
                }
            });
        }
        return form;
    }

    private void update(final String newPassword) {
        if (!checkPassword(newPassword)) {
            return;
        }
        EventTracker.track("LW_CHANGEPASSWORD_B");
        runInBackground(new Request() {
            @Override
            protected ApiResult run() {
                // The current random password held in GlobalVars is sent as the old password
                // alongside the typed new one.
                return LoginCtrl.changePassword(1, newPassword, GlobalVars.randomPassword);
            }

            @Override
            protected void onSuccess(ApiResult result) {
                MessageDisplay.show("密码修改成功");
                finish(result);
            }
        });
    }

    /**
     * The result may be null on skip or back, so a callback must accept a null ApiResult.
     */
    private void finish(ApiResult result) {
        if (loginCallback != null) {
            loginCallback.onSuccess(result, GlobalVars.curLoginVo);
            loginCallback = null;
        }
        hideCurrent();
        PageManager.closePage(activity);
    }

    @Override
    protected void onBack() {
        // With forced update the back key only shows a message, so the page cannot be left without
        // changing the password.
        if (forceUpdate) {
            MessageDisplay.show("请先修改密码");
        } else {
            finish(null);
        }
    }
}
