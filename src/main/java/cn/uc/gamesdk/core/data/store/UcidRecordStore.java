/*
 * Keeps UC account login records as a JSON array under ucid_records, comparing accounts without
 * regard to case. loadAll reads the records and sorts them newest first. find, add, update, upsert
 * and remove all start from loadAll, and the methods that change records write the full list back.
 * The methods are synchronized on the instance and call one another, which works because Java
 * monitors are reentrant.
 */
package cn.uc.gamesdk.core.data.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.core.record.UcidRecord;

/**
 * UC账号登录记录，按时间倒序（最新在前）。
 */
public class UcidRecordStore extends RecordStore {
    /** 写入的密码为此值时表示沿用已保存的密码。 */
    private static final String KEEP_PASSWORD = "noPwd";

    public UcidRecordStore() {
        super("ucid_records");
    }

    public synchronized ArrayList<UcidRecord> loadAll() {
        ArrayList<UcidRecord> list = new ArrayList<UcidRecord>();
        JSONArray array = read();
        for (int i = 0; i < array.length(); i++) {
            list.add(UcidRecord.fromJson(array.optJSONObject(i)));
        }
        Collections.sort(list, new Comparator<UcidRecord>() {
            @Override
            public int compare(UcidRecord a, UcidRecord b) {
                // Descending by time: records at 100 and 300 load as 300 then 100.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    public synchronized UcidRecord find(String account) {
        for (UcidRecord record : loadAll()) {
            // "Alice" and "alice" count as the same account.
            if (record.getAccount().equalsIgnoreCase(account)) {
                return record;
            }
        }
        return null;
    }

    public synchronized void add(UcidRecord record) {
        ArrayList<UcidRecord> list = loadAll();
        // The record is put first, but loadAll re-sorts by time on the next read.
        list.add(0, record);
        write(list);
    }

    public synchronized void update(UcidRecord record) {
        ArrayList<UcidRecord> list = loadAll();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAccount().equalsIgnoreCase(record.getAccount())) {
                list.set(i, record);
            }
        }
        write(list);
    }

    /**
     * 按账号插入或替换。密码为"noPwd"时沿用已保存的密码。
     */
    public synchronized void upsert(UcidRecord record) {
        UcidRecord old = find(record.getAccount());
        // Example: if the stored password is X and the incoming record carries noPwd, it is saved
        // with X. With no stored record, it is saved with an empty password.
        if (KEEP_PASSWORD.equals(record.getPassword())) {
            record.setPassword(old != null ? old.getPassword() : "");
        }
        // find ran before the password was replaced, so old reflects what was stored.
        if (old != null) {
            update(record);
        } else {
            add(record);
        }
    }

    /**
     * 删除账号记录，返回剩余的记录数。
     */
    public synchronized int remove(String account) {
        ArrayList<UcidRecord> list = loadAll();
        // Walking backwards keeps indexes valid while removing every match.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAccount().equalsIgnoreCase(account)) {
                list.remove(i);
            }
        }
        write(list);
        // Gives the size after removal; 0 means no records remain.
        return list.size();
    }

    @Override
    protected JSONObject toJson(Object record) {
        return ((UcidRecord) record).toJson();
    }
}
