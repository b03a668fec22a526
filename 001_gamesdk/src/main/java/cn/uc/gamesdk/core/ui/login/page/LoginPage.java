package cn.uc.gamesdk.core.ui.login.page;

import android.app.Activity;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.control.AccountStore;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.control.resource.LoginSessionReset;
import cn.uc.gamesdk.core.control.resource.ResourceState;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.ui.window.login.PageManager;
import cn.uc.gamesdk.core.ui.window.login.spec.LoginLayoutSpec;
import cn.uc.gamesdk.core.ui.window.login.widget.FormWidget;
import cn.uc.gamesdk.core.ui.window.spec.LayoutSpec;
import cn.uc.gamesdk.core.ui.window.view.WidgetView;
import cn.uc.gamesdk.core.window.control.WidgetController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.service.CommonService;

/**
 * 账号登录页以外的登录页面的公共部分：表单浮窗、返回键、后台请求和登录完成后的收尾。
 */
public abstract class LoginPage extends WidgetController {

    private KeyEvent.Callback keyCallback = new KeyEvent.Callback() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        LoginLayoutSpec spec = new LoginLayoutSpec(-1, -1, 460, 430, "", "bg.9.png");
        spec.init();
        return spec;
    }

    protected FormWidget createForm(int viewType, String title) {
        FormWidget form = new FormWidget(activity, viewType, (LoginLayoutSpec) getLayoutSpec(), title);
        form.setKeyCallback(keyCallback);
        return form;
    }

    /**
     * 隐藏当前页，显示本页面的另一类型。
     */
    protected void showWidget(int viewType) {
        hideCurrent();
        selectWidget(viewType);
        show();
    }

    /**
     * 返回上一页；没有上一页时关闭本页面，回到账号登录页。
     */
    protected void goBack() {
        WidgetView previous = popWidget();
        if (previous == null) {
            hideCurrent();
            dismissAll();
            PageManager.getPage(6, activity).show();
        } else {
            currentWidget.hide();
            removeFromWindow(currentWidget);
            currentWidget = previous;
            show();
        }
    }

    /**
     * 在工作线程上执行请求，期间显示等待框。
     */
    protected void runInBackground(final Runnable work) {
        handler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 登录完成：内测或未开放时打开对应页面，否则结束本次登录界面；然后关闭登录界面。
     * result为null时（注册后进入游戏）不判断开放状态。
     */
    protected void finishLogin(ApiResult result) {
        boolean open = result == null || LoginCtrl.parseOpenTestStatus(result).open;
        int isAlpha = result == null ? 0 : result.getData().optInt("isAlpha");
        if (open && isAlpha == 1) {
            GlobalVars.isAlphaOrNotOpen = true;
            ExternalLinkHandler.open("alpha_code");
        } else if (!open) {
            GlobalVars.isAlphaOrNotOpen = true;
            ExternalLinkHandler.open("game_not_open");
        } else {
            EventReporter.report(-600, "登录退出");
            EventReporter.reset();
            AccountStore.clear();
            CommonService.currentNativeSourcePageInfo = null;
            GlobalVars.isSdkShowing = false;
            LoginSessionReset.reset();
            ResourceState.release();
        }
        hideCurrent();
        PageManager.closePage(activity);
    }
}
