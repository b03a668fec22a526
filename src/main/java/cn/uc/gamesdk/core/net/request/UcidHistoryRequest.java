/*
 * Builds a request body that holds only this device's id, so the server can tell which device is
 * asking. Nothing needs to be set before toJson.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 本机注册过的账号历史请求（ucid.user.ucidHistory），以设备号区分本机。
 */
public class UcidHistoryRequest extends ApiRequest {
    /**
     * Taken once at construction from GlobalVars.context.
     */
    private String device = DeviceUtils.getDeviceId(GlobalVars.context);

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("device", device);
        } catch (JSONException e) {
        }
        return json;
    }
}
