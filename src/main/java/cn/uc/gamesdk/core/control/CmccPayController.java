/*
 * Runs one charge request whose route depends on a stored credential handled through KulManager,
 * which the code calls kul. If checkKul returns -1, pay() logs in and pays on the calling thread.
 * Otherwise queryKul picks the route: 1 fails at once, -1 patches the order info and pays on the
 * calling thread, and 0 starts a background thread that downloads through CmccClient, logs in,
 * pays and finally shows a message. On that route the caller gets an immediate notice. A timestamp
 * in LoginSettings, checked and set under a class-wide lock, keeps a second such thread from
 * starting within 15 minutes, and the thread resets it to -1 when it ends.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.control.cmcc.CmccClient;
import cn.uc.gamesdk.core.control.cmcc.KulManager;
import cn.uc.gamesdk.core.data.PayOrderInfo;
import cn.uc.gamesdk.core.base.EventReporter;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.notify.PayNotifyInfo;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.core.util.JsonUtils;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * Each instance holds one request, and its payResult field is written both by pay() and, on the
 * queued route, by the background thread.
 */
public class CmccPayController
{
    private static final String LOG_TAG = "CmccPayCtrl";

    private Context context;
    private float amount;
    private PaymentInfo paymentInfo;
    private String gameName;
    /**
     * Returned by pay(); on the queued route the thread overwrites it later, after pay() has
     * already returned its notice.
     */
    private ApiResult payResult = null;

    public CmccPayController(Context context, float amount, PaymentInfo paymentInfo,
            String gameName) {
        this.context = context;
        this.amount = amount;
        this.paymentInfo = paymentInfo;
        this.gameName = gameName;

        // A null payment info becomes an empty one, so the pay calls below never get null from
        // this class.
        if (this.paymentInfo == null) {
            this.paymentInfo = new PaymentInfo();
        }
    }

