/*
 * Shows a product's name, remark and prices and lets the user pick Alipay or WeChat Pay before
 * handing the record and choice to PayManager. The two check boxes act as a pair through
 * onCheckedChanged, and the WeChat option is made visible and preselected only when WeChat is
 * installed; otherwise the payment type stays Alipay. bindPayInfo must run before the pay button
 * is pressed, since pay() sends whatever record was last bound.
 */
package cn.galtadex.cupid.android.module.common.dialog;

import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.common.pay.PayType;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.common.config.WinRecord;
import cn.galtadex.cupid.android.utils.ToastUtils;

/**
 * 支付对话框
 */
@ViewInject(R.layout.dialog_pay)
public class PayDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.tv_product_name)
    TextView productNameView;
    @ViewInject(R.id.tv_price)
    TextView priceView;
    @ViewInject(R.id.tv_otherinfo)
    TextView otherInfoView;
    @ViewInject(R.id.vg_otherinfo)
    ViewGroup otherInfoContainer;

    @ViewInject(R.id.spacer)
    Space spacerView;
    @ViewInject(R.id.vg_weixinpay)
    ViewGroup weixinContainer;
    @ViewInject(R.id.cb_weixinpay)
    CheckBox weixinCheckBox;
    @ViewInject(R.id.cb_alipay)
    CheckBox alipayCheckBox;
    @ViewInject(R.id.btn_ok)
    TextView payButton;

    private BaseActivity activity;
    private PayType payType = PayType.ALIPAY;
    private WinRecord payInfo;

    /**
     * The injected views are used right after super(activity), so they must already be bound by
     * then.
     */
    public PayDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        weixinCheckBox.setOnCheckedChangeListener(this);
        alipayCheckBox.setOnCheckedChangeListener(this);
        // Checking the WeChat box also fires onCheckedChanged, which unchecks Alipay and sets
        // payType to WEIXINPAY as well.
        if (App.getInstance().getWxApi().isWXAppInstalled()) {
            payType = PayType.WEIXINPAY;
            weixinContainer.setVisibility(View.VISIBLE);
            spacerView.setVisibility(View.VISIBLE);
            weixinCheckBox.setChecked(true);
        }
    }

    public void bindPayInfo(WinRecord payInfo) {
        this.payInfo = payInfo;
        // payInfo must be non-null; an empty remark hides its whole row.
        productNameView.setText(payInfo.productName);
        if (!TextUtils.isEmpty(payInfo.remark)) {
            otherInfoView.setText(payInfo.remark);
            otherInfoContainer.setVisibility(View.VISIBLE);
        } else {
            otherInfoContainer.setVisibility(View.GONE);
        }
        // The price text shows orgPrice while the button shows price, each through float-to-string
        // concatenation, so price=6 renders as "确认支付￥6.0元".
        priceView.setText("￥" + payInfo.orgPrice);
        payButton.setText("确认支付￥" + payInfo.price + "元");
    }

    @Override
    protected View createView() {
        return ViewInjector.inject(this);
    }

    @BindClick(R.id.btn_ok)
    private void pay() {
        if (payType == null) {
            ToastUtils.show("请先选择支付类型");
            return;
        }

        PayManager.getInstance().pay(payInfo, payType);
    }

    @BindClick(R.id.parent_empty)
    private void clickEmpty() {
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking one box checks the other, so exactly one stays selected; setChecked on the
        // partner fires a callback only when its state changes, which ends the exchange after one
        // round. Example: checking Alipay unchecks WeChat, whose callback sets Alipay checked
        // again, already true, so nothing more fires.
        if (buttonView.equals(alipayCheckBox)) {
            weixinCheckBox.setChecked(!isChecked);
            if (isChecked) {
                payType = PayType.ALIPAY;
            }
        } else if (buttonView.equals(weixinCheckBox)) {
            alipayCheckBox.setChecked(!isChecked);
            if (isChecked) {
                payType = PayType.WEIXINPAY;
            }
        }
    }


}
