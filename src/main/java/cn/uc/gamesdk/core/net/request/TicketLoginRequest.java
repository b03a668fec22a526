/*
 * Packs an account, a login ticket and a captcha answer into the JSON body for a ticket login. The
 * setters must run before toJson is read.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.api.request.ApiRequest;

/**
 * 手机号凭证登录请求（ucid.user.ticketLogin）。
 */
public class TicketLoginRequest extends ApiRequest {
    private String account = "";
    private String ticket = "";
    private String captcha = "";

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public JSONObject toJson() {
        // Each key is sent even when unset, with an empty string, because the fields default to ""
        // rather than null.
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("ticket", ticket);
            json.put("captcha", captcha);
        } catch (JSONException e) {
        }
        return json;
    }
}
