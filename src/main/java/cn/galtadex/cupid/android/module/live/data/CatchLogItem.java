package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One catch of a room's history. videoUrl is empty when the catch has no video.
 */
public class CatchLogItem implements Serializable {

    @SerializedName("avatar")
    public String avatarUrl;

    @SerializedName("nickname")
    public String userName;

    @SerializedName("catchTime")
    public String catchTime;

    @SerializedName("videoUrl")
    public String videoUrl;

    @SerializedName("title")
    public String title;

}
