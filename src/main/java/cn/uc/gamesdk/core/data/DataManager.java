/*
 * Central entry to local storage, all kept in one private SharedPreferences file. The record
 * stores are static singletons shared by every caller. The instance methods read and write
 * per-IMSI pay login data as a small JSON string under the key payOrder_ plus the IMSI. prefs
 * needs GlobalVars.context to be set before any store is used.
 */
package cn.uc.gamesdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import cn.uc.gamesdk.core.data.store.AccountHistoryDao;
import cn.uc.gamesdk.core.data.store.AccountRecordStore;
import cn.uc.gamesdk.core.data.store.SessionRecordStore;
import cn.uc.gamesdk.core.data.store.UcidRecordStore;
import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据入口：登录记录保存在SharedPreferences的JSON中。
 */
public class DataManager {
    private static final String PREFS_NAME = "ucgamesdk_records";
    private static DataManager instance = null;
    private static UcidRecordStore ucidStore = new UcidRecordStore();
    private static AccountRecordStore accountStore = new AccountRecordStore();
    private static AccountHistoryDao accountHistoryStore = new AccountHistoryDao();
    private static SessionRecordStore sessionStore = new SessionRecordStore();

    /**
     * A lazy singleton, synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public static SharedPreferences prefs() {
        // Each call fetches the preferences from the context, and every store reads and writes
        // through this method.
        return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UcidRecordStore ucidStore() {
        return ucidStore;
    }

    public static AccountRecordStore accountStore() {
        return accountStore;
    }

    /**
     * 手机号登录记录。
     */
    public static AccountHistoryDao accountHistoryStore() {
        return accountHistoryStore;
    }

    public static SessionRecordStore sessionStore() {
        return sessionStore;
    }

    /**
     * 已保存的UC账号登录记录，最新在前。
     */
    public ArrayList<UcidRecord> getUcidRecords() {
        return ucidStore.loadAll();
    }

    /**
     * 移动game计费按IMSI保存的登陆名称和支付密钥，没有时为null。
     */
    public PayOrderInfo getPayOrderInfo(String imsi) {
        // Returns null both when nothing was saved and when the saved text is not valid JSON.
        // Missing fields come back from optString as empty strings.
        String text = prefs().getString("payOrder_" + imsi, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            PayOrderInfo info = new PayOrderInfo();
            // Only imsi, loginName and payKey are restored; the URLs, ua and delay keep their
            // defaults.
            info.setImsi(imsi);
            info.setLoginName(json.optString("loginName"));
            info.setPayKey(json.optString("payKey"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void savePayOrderInfo(PayOrderInfo info) {
        JSONObject json = new JSONObject();
        try {
            // put with a null value drops the key, so a null loginName is read back as an empty
            // string.
            json.put("loginName", info.getLoginName());
            json.put("payKey", info.getPayKey());
        } catch (JSONException e) {
            return;
        }
        // commit writes synchronously, unlike the apply used by the record stores.
        prefs().edit().putString("payOrder_" + info.getImsi(), json.toString()).commit();
    }
}
