/*
 * Base class for the record stores. Each subclass names its preferences key and supplies toJson,
 * and in return gets read and write for a whole JSON array under that key.
 */
package cn.uc.gamesdk.core.data.store;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.core.data.DataManager;

/**
 * 记录存储的公共部分：每个存储在SharedPreferences中以一个JSON数组保存，写入先进入内存（apply），
 * 由SessionRecordStore.commit()写到磁盘。
 */
abstract class RecordStore {
    private final String key;

    RecordStore(String key) {
        this.key = key;
    }

    protected JSONArray read() {
        try {
            // A missing key reads as an empty array, and text that cannot be parsed is also
            // treated as empty rather than failing.
            return new JSONArray(DataManager.prefs().getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    protected boolean write(Iterable<? extends Object> records) {
        JSONArray array = new JSONArray();
        for (Object record : records) {
            array.put(toJson(record));
        }
        // apply updates memory at once and writes to disk in the background; write returns true in
        // every case.
        DataManager.prefs().edit().putString(key, array.toString()).apply();
        return true;
    }

    protected abstract JSONObject toJson(Object record);
}
