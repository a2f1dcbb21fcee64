package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The room's base info from joinRoom (RoomInfo2.baseInfo), handed on to PlayActivity as "roomData".
 */
public class RoomData implements Serializable {

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("productName")
    public String productName;

    @SerializedName("productPicUrl")
    public List<String> productPicUrls;

    @SerializedName("unitCoin")
    public int unitCoin;

    @SerializedName("balance")
    public int balance;

    @SerializedName("channel")
    public String channel;

    /**
     * Seconds a round lasts before the claw drops by itself.
     */
    @SerializedName("countdown")
    public int countdown;

    @SerializedName("mainStreamUrl")
    public String mainStreamUrl;

    @SerializedName("subStreamUrl")
    public String subStreamUrl;

    public String getMainStreamUrl() {
        return mainStreamUrl;
    }

    public String getSubStreamUrl() {
        return subStreamUrl;
    }

    public int getCountdown() {
        return countdown;
    }
}
