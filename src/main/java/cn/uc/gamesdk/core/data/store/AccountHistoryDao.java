/*
 * Stores phone login history as a JSON array under account_history through RecordStore. getList
 * reads the records and sorts them newest first, and insert and find build on getList. All three
 * methods synchronize on the instance, so one insert's read-modify-write is not interleaved with
 * another made through this object.
 */
package cn.uc.gamesdk.core.data.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.core.record.AccountHistoryRecord;

/**
 * 手机号登录记录（账号与ticket），按时间倒序。
 */
public class AccountHistoryDao extends RecordStore {

    public AccountHistoryDao() {
        super("account_history");
    }

    public synchronized List<AccountHistoryRecord> getList() {
        ArrayList<AccountHistoryRecord> list = new ArrayList<AccountHistoryRecord>();
        JSONArray array = read();
        for (int i = 0; i < array.length(); i++) {
            list.add(AccountHistoryRecord.fromJson(array.optJSONObject(i)));
        }
        Collections.sort(list, new Comparator<AccountHistoryRecord>() {
            @Override
            public int compare(AccountHistoryRecord a, AccountHistoryRecord b) {
                // Passing b before a gives descending order; for example, times 100 and 300 come
                // out as 300 then 100.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    /**
     * 保存一个手机号的记录，同一手机号只保留最新的一条。
     */
    public synchronized boolean insert(AccountHistoryRecord record) {
        List<AccountHistoryRecord> list = getList();
        // Walking backwards means remove(i) skips no entries, and every entry for the account is
        // removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equals(record.getAccount())) {
                list.remove(i);
            }
        }
        // The new record goes first, although getList re-sorts by time on the next read.
        list.add(0, record);
        return write(list);
    }

    public synchronized AccountHistoryRecord find(String account) {
        for (AccountHistoryRecord record : getList()) {
            // Account matching here is case-sensitive, unlike in UcidRecordStore.
            if (record.getAccount().equals(account)) {
                return record;
            }
        }
        return null;
    }

    @Override
    protected JSONObject toJson(Object record) {
        return ((AccountHistoryRecord) record).toJson();
    }
}
