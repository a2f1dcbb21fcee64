package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Unlike its sibling classes, no field carries a key annotation; coinCount and giftCoinCount start at 0.
 */
public class WinRecord implements Serializable {

    public long productId;

    public String productName;

    public int roomId;

    public int orderType;

    public float price;

    public float orgPrice;

    public String remark;

    public int coinCount = 0;
    public int giftCoinCount = 0;
}
