package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 各种功能开关
 */
public class SwitchInfo implements Serializable {

    /**
     * All flags are false whenever they are not set.
     */
    @SerializedName("phoneLogin")
    public boolean phoneLogin;

    @SerializedName("invite")
    public boolean invite;

    @SerializedName("notifyEnabled")
    public boolean notifyEnabled;

    @SerializedName("bannerEnabled")
    public boolean bannerEnabled;
}
