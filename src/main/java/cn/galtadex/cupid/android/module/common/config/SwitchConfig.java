package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * 各种功能开关配置
 */
public class SwitchConfig implements Serializable {

    /**
     * Wraps a single SwitchInfo; switchInfo stays null until assigned.
     */
    @com.b.b.a.c_2(a = "switchInfo")
    public SwitchInfo switchInfo;
}
