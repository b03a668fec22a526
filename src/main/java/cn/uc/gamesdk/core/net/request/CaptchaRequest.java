/*
 * Holds the account and type for a captcha request and serializes both into JSON. The constructor
 * overwrites the empty defaults, so a null argument makes put drop that key.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 获取图形验证码请求（auth.captcha.getCaptcha）。
 */
public class CaptchaRequest extends ApiRequest {
    private String account = "";
    private String type = "";

    public CaptchaRequest(String account, String type) {
        this.account = account;
        this.type = type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("type", type);
        } catch (JSONException e) {
        }
        return json;
    }
}
