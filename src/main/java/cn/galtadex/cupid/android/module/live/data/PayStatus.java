package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An order's state on the server: status 1 is paid, anything else is not.
 */
public class PayStatus implements Serializable {

    @SerializedName("status")
    public int status;

}
