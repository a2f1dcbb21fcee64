package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tab of the room list. The id is decimal text; a stage with a url shows that web page instead
 * of rooms.
 */
public class SpecialStage implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

}
