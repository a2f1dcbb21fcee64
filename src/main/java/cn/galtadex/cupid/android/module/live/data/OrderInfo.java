package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recharge order for OrderPayActivity: coins bought, gift coins and the price as text.
 */
public class OrderInfo implements Serializable {

    @SerializedName("coin")
    public int coin;

    @SerializedName("giftCoin")
    public int giftCoin;

    @SerializedName("price")
    public String price;

}
