/*
 * Gson-mapped pair of display strings for a win, read from the keys winReason and winResult.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WinDesc implements Serializable {

    @SerializedName("winReason")
    public String winReason;

    @SerializedName("winResult")
    public String winResult;
}
