/*
 * Shows a coin top-up order and pays for it. onCreate needs a "roomId" string and an OrderInfo
 * under "data", and it builds a WinRecord with orderType 2 and both prices parsed from the order's
 * price string. The user picks one of two pay types, and the confirm button hands the order and
 * type to PayManager. The result comes back as a sticky PayResultEvent: code 1 shows a toast and
 * finishes, -1 and 0 show a toast and stay, and every event is removed.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.common.pay.PayResultEvent;
import cn.galtadex.cupid.android.common.pay.PayType;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.module.common.config.WinRecord;
import cn.galtadex.cupid.android.module.live.data.OrderInfo;
import cn.galtadex.cupid.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInject(value = R.layout.activity_orderpay)
public class OrderPayActivity extends BaseActivity2 {

    @ViewInject(value = R.id.tv_coin)
    TextView coinText;
    @ViewInject(value = R.id.tv_price)
    TextView priceText;
    @ViewInject(value = R.id.btn_ok)
    TextView okButton;
    @ViewInject(value = R.id.vg_weixinpay)
    ViewGroup weixinPayContainer;
    @ViewInject(value = R.id.iv_selected_weixinpay)
    ImageView weixinSelectedIcon;
    @ViewInject(value = R.id.iv_selected_alipay)
    ImageView alipaySelectedIcon;

    /**
     * Built once in onCreate and passed unchanged to PayManager on each confirm.
     */
    private WinRecord order;
    private String roomId;
    /**
     * Starts as ALIPAY and switches in onCreate when the WeChat app is installed. The two click
     * handlers change it after that.
     */
    private PayType payType = PayType.ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));

        setTitle("\u8ba2\u5355\u652f\u4ed8");

        roomId = getIntent().getStringExtra("roomId");
        // An empty or missing roomId finishes the screen before any order is built.
        if (TextUtils.isEmpty(roomId)) {
            finish();
        } else {
            OrderInfo data = (OrderInfo)getIntent().getSerializableExtra("data");
            order = new WinRecord();
            order.coinCount = data.coin;
            order.giftCoinCount = data.giftCoin;
            order.orderType = 2;
            // The price string is parsed for both prices. Input that is not a number throws
            // NumberFormatException, and so does a roomId that is not an integer.
            order.price = Float.parseFloat(data.price);
            order.orgPrice = Float.parseFloat(data.price);
            order.roomId = Integer.parseInt(roomId);

            coinText.setText(data.coin+"");
            // Prints the parsed float, so a price string of "12" displays as 12.0 after the
            // prefix.
            priceText.setText("\uffe5"+order.orgPrice);
            // The button shows the raw price string, so it can differ in format from the price
            // label.
            okButton.setText(String.format(getString(R.string.pay_ok), data.price));

            // Prefer WeChat Pay when the WeChat app is installed
            if (App.getInstance().getWxApi().isWXAppInstalled()) {
                payType = PayType.WEIXINPAY;
                weixinPayContainer.setVisibility(View.VISIBLE);
                alipaySelectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResultEvent(PayResultEvent event) {
        if (event.getResultCode() == 1) {
            ToastUtils.show("\u5145\u503c\u6210\u529f");
            EventBus.getDefault().removeStickyEvent(event);
            finish();
        } else {
            if (event.getResultCode() == -1) {
                ToastUtils.show("\u5145\u503c\u5931\u8d25");
            } else if (event.getResultCode() == 0) {
                ToastUtils.show("\u5145\u503c\u5df2\u53d6\u6d88");
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @BindClick(value = R.id.vg_weixinpay)
    private void selectedWeixinPay() {
        // Tapping the type already selected changes nothing.
        if (payType != PayType.WEIXINPAY) {
            weixinSelectedIcon.setVisibility(View.VISIBLE);
            alipaySelectedIcon.setVisibility(View.GONE);
            payType = PayType.WEIXINPAY;
        }
    }

    @BindClick(value = R.id.vg_alipay)
    private void selectedAliPay() {
        if (payType != PayType.ALIPAY) {
            weixinSelectedIcon.setVisibility(View.GONE);
            alipaySelectedIcon.setVisibility(View.VISIBLE);
            payType = PayType.ALIPAY;
        }
    }

    @BindClick(value = R.id.btn_ok)
    private void pay() {
        if (payType == null) {
            ToastUtils.show("\u8bf7\u5148\u9009\u62e9\u652f\u4ed8\u7c7b\u578b");
        } else {
            PayManager.getInstance().pay(order, payType);
        }
    }

}
