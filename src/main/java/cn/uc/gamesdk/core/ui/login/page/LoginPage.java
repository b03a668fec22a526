/*
 * Base for login pages shown as form float windows over the SDK activity. Subclasses build forms
 * with createForm, whose key callback sends the back key to their onBack. They switch forms with
 * showWidget and goBack, run server calls through runInBackground with a Request, and end with
 * finishLogin. The inherited handler receives the messages and posts that runInBackground and
 * showWidget use.
 */
package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.ui.window.login.widget.FormWidget;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.window.control.WidgetController;

/**
 * 账号登录页以外的登录页面的公共部分：表单浮窗、返回键、后台请求和登录完成后的收尾。
 */
public abstract class LoginPage extends WidgetController {

    private KeyEvent.Callback keyCallback = new KeyEvent.Callback() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the back key is consumed; returning false for the other keys lets them pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBack();
                return true;
            }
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

    public LoginPage(Activity activity) {
        super(activity);
    }

    protected abstract void onBack();

    @Override
    protected LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec();
        spec.x = -1;
        spec.y = -1;
        spec.width = 460;
        spec.background = "bg.9.png";
        spec.layoutAll();
        return spec;
    }

    protected FormWidget createForm(int viewType, String title) {
        FormWidget form = new FormWidget(activity, viewType, getLayoutSpec(), title);
        // Without this callback the form would not send the back key to onBack.
        form.setKeyCallback(keyCallback);
        return form;
    }

    /**
     * 隐藏当前页，显示本页面的另一类型。新页面在主线程上、排在隐藏之后选中和显示。
     */
    protected void showWidget(final int viewType) {
        hideCurrent();
        // Posted rather than run directly, so selectWidget and show run on the handler's thread
        // after hideCurrent has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectWidget(viewType);
                show();
            }
        });
    }

    /**
     * 返回上一页；没有上一页时回到账号登录页，再关闭本页面（先显示新页，打开计数不会降到0而关闭Activity）。
     */
    protected void goBack() {
        // popWidget gives the view shown before the current one, or null when there is none.
        WidgetView previous = popWidget();
        if (previous == null) {
            hideCurrent();
            PageManager.getPage(6, activity).show();
            dismissAll();
        } else {
            // The current view is hidden and taken out of the window before the previous one
            // becomes current, so only one form stays attached.
            currentWidget.hide();
            removeFromWindow(currentWidget);
            currentWidget = previous;
            show();
        }
    }

    /** 后台请求：run在工作线程上执行，onSuccess在主线程上处理成功的结果。 */
    protected abstract class Request {
        protected abstract ApiResult run();

        protected abstract void onSuccess(ApiResult result);
    }

    /**
     * 在工作线程上执行请求，期间显示等待框；成功时执行onSuccess，否则显示服务器的消息。
     */
    protected void runInBackground(final Request request) {
        // Message 1 goes out before the thread starts and message 2 in the finally block, so the
        // pair stays matched even when run throws.
        handler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result;
                try {
                    result = request.run();
                } finally {
                    handler.sendEmptyMessage(2);
                }
                // The result is handled on the handler's thread; if run threw, nothing is posted
                // and the exception ends the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            request.onSuccess(result);
                        } else {
                            MessageDisplay.show(result.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 密码至少6位，否则提示。
     */
    protected boolean checkPassword(String password) {
        // Example: a 5-character password shows the message and returns false; 6 characters pass.
        if (password.length() < 6) {
            MessageDisplay.show("密码要求6~20位之间");
            return false;
        }
        return true;
    }

    /**
     * 登录完成：按账号状态处理（同账号登录页：内测或未开放时打开对应页面，否则结束本次登录）；
     * result为null时（注册后进入游戏）直接结束本次登录。然后关闭登录界面。
     */
    protected void finishLogin(ApiResult result) {
        if (result == null) {
            cancelLogin();
        } else {
            LoginLayoutController.handleAccountStatus(result);
        }
        // Runs after the status handling in both branches, so every path through finishLogin hides
        // the current view and closes the page through PageManager.
        hideCurrent();
        PageManager.closePage(activity);
    }
}