    /**
     * 移动充值接口<br>
     */
    public ApiResult pay()
    {
        // The background thread captures this same manager, so it reads whatever order state
        // queryKul left in it.
        final KulManager kulManger = new KulManager();

        // 1. 判断kul是否有效
        if (kulManger.checkKul() == -1) {
            // 有效,走充值逻辑

            // 2. 登录
            if (kulManger.login() == -1) {
                // 走登录逻辑
                
                payResult = kulManger.pay(amount, paymentInfo);
                
                // On success the session id carried in the result is restored through LoginCtrl,
                // as on the other two pay routes.
                if (payResult.isSuccess()) {
                    LoginCtrl.restoreSidFromResult(payResult);
                }
                
            } else {
                // Login failed even though the stored kul checked valid, so the caller gets
                // failure -8 and the step is reported.
                payResult = ApiResult.failure(
                        -8,
                        "充值失败,请稍候再次尝试"
                        );

                Logger.report(LOG_TAG,
                        "pay",
                        "unknown",
                        "提示信息：充值失败,请稍候再次尝试。\r\n"
                        + "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n",
                        null,
                        3,
                        "core_3.2.3"
                        );
            }
        } else {
            // 无效,走获取kul逻辑
            int result = kulManger.queryKul();

            // From the branches below: 1 is a failed query, 0 means fetching is under way and is
            // handled on a thread, and -1 is success and is handled on the calling thread.
            if (result == 1) {
                payResult = ApiResult.failure(
                        -8,
                        "充值失败,请稍候再次尝试"
                        );

                Logger.report(LOG_TAG,
                        "pay",
                        "unknown",
                        "提示信息：充值失败,请稍候再次尝试。\r\n"
                        + "失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n",
                        null,
                        3,
                        "core_3.2.3"
                        );

            } else if (result == 0) {
                // These are copied into finals so the Runnable can read them, but the thread still
                // reads amount and paymentInfo from the fields when it pays.
                final String gameName = this.gameName;
                final float paidAmount = amount;

                // kul获取进行中
                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The order info left by queryKul supplies the product, content and
                        // channel ids for CmccClient, and is then handed to it whole.
                        PayOrderInfo info = kulManger.getOrderInfo();
                        CmccClient cmcc = new CmccClient(
                                info.getProductId(),
                                info.getContentId(),
                                info.getChannelId());
                        cmcc.setOrderInfo(kulManger.getOrderInfo());

                        // msg starts as the failure text, so any branch that does not replace it
                        // shows failure.
                        String msg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                + gameName
                                + ",充值"
                                + StringUtil.formatAmount(paidAmount)
                                + "元）";

                        int downloadResult = cmcc.download();

                        // Only a download result of -1 goes on to login and pay. Any other result
                        // is reported, clears the running stamp and shows the failure message.
                        if (downloadResult == -1) {
                            // 否则初始化参数，并且获取kul和充值
                            kulManger.setOrderInfo(cmcc.getOrderInfo());
                            // The order info CmccClient ends with replaces the manager's copy
                            // before initParams, so login and pay use the values the download
                            // produced.
                            kulManger.initParams();

                            // 延迟一段时间
                            try {
                                // Waits the order's delay before login; for example, a delay of 5
                                // gives a 5000 ms sleep. An interrupt only cuts the wait short,
                                // and the flow still goes on to login.
                                Thread.sleep(kulManger.getOrderInfo().getDelaySeconds() * 1000);
                            } catch (InterruptedException e) {
                            }

                            if (kulManger.login() == -1) {
                                // This assigns the outer field after pay() has returned, so the
                                // caller never sees this result through pay()'s return value.
                                payResult = kulManger.pay(amount, paymentInfo);

                                if (payResult.isSuccess()) {
                                    msg = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称："
                                            + gameName
                                            + ",充值"
                                            + StringUtil.formatAmount(paidAmount)
                                            + "元）";

                                    LoginCtrl.restoreSidFromResult(payResult);

                                    // The event carries the amount, pay way 1021 and the server's
                                    // orderId, or an empty string when the data has none, and is
                                    // dispatched with code 0.
                                    PayNotifyInfo pni = new PayNotifyInfo();
                                    pni.setOrderAmount(amount);
                                    pni.setPayWay(1021);
                                    pni.setPayWayName("中国移动手机话费充值");
                                    pni.setOrderId(JsonUtils.optString(
                                              payResult.getData(),
                                              "orderId",
                                              ""));

                                    EventReporter.dispatch(
                                        0,
                                        pni);
                                } else {
                                    Logger.report(LOG_TAG,
                                            "pay thread",
                                            "unknown",
                                            "提示信息：充值失败,请稍候再次尝试。\r\n"
                                            + "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n",
                                            null,
                                            3,
                                            "core_3.2.3"
                                            );

                                    msg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                            + gameName
                                            + ",充值"
                                            + StringUtil.formatAmount(paidAmount)
                                            + "元）";
                                }
                            } else {
                                // Login failed after the download, so the failure is reported and
                                // msg keeps the failure text.
                                Logger.report(LOG_TAG,
                                        "pay thread",
                                        "unknown",
                                        "提示信息：充值失败,请稍候再次尝试。\r\n"
                                        + "出错步骤：下载鉴权出错,出错的具体步骤为："
                                        + downloadResult + "\r\n",
                                        null,
                                        3,
                                        "core_3.2.3"
                                        );

                                msg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                        + gameName
                                        + ",充值"
                                        + StringUtil.formatAmount(paidAmount)
                                        + "元）";
                            }

                            // 关闭重登线程运行标志
                            LoginSettings.setPayThreadTime(-1);

                            // The stamp is cleared before the message shows, so a new request can
                            // start as soon as the user sees the outcome.
                            MessageDisplay.show(msg);
                        } else {
                            // Any download result other than -1 ends here without login or pay.
                            Logger.report(LOG_TAG,
                                    "pay thread",
                                    "unknown",
                                    "提示信息：充值失败,请稍候再次尝试。\r\n"
                                    + "出错步骤：下载鉴权出错,出错的具体步骤为："
                                    + downloadResult + "\r\n",
                                    null,
                                    3,
                                    "core_3.2.3"
                                    );

                            // 关闭重登线程运行标志
                            LoginSettings.setPayThreadTime(-1);

                            MessageDisplay.show(msg);
                        }
                    }
                });

