/*
 * Handles payment calls from page script. execute maps an action string to one handler, and each
 * handler turns its JSON arguments into a ServiceResult built by ServiceResultConverter.
 * getPaymentInfo reads GlobalVars.paymentInfo, payNotifyCp passes a notice to PaymentNotifier,
 * exitSdk tears down the web view, and the two carrier billing actions build a controller and
 * return its result as JSON. alixPay is the only handler that answers later: it hands the payment
 * string to the Alipay plugin and pushes the outcome to script through the callback id. isSynch
 * reports false for the carrier actions and alixPay, and true for all others.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.control.CmccPayController;
import cn.uc.gamesdk.core.control.GamePayRequest;
import cn.uc.gamesdk.core.control.PaymentNotifier;
import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.notify.PayNotifyInfo;
import cn.uc.gamesdk.core.data.PayOrderInfo;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.webview.WebViewController;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.info.PaymentInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc js调用支付相关操作
 */
public class PayService extends Service
{

    private static final String TAG = "PayService";
    //获取支付请求所需信息
    private static final String ACTION_GET_PAYMENT_INFO = "getPaymentInfo";
    //支付成功后通知CP
    private static final String ACTION_PAY_NOTIFY_CP = "payNotifyCp";
    //中国移动计费
    private static final String ACTION_CMCC_PAY = "cmccPay";
    //结束sdk
    private static final String ACTION_EXIT_SDK = "exitSdk";
    //启动支付宝插件
    private static final String ACTION_ALIX_PAY = "alixPay";
    //中国移动Game计费
    private static final String ACTION_CMCC_GAME_PAY = "cmccGamePay";

