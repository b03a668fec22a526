/*
 * Holds the fields of an account registration and turns them into the JSON object that ApiRequest
 * sends, with this device's id added. Callers fill it through the setters and then read toJson.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 注册请求（ucid.user.register），带上设备号以便服务器记下本机注册过的账号。
 */
public class RegisterRequest extends ApiRequest {
    private String account = "";
    private String password = "";
    private String email = "";
    private String captcha = "";
    private int regType = 0;
    /**
     * Read once when the request object is created, from GlobalVars.context at that moment; no
     * setter changes it afterwards.
     */
    private String device = DeviceUtils.getDeviceId(GlobalVars.context);

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 加密后的密码替换明文密码，只有密文随请求发出。
     */
    public void setEncryptedPassword(String encryptedPassword) {
        // Shares the password field with setPassword, so whichever of the two setters runs last
        // decides what toJson sends.
        this.password = encryptedPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    @Override
    public JSONObject toJson() {
        // Every field starts at a non-null default, so all six keys are always present, with an
        // empty string or 0 for anything left unset.
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", password);
            json.put("email", email);
            json.put("captcha", captcha);
            json.put("regType", regType);
            json.put("device", device);
        } catch (JSONException e) {
        }
        return json;
    }
}