                // Checking and stamping happen under one lock, so two quick submissions can't
                // both find no running thread.
                boolean busy = false;
                // The lock is the class object, so it spans every instance of this controller.
                synchronized (CmccPayController.class) {
                    // 检查是否有运行中的线程
                    long lastPayTime = LoginSettings.getPayThreadTime();

                    // The pay-thread timestamp acts as a lock. A positive value means a thread was
                    // started with that stamp and has not reset it to -1. A stamp older than 15
                    // minutes (900000 ms) counts as stale and a new thread starts. A newer one
                    // rejects this request as a duplicate.
                    if (lastPayTime > 0) {
                        // 有运行中的线程
                        // 判断是否超过15分钟，如果超过，则认为需要启动一个新的线程
                        if ((System.currentTimeMillis() - lastPayTime) > (15 * 60 * 1000)) {
                            // 设置重登线程运行标志
                            LoginSettings.setPayThreadTime(System.currentTimeMillis());
                            // The old stamp is stale; for example, one set 16 minutes ago gives
                            // 960000 ms, which exceeds 900000, so the stamp is refreshed and this
                            // thread starts.
                            payThread.start();
                        }  else {
                            // 如果不到15分钟，提示用户不要重复提交
                            busy = true;
                        }
                    } else {
                        // 没有运行中的线程，启动
                        LoginSettings.setPayThreadTime(System.currentTimeMillis());
                        // A stamp of 0 or below, including the -1 a finished thread writes, means
                        // no thread is running.
                        payThread.start();
                    }
                }

                // busy is read outside the lock, and it only chooses which result the caller gets,
                // not whether a thread runs.
                if (busy) {
                    payResult = ApiResult.failure(
                            -8,
                            "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。"
                            );
                } else {
                    // This notice returns at once, and the real outcome reaches the user only
                    // through MessageDisplay and the dispatched event.
                    payResult = ApiResult.notice(
                            -7,
                            "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。"
                            );
                }
            } else if (result == -1) {
                // On a successful query, the order info is patched with the device id and both
                // timeouts before initParams is called.
                PayOrderInfo info = kulManger.getOrderInfo();

                // 如果成功,需要重新初始化参数
                String deviceId = DeviceUtils.getDeviceId(context);
                // A null or empty device id leaves whatever id the order info already holds.
                if (deviceId != null && deviceId.length() > 0) {
                    info.setDeviceId(deviceId);
                }

                // Both timeouts are set to 30 on this route only; the other routes leave them as
                // loaded.
                info.setConnectTimeout(30);
                info.setReadTimeout(30);

                kulManger.initParams();

                if (kulManger.login() == -1) {
                    payResult = kulManger.pay(amount, paymentInfo);

                    if (payResult.isSuccess()) {
                        LoginCtrl.restoreSidFromResult(payResult);
                    }
                } else {
                    payResult = ApiResult.failure(
                            -8,
                            "充值失败,请稍候再次尝试"
                            );

                    Logger.report(LOG_TAG,
                            "pay thread",
                            "unknown",
                            "提示信息：充值失败,请稍候再次尝试。\r\n"
                            + "失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n",
                            null,
                            3,
                            "core_3.2.3"
                            );
                }
            }
        }

        // On the 0 route this is the -7 notice or the -8 busy failure, not the pay outcome, and
        // any other queryKul result returns payResult unchanged.
        return payResult;
    }
   
}
