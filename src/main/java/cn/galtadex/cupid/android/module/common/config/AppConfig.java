/*
 * Gson-mapped root of the app configuration, grouping version update data, feature switches and
 * win display text under their JSON keys.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {

    @SerializedName("version")
    public VersionInfo versionInfo;

    @SerializedName("infos")
    public SwitchConfig switchConfig;

    @SerializedName("winShowDesc")
    public WinDesc winDesc;
}
