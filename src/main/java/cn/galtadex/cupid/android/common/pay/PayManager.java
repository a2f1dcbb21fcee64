/*
 * pay builds a PrepayRequest from a WinRecord and sends it through LiveApi.prepay. On success,
 * PaymentApp.pay starts with the returned payInfo, and its callback leads to checkStatus, which
 * queries LiveApi.getPayStatus. Every ending calls postResult. Nothing is returned, so callers
 * learn the outcome only from that event.
 */
package cn.galtadex.cupid.android.common.pay;

import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.common.config.WinRecord;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.PayStatus;
import cn.galtadex.cupid.android.module.live.data.PrepayRequest;
import cn.galtadex.cupid.android.module.live.data.PrepayResult;
import cn.galtadex.cupid.android.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import paystub.PaymentApp;

/**
 * Pays an order: the server makes it (prepay), the payment app takes the payment, then the server
 * is asked whether the order is paid. The outcome is posted as a sticky PayResultEvent.
 */
public class PayManager {

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(WinRecord record, PayType payType) {
        PrepayRequest request = new PrepayRequest();
        request.coinCount = record.coinCount;
        request.giftCoinCount = record.giftCoinCount;
        request.price = record.price;
        request.shopId = "";
        request.roomId = record.roomId;
        request.orderType = String.valueOf(record.orderType);
        // WEIXINPAY is sent as 2; any other type, here ALIPAY, is sent as 1.
        request.payType = payType == PayType.WEIXINPAY ? 2 : 1;
        request.productId = record.productId;
        LiveApi.prepay(request, new ResponseCallback<PrepayResult>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                LogUtils.log("pay-prepay failed:" + error);
                postResult(-1);
            }

            @Override
            public void onSuccess(ApiRequest request, final PrepayResult result) {
                // A successful reply with no data counts as a failure and posts -1.
                if (result == null) {
                    postResult(-1);
                    return;
                }
                // payType.name() passes the constant's name, such as "ALIPAY". The app's paid flag
                // does not decide the outcome alone; the server is asked next.
                PaymentApp.pay(payType.name(), result.payInfo, new PaymentApp.Callback() {
                    @Override
                    public void onResult(boolean paid) {
                        checkStatus(result.orderId, paid);
                    }
                });
            }
        });
    }

    /**
     * The server decides: a paid order is 1; otherwise 0 when the payment app was cancelled, -1 when
     * it said paid.
     */
    private void checkStatus(String orderId, final boolean appPaid) {
        // Examples: server status 1 gives 1 whatever the app said; status 0 after the app reported
        // paid gives -1; status 0 after a cancel gives 0. A failed status call follows the same
        // rule based on the app's flag.
        LiveApi.getPayStatus(orderId, new ResponseCallback<PayStatus>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                LogUtils.log("pay-status failed:" + error);
                postResult(appPaid ? -1 : 0);
            }

            @Override
            public void onSuccess(ApiRequest request, PayStatus status) {
                if (status != null && status.status == 1) {
                    postResult(1);
                } else {
                    postResult(appPaid ? -1 : 0);
                }
            }
        });
    }

    private void postResult(int resultCode) {
        // Posted sticky, so a screen that registers after the payment ends still gets the event;
        // each post replaces the earlier sticky PayResultEvent.
        EventBus.getDefault().postSticky(new PayResultEvent(resultCode));
    }
}
