/*
 * Pairs a room's fixed base data with its changing dynamic data, and maps integer room status
 * codes to display labels.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInfo2 implements Serializable {

    @SerializedName("baseInfo")
    public RoomData baseInfo;

    @SerializedName("dynamicInfo")
    public DynamicInfo dynamicInfo;

    /**
     * Codes 1 to 4 each get a label; any other code, including 0, falls through the switch and
     * returns the empty string.
     */
    public static String getStatusText(int status) {
        String statusDesc = "";
        switch (status) {
            case 1:
                statusDesc = "游戏中";
                break;
            case 2:
                statusDesc = "空闲中";
                break;
            case 3:
                statusDesc = "补货中";
                break;
            case 4:
                statusDesc = "离线中";
                break;
        }
        return statusDesc;
    }
}
