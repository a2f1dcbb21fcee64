/*
 * Persists CacheEntry objects as Gson JSON strings, keyed by the caller's key, in the app's
 * private "cache" SharedPreferences, so entries survive a restart. One lazily created instance
 * serves all callers.
 */
package cn.galtadex.cupid.android.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.http.JsonUtils;

/**
 * 以JSON保存在SharedPreferences中的缓存，重启后仍在
 */
public class CacheManager {
    private static CacheManager instance;

    private SharedPreferences preferences;

    private CacheManager() {
        preferences = App.getInstance().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public boolean put(String key, CacheEntry entry) {
        // commit() writes synchronously and returns whether the write reached storage; a second
        // put under the same key replaces the first.
        return preferences.edit().putString(key, JsonUtils.toJson(entry)).commit();
    }

    public CacheEntry get(String key) {
        String json = preferences.getString(key, null);
        // A key never stored gives null without any parse attempt.
        return json != null ? JsonUtils.fromJson(json, CacheEntry.class) : null;
    }
}
