/*
 * Holds one cached JSON string together with the time it was saved, kept as epoch milliseconds so
 * Gson writes a plain number.
 */
package cn.galtadex.cupid.android.common.cache;

import java.util.Date;

/**
 * 缓存的数据及保存时间
 */
public class CacheEntry {
    private String data;
    private long time;

    public CacheEntry(String data, Date date) {
        this.data = data;
        this.time = date.getTime();
    }

    public String getData() {
        return data;
    }
}
