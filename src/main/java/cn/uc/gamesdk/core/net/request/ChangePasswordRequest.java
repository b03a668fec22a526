/*
 * Collects the sid, both passwords and a security type through setters and serializes them into
 * the JSON body. Unset strings are sent as empty strings and securityType as 0. Only the new
 * password can be read back.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 修改密码请求（ucid.user.changePassword），新旧密码均为RSA加密后的值。
 */
public class ChangePasswordRequest extends ApiRequest {
    private String sid = "";
    private String newPassword = "";
    private String oldPassword = "";
    private int securityType = 0;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
            json.put("newPassword", newPassword);
            json.put("oldPassword", oldPassword);
            // securityType is sent as a JSON number, not a string.
            json.put("securityType", securityType);
        } catch (JSONException e) {
        }
        return json;
    }
}
