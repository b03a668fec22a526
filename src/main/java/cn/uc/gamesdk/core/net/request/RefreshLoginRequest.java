/*
 * Builds the JSON body for the sid refresh request. sid defaults to an empty string, and a null
 * set through setSid drops the key, because put removes null values.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 刷新sid请求（ucid.user.refreshLogin）。
 */
public class RefreshLoginRequest extends ApiRequest {
    private String sid = "";

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
        } catch (JSONException e) {
        }
        return json;
    }
}
