/*
 * Gson-mapped update data: forceUpdate is kept as a String, and the JSON key updateDescribe fills
 * updateDescription.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    @SerializedName("forceUpdate")
    public String forceUpdate;

    @SerializedName("updateDescribe")
    public String updateDescription;

    @SerializedName("latestUrl")
    public String latestUrl;
}
