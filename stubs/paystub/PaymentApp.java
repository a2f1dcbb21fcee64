package paystub;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the payment app (Alipay / WeChat Pay) that PayManager hands an order to; that app is
 * not rebuilt here. It takes no payment: it answers "not paid" (the user cancelled), unless a test
 * has called setNextResultPaid(true), which makes the next answer "paid".
 */
public class PaymentApp {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean nextResultPaid;

    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    /**
     * Answers later on the main thread, as the real app answers when the user comes back.
     */
    public static void pay(String payType, String payInfo, final Callback callback) {
        final boolean paid = nextResultPaid;
        nextResultPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid);
            }
        });
    }
}
