/*
 * commit calls commit on a fresh editor of the shared preferences and returns its result.
 */
package cn.uc.gamesdk.core.data.store;

import cn.uc.gamesdk.core.data.DataManager;

/**
 * 提交各记录存储中尚未写到磁盘的修改。
 */
public class SessionRecordStore {

    public boolean commit() {
        return DataManager.prefs().edit().commit();
    }
}
