/*
 * Drives both payment entry points against a payment app whose next outcome the test sets with
 * PaymentApp.setNextResultPaid. The order pay screen is checked by its labels, its toast, whether
 * it finishes, and the account's coin balance. A pay link clicked in a web page is checked through
 * the PayDialog it opens and the PayResultEvent codes that onPayResult collects. The @Before hook
 * makes each test's first click a cancelled payment; setNextResultPaid(true) turns the next click
 * into a paid one.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.pay.PayResultEvent;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.dialog.PayDialog;
import cn.galtadex.cupid.android.module.live.activity.OrderPayActivity;
import cn.galtadex.cupid.android.module.live.data.OrderInfo;

import cupidstub.CupidStubData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paystub.PaymentApp;

/** Paying from a page's pay link and from the order pay screen; the result as PayResultEvent. */
public class PayTest extends StandInTest {
    /**
     * Result codes from the EventBus, in arrival order; payResult removes them from the front. The
     * subscriber adds and the polling removes without a lock, which a copy-on-write list allows.
     */
    private final List<Integer> payResults = new CopyOnWriteArrayList<>();

    @Before
    public void paymentAppUnpaid() {
        // Every test starts from an unpaid outcome, so a click only pays after the test switches
        // it.
        PaymentApp.setNextResultPaid(false);
    }

    @Test
    public void orderPayScreenShowsTheOrderAndTheResult() throws Exception {
        // The balance starts at 50, so the credit from the paid order can be checked exactly.
        CupidStubData.User account = user("7", "小红", 50);
        logIn(account);
        OrderInfo order = new OrderInfo();
        order.coin = 120;
        order.giftCoin = 20;
        order.price = "12";
        final OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("roomId", "1001").putExtra("data", order)).setup().get();
        assertEquals("120", text(activity, R.id.tv_coin));
        // The price string "12" is shown as a number with one decimal, "￥12.0", while the button
        // below shows it as "￥12".
        assertEquals("￥12.0", text(activity, R.id.tv_price));
        TextView payButton = activity.findViewById(R.id.btn_ok);
        assertEquals("确认支付￥12元", payButton.getText().toString());

        payButton.performClick();
        // waitFor keeps polling while the lambda returns null, so the ternary turns a false check
        // into null.
        waitFor(() -> "充值已取消".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(activity.isFinishing());
        // A cancelled payment keeps the screen open and leaves the balance untouched.
        assertEquals(50, account.balanceCoin);

        PaymentApp.setNextResultPaid(true);
        payButton.performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertTrue(activity.isFinishing());
        // A paid order credits both the coins and the gift coins: 50 + 120 + 20 = 190.
        assertEquals(50 + 120 + 20, account.balanceCoin);
    }

    @Test
    public void payLinkOpensThePayDialogAndPostsEachResult() throws Exception {
        // Registers so that onPayResult receives each PayResultEvent the page posts.
        EventBus.getDefault().register(this);
        WebDetailActivity page = WebPageTest.openPage(server.getBaseUrl() + "/page/charge");
        WebView webView = page.findViewById(R.id.wv_container);
        // The productName and remark values are percent-encoded, and the dialog shows them
        // decoded. Both price=12 and orgPrice=15 are sent.
        WebPageTest.click(webView, "karakuapp://?action=pay&productName=%E9%87%91%E5%B8%81100%E4%B8%AA"
                + "&price=12&orgPrice=15&remark=%E5%8A%A0%E9%80%8110%E5%B8%81&coinCount=100&giftCoinCount=10"
                + "&roomId=1001&orderType=2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        assertEquals("金币100个", dialog.<TextView>findViewById(R.id.tv_product_name).getText().toString());
        // tv_price shows orgPrice (15.0), while the button shows price (12.0).
        assertEquals("￥15.0", dialog.<TextView>findViewById(R.id.tv_price).getText().toString());
        assertEquals("加送10币", dialog.<TextView>findViewById(R.id.tv_otherinfo).getText().toString());
        TextView payButton = dialog.findViewById(R.id.btn_ok);
        assertEquals("确认支付￥12.0元", payButton.getText().toString());

        payButton.performClick();
        // In this flow, 0 is the cancelled result and 1 the paid one.
        assertEquals(0, payResult());
        assertTrue("a cancelled payment leaves the dialog open", dialog.isShowing());

        PaymentApp.setNextResultPaid(true);
        payButton.performClick();
        assertEquals(1, payResult());
        assertFalse("a paid order closes the dialog", dialog.isShowing());

        // no price: the server makes no order
        WebPageTest.click(webView, "karakuapp://?action=pay&productName=x");
        // A link with no remark hides the whole extra-info row.
        assertEquals(View.GONE, dialog.findViewById(R.id.vg_otherinfo).getVisibility());
        payButton.performClick();
        // The page still posts a result when no order is made, with code -1.
        assertEquals(-1, payResult());
    }

    @Subscribe
    public void onPayResult(PayResultEvent event) {
        payResults.add(event.getResultCode());
    }

    /** Waits for the next PayResultEvent; the page that got it leaves no sticky one for a later screen. */
    private int payResult() throws Exception {
        // Takes the oldest code and removes it, so successive calls read successive results.
        int code = waitFor(() -> payResults.isEmpty() ? null : payResults.remove(0));
        // Each result must also be consumed as a sticky event, so no later subscriber sees a stale
        // one.
        assertNull(EventBus.getDefault().getStickyEvent(PayResultEvent.class));
        return code;
    }
}
