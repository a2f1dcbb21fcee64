/*
 * Gson-mapped wrapper whose only field carries the switchInfo object of feature flags.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 各种功能开关配置
 */
public class SwitchConfig implements Serializable {

    @SerializedName("switchInfo")
    public SwitchInfo switchInfo;
}
