/*
 * Part of the replacement server (see SdkServer): the cashier. The pay address records an order,
 * unpaid, from the parameters it is given and answers the cashier page; PayChecker's order-status
 * query answers from the recorded orders. Nothing here takes money: an order becomes paid only
 * through markPaid, which tests call.
 */
package stubserver;

import static stubserver.SdkServer.Reply.escape;
import static stubserver.SdkServer.Reply.urlEncode;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Payments {

    /** The merchant number the orders handed to WeChat and the QQ wallet are made out to. */
    private static final String MERCHANT_ID = "1900000109";

    private final SdkServer server;
    /** The orders by order id, oldest first; guarded by itself. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    /** Signs the orders this cashier hands to the payment apps; new for every server. */
    private final byte[] signKey = new byte[32];

    private Payments(SdkServer server) {
        this.server = server;
        random.nextBytes(signKey);
    }

    static void register(SdkServer server) {
        Payments payments = new Payments(server);
        server.payments = payments;
        server.route("/pay/index.aspx", payments::cashier);
        server.route("/app_pay/OverseaPayAction.ashx", payments::orderAction);
    }

    /** The recorded orders, oldest first: every parameter of the pay address, orderid, ispay. */
    public List<JsonObject> orders() {
        synchronized (orders) {
            List<JsonObject> copies = new ArrayList<>();
            for (JsonObject order : orders.values()) {
                copies.add(order.deepCopy());
            }
            return copies;
        }
    }

    /** Marks the order paid (what a payment would do); false when there is no such order. */
    public boolean markPaid(String orderId) {
        synchronized (orders) {
            JsonObject order = orders.get(orderId);
            if (order == null) {
                return false;
            }
            order.addProperty("ispay", "1");
        }
        server.log("pay order " + orderId + " marked paid");
        return true;
    }

    // ---- handlers ----

    /**
     * The pay address: an order needs appId (a number above 0), userId and price (above 0). It is
     * recorded unpaid and the cashier page for it is the answer.
     */
    private SdkServer.Reply cashier(SdkServer.Request request) {
        String appId = request.param("appId");
        String userId = request.param("userId");
        String price = request.param("price");
        if (!isPositiveInt(appId) || userId.isEmpty() || !isPositive(price)) {
            server.log("pay order refused: appId=" + appId + " userId=" + userId + " price=" + price);
            return page(400, "<p>订单参数错误</p>");
        }
        String orderId = "DH" + System.currentTimeMillis() + String.format("%04d", sequence.incrementAndGet() % 10000);
        JsonObject order = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            order.addProperty(param.getKey(), param.getValue());
        }
        order.addProperty("orderid", orderId);
        order.addProperty("ispay", "0");
        synchronized (orders) {
            orders.put(orderId, order);
        }
        server.log("pay order " + orderId + " recorded (unpaid): " + order);
        return cashierPage(order);
    }

    /** PayChecker's query: op=queryorderstatusbyorder with orderid (and gameid, the order's appId). */
    private SdkServer.Reply orderAction(SdkServer.Request request) {
        JsonObject answer = new JsonObject();
        if (!"queryorderstatusbyorder".equals(request.param("op"))) {
            answer.addProperty("result", 0);
            answer.addProperty("msg", "unknown op");
            return SdkServer.Reply.json(answer.toString());
        }
        String orderId = request.param("orderid");
        String gameId = request.param("gameid");
        String isPay = null;
        synchronized (orders) {
            JsonObject order = orders.get(orderId);
            if (order != null && (gameId.isEmpty() || gameId.equals(order.get("appId").getAsString()))) {
                isPay = order.get("ispay").getAsString();
            }
        }
        if (isPay == null) {
            server.log("pay order " + orderId + " status: no such order");
            answer.addProperty("result", 0);
            answer.addProperty("msg", "订单不存在");
        } else {
            server.log("pay order " + orderId + " status: " + ("1".equals(isPay) ? "paid" : "unpaid"));
            answer.addProperty("result", 1);
            answer.addProperty("ispay", isPay);
            answer.addProperty("orderid", orderId);
        }
        return SdkServer.Reply.json(answer.toString());
    }

    // ---- the cashier page ----

    /**
     * The order and its ways to pay. Each way returns to the app's pay-callback address with mod
     * (weixinpay, qpay, alipay with the order signed for that app in val; payfail to cancel) and
     * the order as jsonData, both Base64.
     */
    private SdkServer.Reply cashierPage(JsonObject order) {
        String orderId = order.get("orderid").getAsString();
        String callback = "http://127.0.0.1:" + server.port() + "/pay/callback.aspx";
        String jsonData = base64(gameData(order).toString());
        String weixinId = text(order, "weixinid");
        String qpayId = text(order, "qpayid");
        long now = System.currentTimeMillis() / 1000;

        StringBuilder html = new StringBuilder();
        html.append("<h3>").append(escape(text(order, "proName"))).append("</h3>")
                .append("<p>金额：").append(escape(text(order, "price"))).append(' ')
                .append(escape(text(order, "currency"))).append("</p>")
                .append("<p>订单号：").append(orderId).append("</p>");
        if (!weixinId.isEmpty()) {
            Map<String, String> wx = new LinkedHashMap<>();
            wx.put("appid", weixinId);
            wx.put("partnerid", MERCHANT_ID);
            wx.put("prepayid", "wx" + orderId);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", nonce());
            wx.put("timestamp", String.valueOf(now));
            wx.put("sign", sign(wx));
            link(html, callback, "weixinpay", base64(toJson(wx).toString()), jsonData, "微信支付");
        }
        if (!qpayId.isEmpty()) {
            Map<String, String> qq = new LinkedHashMap<>();
            qq.put("appId", qpayId);
            qq.put("serialNumber", orderId);
            qq.put("tokenId", "qq" + orderId);
            qq.put("pubAcc", "");
            qq.put("nonce", nonce());
            qq.put("timeStamp", String.valueOf(now));
            qq.put("bargainorId", MERCHANT_ID);
            qq.put("sigType", "HMAC-SHA1");
            qq.put("sig", sign(qq));
            link(html, callback, "qpay", base64(toJson(qq).toString()), jsonData, "QQ钱包支付");
        }
        Map<String, String> ali = new LinkedHashMap<>();
        ali.put("out_trade_no", orderId);
        ali.put("total_amount", text(order, "price"));
        ali.put("subject", text(order, "proName"));
        ali.put("sign_type", "HMAC-SHA1");
        ali.put("sign", sign(ali));
        link(html, callback, "alipay", base64(formEncode(ali)), jsonData, "支付宝支付");
        link(html, callback, "payfail", null, jsonData, "取消支付");
        return page(200, html.toString());
    }

    /** What the game gets back about its order. */
    private static JsonObject gameData(JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("orderid", order.get("orderid").getAsString());
        for (String name : new String[] {"appId", "areaId", "userId", "roleId", "proId", "proName", "price", "currency", "memo"}) {
            data.addProperty(name, text(order, name));
        }
        return data;
    }

    private static void link(StringBuilder html, String callback, String mod, String val, String jsonData, String label) {
        StringBuilder href = new StringBuilder(callback).append("?mod=").append(mod);
        if (val != null) {
            href.append("&val=").append(urlEncode(val));
        }
        href.append("&jsonData=").append(urlEncode(jsonData));
        html.append("<p><a href=\"").append(escape(href.toString())).append("\">").append(label).append("</a></p>");
    }

    private static SdkServer.Reply page(int status, String body) {
        return new SdkServer.Reply(status, "text/html; charset=UTF-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
                        + body + "</body></html>");
    }

    // ---- helpers ----

    /** HMAC-SHA1 (hex) of the fields in name order, name=value joined by '&'. */
    private String sign(Map<String, String> fields) {
        StringBuilder content = new StringBuilder();
        fields.keySet().stream().sorted().forEach(name -> {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(name).append('=').append(fields.get(name));
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(signKey, "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String nonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject toJson(Map<String, String> fields) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        return json;
    }

    private static String formEncode(Map<String, String> fields) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(field.getKey()).append('=').append(urlEncode(field.getValue()));
        }
        return form.toString();
    }

    private static String text(JsonObject order, String name) {
        return order.has(name) ? order.get(name).getAsString() : "";
    }

    private static boolean isPositiveInt(String number) {
        try {
            return Integer.parseInt(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isPositive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
