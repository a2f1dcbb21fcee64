package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to prepay: the order's id, and the order text the payment app is given.
 */
public class PrepayResult implements Serializable {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("payInfo")
    public String payInfo;

}
