/*
 * A UC account login entry that can hold a generated random password in clear text, marked by the
 * randomPassword flag. toJson and fromJson round-trip the record, storing the flag under the key
 * "random" rather than under the field name.
 */
package cn.uc.gamesdk.core.record;

import org.json.JSONObject;

/**
 * UC账号登录记录。随机密码以明文保存在password中，并以randomPassword标记。
 */
public class UcidRecord {
    private String account = "";
    private String password = "";
    private boolean randomPassword = false;
    private long time = 0L;
    /**
     * Defaults to "U" both here and in fromJson when the key is absent, so a record carries
     * another type only when one is stored or set.
     */
    private String type = "U";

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

    public boolean isRandomPassword() {
        return randomPassword;
    }

    public void setRandomPassword(boolean randomPassword) {
        this.randomPassword = randomPassword;
    }

    /**
     * 随机密码：标记为随机密码时即保存的密码，否则为空。
     */
    public String getRandomPassword() {
        // Example: for a record whose password is "x", this returns "x" when the record is flagged
        // random and "" otherwise, while getPassword returns "x" either way.
        return randomPassword ? password : "";
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account).put("password", password).put("random", randomPassword)
                    .put("time", time).put("type", type);
        } catch (Exception e) {
        }
        return json;
    }

    public static UcidRecord fromJson(JSONObject json) {
        UcidRecord record = new UcidRecord();
        record.account = json.optString("account");
        record.password = json.optString("password");
        record.randomPassword = json.optBoolean("random");
        record.time = json.optLong("time");
        record.type = json.optString("type", "U");
        return record;
    }
}
