package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recent win, shown as one line of the room list's marquee.
 */
public class RoomInfo implements Serializable {

    @SerializedName("nickName")
    public String nickName;

    @SerializedName("prizeName")
    public String prizeName;

    @SerializedName("extraText")
    public String extraText;

}
