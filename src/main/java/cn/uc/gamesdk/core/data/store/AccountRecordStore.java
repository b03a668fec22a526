/*
 * Keeps old game account records as an unsorted JSON array under account_records. Every method
 * reloads the full list from preferences, changes it in memory and writes it all back,
 * synchronized on the instance.
 */
package cn.uc.gamesdk.core.data.store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.core.record.AccountRecord;

/**
 * 游戏老账号登录记录。
 */
public class AccountRecordStore extends RecordStore {

    public AccountRecordStore() {
        super("account_records");
    }

    public synchronized ArrayList<AccountRecord> loadAll() {
        ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
        JSONArray array = read();
        for (int i = 0; i < array.length(); i++) {
            list.add(AccountRecord.fromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public synchronized AccountRecord find(String account) {
        for (AccountRecord record : loadAll()) {
            if (record.getAccount().equals(account)) {
                return record;
            }
        }
        return null;
    }

    public synchronized void add(AccountRecord record) {
        ArrayList<AccountRecord> list = loadAll();
        // Appends without checking for an existing account, so adding one account twice leaves two
        // entries, and find then returns the first of them.
        list.add(record);
        write(list);
    }

    public synchronized void update(AccountRecord record) {
        ArrayList<AccountRecord> list = loadAll();
        for (int i = 0; i < list.size(); i++) {
            // Every entry with a matching account is replaced. If none matches, the list is
            // written back unchanged and nothing is added.
            if (list.get(i).getAccount().equals(record.getAccount())) {
                list.set(i, record);
            }
        }
        write(list);
    }

    @Override
    protected JSONObject toJson(Object record) {
        return ((AccountRecord) record).toJson();
    }
}
