package paystub;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the payment app (Alipay / WeChat Pay) that PayManager hands an order to; that app is
 * not rebuilt here. It takes no payment: it answers "not paid" (the user cancelled), unless a test
 * has called setNextResultPaid(true), which makes the next answer "paid". When it pays, it tells
 * the server, as the payment platform would, at the notifyUrl of the order text (payInfo:
 * "orderId=..&amount=..&notifyUrl=..") it was given.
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
    public static void pay(String payType, final String payInfo, final Callback callback) {
        final boolean paid = nextResultPaid;
        nextResultPaid = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    notifyServer(payInfo);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(paid);
                    }
                });
            }
        }).start();
    }

    /** Posts the order's id and amount to its notifyUrl; a failed notice leaves the order unpaid. */
    private static void notifyServer(String payInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : payInfo.split("&")) {
                int eq = pair.indexOf('=');
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notifyUrl")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("orderId=" + order.get("orderId") + "&amount=" + order.get("amount")).getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // the server keeps the order unpaid, and says so when asked
        }
    }
}
