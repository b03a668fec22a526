/*
 * A phone-number login entry that round-trips through JSON. toJson writes account, password, type
 * and time under the same keys that fromJson reads, so a stored record comes back unchanged.
 */
package cn.uc.gamesdk.core.record;

import org.json.JSONObject;

/**
 * 手机号登录记录，password中保存登录凭证（ticket）。
 */
public class AccountHistoryRecord {
    private String account = "";
    private String password = "";
    private int type = 0;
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

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account).put("password", password).put("type", type).put("time", time);
        } catch (Exception e) {
        }
        return json;
    }

    public static AccountHistoryRecord fromJson(JSONObject json) {
        AccountHistoryRecord record = new AccountHistoryRecord();
        // Absent keys fall back to an empty string from optString and to 0 from optInt and
        // optLong, so a partial JSON object still yields a record with no null fields.
        record.account = json.optString("account");
        record.password = json.optString("password");
        record.type = json.optInt("type");
        record.time = json.optLong("time");
        return record;
    }
}
