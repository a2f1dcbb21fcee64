package cupidstub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's orders: prepay makes an order for the request's sum, keeping the account
 * (uid, token) and the coins bought (coinCount, giftCoinCount), and hands back the order text for
 * the payment app (paystub.PaymentApp stands in for it), whose notify marks the order paid, as a
 * payment platform tells the real server, and adds its coins to the account once; status answers
 * unpaid until then.
 */
public class PayEndpoints {

    private static class Order {
        String amount;
        CupidStubData.User user;
        int coins;
        volatile boolean paid;
    }

    private final CupidStubData data;
    private final String baseUrl;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public PayEndpoints(CupidStubData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** PrepayResult: orderId, and payInfo "orderId=..&amount=..&notifyUrl=.." for the payment app. */
    public Object prepay(Map<String, String> params) {
        float price;
        try {
            price = Float.parseFloat(params.getOrDefault("price", "0"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (!(price > 0)) {
            throw new CupidStubServer.ApiError(1, "支付金额错误");
        }
        Order order = new Order();
        order.amount = String.valueOf(price);
        order.user = data.account(params.get("uid"), params.get("token"));
        order.coins = Integer.parseInt(params.getOrDefault("coinCount", "0"))
                + Integer.parseInt(params.getOrDefault("giftCoinCount", "0"));
        String orderId = "P" + nextId.getAndIncrement();
        orders.put(orderId, order);
        String payInfo = "orderId=" + orderId + "&amount=" + order.amount
                + "&notifyUrl=" + URLEncoder.encode(baseUrl + "/cupid/pay/notify", StandardCharsets.UTF_8);
        return CupidStubServer.map("orderId", orderId, "payInfo", payInfo);
    }

    /** PayStatus: 1 once the payment app has paid the order, else 0. */
    public Object status(Map<String, String> params) {
        return CupidStubServer.map("status", order(params).paid ? 1 : 0);
    }

    /** The payment app's notice that it took the order's amount: the order's account gets its coins once. */
    public Object notify(Map<String, String> params) {
        Order order = order(params);
        if (!order.amount.equals(params.get("amount"))) {
            throw new CupidStubServer.ApiError(1, "支付金额不符");
        }
        synchronized (order) {
            if (!order.paid && order.user != null) {
                order.user.balanceCoin += order.coins;
            }
            order.paid = true;
        }
        return null;
    }

    private Order order(Map<String, String> params) {
        Order order = orders.get(params.get("orderId"));
        if (order == null) {
            throw new CupidStubServer.ApiError(1, "订单不存在");
        }
        return order;
    }
}
