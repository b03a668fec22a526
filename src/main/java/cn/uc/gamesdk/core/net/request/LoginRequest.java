/*
 * Gathers login fields through setters and serializes all five into the JSON body, with empty
 * strings and zeros as defaults. The password is sent exactly as set, so it must already be in the
 * form the service expects. getPassword returns that same value.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * UC账号登录请求（ucid.user.login），password为RSA加密后的密码。
 */
public class LoginRequest extends ApiRequest {
    private String account = "";
    private String password = "";
    private int loginFrom = 0;
    private int loginType = 0;
    private String captcha = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setLoginFrom(int loginFrom) {
        this.loginFrom = loginFrom;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", password);
            json.put("loginFrom", loginFrom);
            json.put("loginType", loginType);
            // captcha is always included and is empty when none was set.
            json.put("captcha", captcha);
        } catch (JSONException e) {
        }
        return json;
    }
}
