/*
 * A stored login entry for an older game account. toJson writes it and fromJson reads it back
 * under the keys account, password, ucid and time.
 */
package cn.uc.gamesdk.core.record;

import org.json.JSONObject;

/**
 * 游戏老账号登录记录。
 */
public class AccountRecord {
    private String account = "";
    private String password = "";
    private String ucid = "";
    private long time = 0L;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account).put("password", password).put("ucid", ucid).put("time", time);
        } catch (Exception e) {
        }
        return json;
    }

    public static AccountRecord fromJson(JSONObject json) {
        AccountRecord record = new AccountRecord();
        // Missing keys read as empty strings or 0, never null, because the opt getters are used
        // throughout.
        record.account = json.optString("account");
        record.password = json.optString("password");
        record.ucid = json.optString("ucid");
        record.time = json.optLong("time");
        return record;
    }
}
