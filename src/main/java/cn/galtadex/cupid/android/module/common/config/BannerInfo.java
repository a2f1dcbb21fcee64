/*
 * Gson-mapped banner entry: the JSON keys name and picUrl fill title and imageUrl, while linkType
 * and linkTarget keep their own names.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    @SerializedName("name")
    public String title;

    @SerializedName("picUrl")
    public String imageUrl;

    @SerializedName("linkType")
    public String linkType;

    @SerializedName("linkTarget")
    public String linkTarget;
}
