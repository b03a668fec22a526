/*
 * Packs an account, the SMS code the user received and a captcha answer into the JSON body for an
 * SMS-code login. The setters must run before toJson is read.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 短信验证码登录请求（ucid.user.smsCodeLogin）。
 */
public class SmsLoginRequest extends ApiRequest {
    private String account = "";
    private String smsCode = "";
    private String captcha = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public JSONObject toJson() {
        // Every key is always present; when a setter is never called, its key carries an empty
        // string instead of being dropped.
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("smsCode", smsCode);
            json.put("captcha", captcha);
        } catch (JSONException e) {
        }
        return json;
    }
}
