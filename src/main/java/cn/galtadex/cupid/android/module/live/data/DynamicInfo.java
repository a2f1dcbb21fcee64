/*
 * Gson-mapped, serializable holder for a room's changing display data: avatar, picture URLs,
 * member count, nickname and sign key, each bound to its JSON name.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DynamicInfo implements Serializable {

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("picUrls")
    public List<String> picUrls;

    @SerializedName("memberCount")
    public int memberCount;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("signKey")
    public String signKey;

}