	/**
	 * 调用Alix支付插件
	 * 
	 * @param paramObj
	 *            插件请求所需的数据
	 * @param callbackId
	 *            js回调函数
	 */
	private ServiceResult alixPay(JSONObject paramObj, final String callbackId)
    {
		// A missing payInfo gives null rather than an empty string, and that null is passed on to
		// startAlixPay unchanged.
		final String payInfo = paramObj.optString("payInfo", null);
		final PayService service = this;
        // The Handler is created inside this runnable so that it is attached to the UI thread's
        // looper and its handleMessage runs there.
        ctx.runOnUiThread(new Runnable()
        {
            public void run()
            {
                PaymentNotifier.startAlixPay(service.ctx.getContext(), payInfo, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        try
                        {
                            String strRet = (String) msg.obj;
                            Logger.log(TAG, "alixPay", "in callbackHandler 支付宝插件回调结果=" + strRet);
                            // Only what values -1 and 1 send anything to script; for any other
                            // value the result is logged and the kept callback gets no answer.
                            switch (msg.what)
                            {
                                case -1:
                                    // A missing plugin is sent as an outer success whose body is a
                                    // failed ApiResult with code -9, so script must check the
                                    // inner result, not the outer status.
                                    ApiResult alixPayPluginNotInstallResult = ApiResult.failure(-9, "支付宝插件需要安装");
                                    service.ctx.sendJavascript(ServiceResultConverter.toSuccessResult(alixPayPluginNotInstallResult.toJson())
                                            .toSuccessCallbackString(callbackId));
                                    break;
                                case 1:
                                    if (strRet != null)
                                    {
                                        try
                                        {
                                            // The plugin's string is split on ';' into a JSON
                                            // object, and the raw string is added as rawResult
                                            // unless the parsed object already has that key; a
                                            // null parse result makes toWrapSuccessResult send the
                                            // plain default success.
                                            JSONObject alipayResultJo = BaseHelper.string2JSON(strRet, ";");
                                            if (alipayResultJo != null && !alipayResultJo.has("rawResult"))
                                            {
                                                alipayResultJo.put("rawResult", strRet);
                                            }
                                            service.ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(alipayResultJo)
                                                    .toSuccessCallbackString(callbackId));
                                        } catch (Exception e)
                                        {
                                            // A failure while parsing or sending is only printed,
                                            // and script receives nothing for this payment.
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                        catch (Exception e)
                        {
                            // Any other exception in the handler is reported and nothing is sent
                            // to script.
                            Logger.report(TAG, "alixPay", "INNER", "", e, 2, "core_3.2.3");
                        }
                    }
                });
            }
		});
		// NO_RESULT with keepCallback keeps callbackId alive on the bridge, because the real
		// answer arrives later through sendJavascript from the handler above.
		ServiceResult pluginRecvResult = new ServiceResult(ServiceResult.Status.NO_RESULT);
		pluginRecvResult.setKeepCallback(true);
		return pluginRecvResult;
	}

	/**
	 * 
	 * @desc:退出sdk的页面和弹出窗
	 */
	private ServiceResult exitSdk() {
		WebViewController.getInstance().destroy();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 中国移动game计费
	 * 
	 * @param paramObj
	 *            支付所需参数
	 */
	public ServiceResult cmccGamePay(JSONObject paramObj) {
		String token = paramObj.optString("token");// 支付返回回来的token字符串
		paramObj.optInt("type");// 调用类型，读取后未使用
		String downUrl = paramObj.optString("downUrl");// 支付控件下载失败后跳转url
		String referUrl = paramObj.optString("referUrl");//referer
		// Escaped ampersands in the login URL are turned back into plain ones, e.g. a=1&amp;b=2
		// becomes a=1&b=2.
		String loginUrl = paramObj.optString("loginUrl").replace("&amp;", "&");// 登陆地址
		int delayDown = paramObj.optInt("delayDown");// 延迟下载时间
		int delayLogin = paramObj.optInt("delayLogin");// 延迟登陆时间
		String ua = paramObj.optString("ua");//ua
		String payKey = paramObj.optString("payKey");//支付密钥
		String payUrl = paramObj.optString("payUrl");//支付地址
		String ver = paramObj.optString("ver");//版本号
		String tradeId = paramObj.optString("tradeId");//交易订单号
		int orderAmount = paramObj.optInt("orderAmount");//订单金额

		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setDelayDown(delayDown);
		payOrderInfo.setDelayLogin(delayLogin);
		payOrderInfo.setLoginUrl(loginUrl);
		payOrderInfo.setDownUrl(downUrl);
		payOrderInfo.setReferUrl(referUrl);
		payOrderInfo.setUa(ua);

		Context context = ctx.getContext();
		String imsi = DeviceUtils.getImsi(context);
		payOrderInfo.setImsi(imsi);
		
		String loginName = DeviceUtils.getLoginName(context);
		// The stored order for this IMSI is looked up only when the IMSI is non-empty and not "0"
		// and the device gives no login name; a found order replaces both the login name and the
		// pay key sent by the page.
		if (StringUtil.isNotEmpty(imsi) && (!imsi.equals("0")) && StringUtil.isEmpty(loginName)) {// 取不到登陆名称
			PayOrderInfo oldPayOrderInfo = DataManager.getInstance().getPayOrderInfo(imsi);
			if (oldPayOrderInfo != null) {
				loginName = oldPayOrderInfo.getLoginName();
				payKey = oldPayOrderInfo.getPayKey();
			}
		}
		payOrderInfo.setPayKey(payKey);
		// needLogin is computed from this final login name, so a name restored from the stored
		// order makes it 0.
		payOrderInfo.setLoginName(loginName);
		// 取不到登陆名称时为1，否则为0
		int needLogin = StringUtil.isBlank(loginName) ? 1 : 0;
		// 客户端设置的host
		String host = ctx.getCurrentDomain();
		// 判断domain，如果是localhost的话取真实的domain
		if (host.equalsIgnoreCase("localhost")) {
			try {
				// When the page runs from localhost, the host is taken from payUrl instead; if
				// that fails, the call ends with an error result carrying an empty message.
				host = StringUtil.getHost(payUrl);
			} catch (Exception e) {
				Logger.report(TAG, "cmccGamePay", "unknown", "", e, 2, "core_3.2.3");
				return ServiceResultConverter.toErrorResult("");
			}
		}

		GamePayRequest controller = new GamePayRequest(payOrderInfo, token,
				payUrl, ver, needLogin, orderAmount, tradeId, host);
		// The ApiResult JSON from the request is returned as is, without the data/success/msg
		// envelope.
		return ServiceResultConverter.toSuccessResult(controller.execute().toJson());
	}

	/**
	 * 中国移动支付计费
	 * 
	 * @param paramObj
	 *            支付所需数据
	 */
	public ServiceResult cmccPay(JSONObject paramObj) {
		int payAmount = paramObj.optInt("payAmount");// 计费金额

		// Context, payment info and game name come from GlobalVars rather than from this service's
		// ctx, and payAmount is 0 when the page omits it.
		CmccPayController controller = new CmccPayController(
				GlobalVars.context, payAmount, GlobalVars.paymentInfo,
				GlobalVars.gameName);
		return ServiceResultConverter.toSuccessResult(controller.pay().toJson());
	}

    @Override
    public ServiceResult execute(String action, JSONObject data, String callbackId)
    {
        // Actions are matched by exact string, and an unknown action returns null, leaving that
        // case to the caller.
        if (ACTION_GET_PAYMENT_INFO.equals(action))
        {
            return getPaymentInfo();
        }
        if (ACTION_PAY_NOTIFY_CP.equals(action))
        {
            return payNotifyCp(data);
        }
        if (ACTION_EXIT_SDK.equals(action))
        {
            return exitSdk();
        }
        if (ACTION_CMCC_GAME_PAY.equals(action))
        {
            return cmccGamePay(data);
        }
		if (ACTION_CMCC_PAY.equals(action)) {
			return cmccPay(data);
		}
        if (ACTION_ALIX_PAY.equals(action))
        {
            return alixPay(data, callbackId);
        }
        return null;
    }

    public ServiceResult getPaymentInfo()
    {
        //PaymentInfo对象如果不存在的话，new一个空的PaymentInfo对象
        PaymentInfo pInfo = (null == GlobalVars.paymentInfo) ? new PaymentInfo() : GlobalVars.paymentInfo;
        JSONObject paymentInfoJo = new JSONObject();
        try
        {
            paymentInfoJo.put("roleId", pInfo.getRoleId());
            paymentInfoJo.put("roleName", pInfo.getRoleName());
            paymentInfoJo.put("grade", pInfo.getGrade());
            paymentInfoJo.put("callbackInfo", pInfo.getCustomInfo());
            paymentInfoJo.put("callbackUrl", "");
            paymentInfoJo.put("allowContinuousPay", pInfo.isAllowContinuousPay());
            paymentInfoJo.put("notifyUrl", pInfo.getNotifyUrl());
            // The amount is rounded to two decimals with US symbols, so the separator is always
            // '.' and parseDouble can read it back. For example, 0.456 formats as ".46" and
            // becomes 0.46, while 5 becomes "5.00" and then 5.0.
            paymentInfoJo.put("amount", Double.parseDouble(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(pInfo.getAmount())));
        }
        catch (JSONException e)
        {
            // On failure the payment info's toString is logged, and the error result's message
            // names the method and the exception text.
            Logger.report(TAG, "getPaymentInfo", "json", pInfo.toString(), null, 2, "core_3.2.3");
            return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
        }
        catch (NumberFormatException e)
        {
            Logger.logException(TAG, "getPaymentInfo", "转换double类型报错", e);
            return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
        }
        return ServiceResultConverter.toWrapSuccessResult(paymentInfoJo);
    }

    @Override
    public boolean isSynch(String action)
    {
        return !ACTION_CMCC_PAY.equals(action) &&
                !ACTION_CMCC_GAME_PAY.equals(action) &&
                !ACTION_ALIX_PAY.equals(action);
    }

    public ServiceResult payNotifyCp(JSONObject paramObj)
    {
        PayNotifyInfo pInfo = new PayNotifyInfo();
        pInfo.setOrderId(paramObj.optString("orderId"));
        // optDouble gives NaN when orderAmount is absent, and the value is narrowed to float.
        pInfo.setOrderAmount((float)paramObj.optDouble("orderAmount"));
        pInfo.setPayWay(paramObj.optInt("payWay"));
        pInfo.setPayWayName(paramObj.optString("payWayName"));
        // code is 1 when the page sends none.
        PaymentNotifier.notifyCp(pInfo, paramObj.optInt("code", 1));
        return ServiceResultConverter.toWrapSuccessResult(null);
    }
}
