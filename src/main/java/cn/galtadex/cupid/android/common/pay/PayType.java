/*
 * Payment channels; PayManager sends WEIXINPAY as prepay code 2 and ALIPAY as 1.
 */
package cn.galtadex.cupid.android.common.pay;

public enum PayType {
    ALIPAY,
    WEIXINPAY
}
