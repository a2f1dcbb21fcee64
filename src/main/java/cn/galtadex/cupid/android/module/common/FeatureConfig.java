/*
 * Reads the phone-login switch from the cached app config, and answers false when the config,
 * switchConfig or switchInfo is missing.
 */
package cn.galtadex.cupid.android.module.common;

import cn.galtadex.cupid.android.module.common.config.AppConfig;

/**
 * 功能开关
 */
public class FeatureConfig {

    /**
     * 是否开放手机号登录
     */
    public static boolean isPhoneLoginEnabled() {
        AppConfig config = ConfigCache.getConfig();
        boolean enabled = false;
        if (config != null && config.switchConfig != null && config.switchConfig.switchInfo != null) {
            enabled = config.switchConfig.switchInfo.phoneLogin;
        }
        return enabled;
    }
}
