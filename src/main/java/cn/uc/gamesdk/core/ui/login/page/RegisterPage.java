/*
 * One-tap registration over two views. load fills an 8-character random password, register sends
 * the chosen password, and on success view 5 shows GlobalVars.ucid with that password. The request
 * tells the server whether the user kept the generated password by comparing the submitted text
 * with randomPassword. Back from either view hides the page, dismisses all widgets and reports
 * code 0 to the callback.
 */
package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.security.SecureRandom;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.model.RegisterData;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.ui.window.login.widget.FormWidget;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

/**
 * 一键注册（页面类型4）：账号由服务器分配，密码默认随机生成，也可以自己输入；
 * 注册成功（类型5）显示账号和密码，进入游戏即完成登录。返回时回调setCallback的回调。
 */
public class RegisterPage extends LoginPage {
    /**
     * 32 characters, lowercase letters and digits without l, o, 0 and 1.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private UniversalCallback<Object> callback;
    /**
     * Set when view 4 is built; stays null until then, which load checks for.
     */
    private EditText passwordInput;
    private String randomPassword = "";
    /**
     * The password that was actually registered, kept for view 5 to display.
     */
    private String password = "";

    public RegisterPage(Activity activity) {
        super(activity);
    }

    public void setCallback(UniversalCallback<Object> callback) {
        this.callback = callback;
    }

    /**
     * 生成随机密码填入密码框。
     */
    public void load() {
        // Each of the 8 characters is drawn from the 32-character set, giving 32^8 = 2^40 possible
        // passwords.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        randomPassword = sb.toString();
        // If load runs before view 4 is built, the password is kept but the box is not filled,
        // because createWidget does not copy randomPassword into it.
        if (passwordInput != null) {
            passwordInput.setText(randomPassword);
        }
    }

    @Override
    protected WidgetView createWidget(int viewType) {
        if (viewType == 5) {
            FormWidget form = createForm(5, "注册成功");
            form.addText("账号：" + GlobalVars.ucid);
            form.addText("密码：" + password);
            form.addText("请牢记账号和密码");
            form.addButton("进入游戏", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("LW_REGISTER_ENTER_GAME_B");
                    // Called before finishLogin(null), which gets no result here.
                    LoginCtrl.restoreLastSession();
                    finishLogin(null);
                }
            });
            return form;
        }
        FormWidget form = createForm(4, "一键注册");
        form.addText("账号由系统分配，可修改下面的密码");
        passwordInput = form.addInput("请输入密码（至少6位）", InputType.TYPE_CLASS_TEXT);
        form.addButton("注册", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(passwordInput.getText().toString().trim());
            }
        });
        return form;
    }

    private void register(final String pwd) {
        if (!checkPassword(pwd)) {
            return;
        }
        EventTracker.track("LW_REGISTER_B");
        runInBackground(new Request() {
            @Override
            protected ApiResult run() {
                // pwd is the trimmed text, so an unchanged generated password matches
                // randomPassword and the third argument is true; any edit makes it false.
                return LoginCtrl.register(1, new RegisterData("", pwd, pwd.equals(randomPassword)));
            }

            @Override
            protected void onSuccess(ApiResult result) {
                // Saved before showWidget(5) because view 5 reads password when it is built.
                password = pwd;
                showWidget(5);
            }
        });
    }

    @Override
    protected void onBack() {
        // Same for both views: no check on registration state, and the callback always gets code 0
        // with null data.
        hideCurrent();
        dismissAll();
        if (callback != null) {
            callback.callback(0, null);
        }
    }
}
