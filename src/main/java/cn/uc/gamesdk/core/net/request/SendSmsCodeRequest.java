/*
 * Holds a phone number and a captcha answer and turns them into the two-key JSON body that
 * ApiRequest sends to request an SMS code.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 发送短信验证码请求（auth.captcha.sendSmsCode）。
 */
public class SendSmsCodeRequest extends ApiRequest {
    private String phone = "";
    private String captcha = "";

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public JSONObject toJson() {
        // Unset fields go out as empty strings, since both start as "".
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("captcha", captcha);
        } catch (JSONException e) {
        }
        return json;
    }
}
