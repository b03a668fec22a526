/*
 * Sends a sid and an account as a two-key JSON body. Both default to empty strings, so a request
 * built without the setters still carries both keys.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 内测资格校验请求（ucid.user.verifyAlpha）。
 */
public class VerifyAlphaRequest extends ApiRequest {
    private String sid = "";
    private String account = "";

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
            json.put("account", account);
        } catch (JSONException e) {
        }
        return json;
    }
}
