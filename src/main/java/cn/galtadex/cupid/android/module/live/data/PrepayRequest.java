package cn.galtadex.cupid.android.module.live.data;

import java.io.Serializable;

/**
 * The order handed to LiveApi.prepay. productId is sent only for orderType "4".
 */
public class PrepayRequest implements Serializable {

    public int coinCount;

    public int giftCoinCount;

    public float price;

    public String shopId;

    public int roomId;

    public String orderType;

    /**
     * 1 Alipay, 2 WeChat Pay.
     */
    public int payType;

    public long productId;

}
