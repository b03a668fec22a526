/*
 * Builds the JSON body for the sid check request. sid defaults to an empty string, and a null set
 * through setSid drops the key, because put removes null values.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 游戏老账号sid校验请求（ucid.bind.verify）。
 */
public class BindVerifyRequest extends ApiRequest {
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
