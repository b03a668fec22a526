/*
 * Sends one SMS for the smsSendMessage action. It checks in order that a SIM is available, that
 * the app holds SEND_SMS, and that both number and text are non-empty; each failed check returns
 * an error result with its own message, and unknown actions return null.
 */
package cn.uc.gamesdk.service;

import android.telephony.SmsManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.core.util.PermissionUtil;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

public class PhoneService extends Service{
	public static final String CLASS_NAME="PhoneService";
	public static final String METHOD_SMS_SEND_MESSAGE="smsSendMessage";
	
	@Override
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
	    if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
	        return smsSendMessage(paramObj);
	    }
	    return null;
	}

	@Override
	public boolean isSynch(String action) {
	    // Reports true for every action.
	    return true;
	}

	public ServiceResult smsSendMessage(JSONObject data) {
	    String phone = data.optString("dstAddr");// 目标手机号码
	    String msg = data.optString("text");// 信息文本
	    if (!DeviceUtils.isSimAvailable(GlobalVars.context)) {
	        Logger.log(CLASS_NAME,"smsSendMessage", "SIM卡不可用");
	        return ServiceResultConverter.toErrorResult("SIM卡不可用");
	    }
	    if (!PermissionUtil.hasPermission(ctx.getContext(), "android.permission.SEND_SMS")) {
	        Logger.log(CLASS_NAME,"smsSendMessage", "应用程序没有发送短信的权限");
	        return ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
	    }
	    try {
	        // No sent or delivery intents are passed, so a success result only means the message
	        // was handed to SmsManager, not that it arrived.
	        if (StringUtil.isNotEmpty(phone)
	            && StringUtil.isNotEmpty(msg))
	            SmsManager.getDefault().sendTextMessage(phone, null, msg, null,
	                null);
	        else
	            return ServiceResultConverter.toErrorResult("号码或短信内容为空");
	    } catch (Exception e) {
	        // Any exception from sending is reported and turned into a generic send-failed error.
	        Logger.report(CLASS_NAME,
	            "smsSendMessage", "unknown", "",e, 2, "core_3.2.3");
	        return ServiceResultConverter.toErrorResult("发送短信失败");
	    }
	    return ServiceResultConverter.toWrapSuccessResult(null);
	}
}
