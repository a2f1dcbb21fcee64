package cn.galtadex.cupid.android.common.pay;

/**
 * Posted sticky by PayManager when a payment has ended: 1 paid, 0 cancelled, -1 failed.
 */
public class PayResultEvent {

    private int resultCode;

    public PayResultEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
