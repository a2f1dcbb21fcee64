/*
 * Keeps the app configuration in a static field backed by a persisted cache entry under one fixed
 * key. save writes both copies; getConfig serves the field and only falls back to the cache while
 * the field is null, and the switch getters read through getConfig, defaulting to false.
 */
package cn.galtadex.cupid.android.module.common;

import android.text.TextUtils;

import cn.galtadex.cupid.android.common.cache.CacheEntry;
import cn.galtadex.cupid.android.common.cache.CacheManager;
import cn.galtadex.cupid.android.common.http.JsonUtils;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.utils.LogUtils;

import java.util.Date;

public class ConfigCache {
    private static AppConfig config;

    /**
     * 保存数据
     */
    public static boolean save(AppConfig data) {
        config = data;
        // A null config is persisted as an empty string, which getConfig treats as no data, so
        // save(null) clears the stored config.
        String json = "";
        if (data != null) {
            json = JsonUtils.toJson(data);
        }

        CacheEntry entry = new CacheEntry(json, new Date());
        LogUtils.log("缓存数据-ConfigResponse-保存数据：" + json);
        return CacheManager.getInstance().put(getCacheKey(), entry);
    }

    /**
     * 获取配置
     */
    public static AppConfig getConfig() {
        if (config == null) {
            // Runs only while the field is null, so after save(null) or an empty entry every call
            // reads the cache again; a parse failure is logged and null is returned.
            try {
                CacheEntry entry = CacheManager.getInstance().get(getCacheKey());
                if (entry != null && !TextUtils.isEmpty(entry.getData())) {
                    config = JsonUtils.fromJson(entry.getData(), AppConfig.class);
                }
                LogUtils.log("缓存数据-ConfigResponse-获取成功：" + config);
            } catch (Exception e) {
                LogUtils.log("缓存数据-ConfigResponse-getConfigResponse-e>", e);
            }

        }

        return config;
    }

    private static String getCacheKey() {
        return "config_response";
    }

    /**
     * 通知是否打开
     */
    public static boolean isNotifyEnabled() {
        AppConfig config = getConfig();
        boolean enabled = false;
        // Any missing level of the config chain leaves the switch off, so notifications stay
        // disabled until a config has been saved or loaded.
        if (config != null && config.switchConfig != null && config.switchConfig.switchInfo != null) {
            enabled = config.switchConfig.switchInfo.notifyEnabled;
        }
        return enabled;
    }

    /**
     * 是否启用广告条
     */
    public static boolean isBannerEnabled() {
        AppConfig config = getConfig();
        boolean enabled = false;
        if (config != null && config.switchConfig != null && config.switchConfig.switchInfo != null) {
            enabled = config.switchConfig.switchInfo.bannerEnabled;
        }
        return enabled;
    }


}
