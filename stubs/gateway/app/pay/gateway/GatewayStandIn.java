/*
 * Stand-in for the payment gateway, which can't be reached here (see README, "Stand-ins"): a small
 * HTTP server on loopback serving only the paths the library calls. Tests start it and point the
 * system property pay.gateway at origin().
 */
package app.pay.gateway;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * /gateway/v2/api and /gateway/v2/quick make a token per order and remember the order; the order
 * calls (/gateway/v2/order/...) answer by that token in the shapes the library reads. An unknown
 * product code or token is refused with a ret_code and ret_msg.
 */
public final class GatewayStandIn {
    private static final List<String> API_CODES = Arrays.asList("01010005", "02010005", "02020004", "02020006",
            "02010007", "02000002", "02040001", "02030001", "06030001", "04010001", "04010003", "04010004", "00000001");
    private static final List<String> MEMBER_WALLET_CODES = Arrays.asList("04010001", "04010003", "04010004", "00000001");

    private final HttpServer server;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastToken = new AtomicInteger();
    /** The paths requested, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** When a test sets it, the next order call answers with this body as it is. */
    public volatile String nextOrderCallBody;

    public GatewayStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gateway/v2/", this::handle);
        server.start();
    }

    public String origin() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The order a token was made for, or null. */
    public JSONObject order(String token) {
        return token == null ? null : orders.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        JSONObject request = JSONObject.parseObject(body.hasNext() ? body.next() : "{}");
        String answer;
        if (path.equals("/gateway/v2/api") || path.equals("/gateway/v2/quick")) {
            answer = createOrder(request, path.endsWith("/quick")).toJSONString();
        } else if (nextOrderCallBody != null) {
            answer = nextOrderCallBody;
            nextOrderCallBody = null;
        } else {
            answer = orderCall(path.substring(path.lastIndexOf('/') + 1), request.getString("token_id")).toJSONString();
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject createOrder(JSONObject order, boolean quick) {
        String code = order.getString("product_code");
        if (quick ? !"05030001".equals(code) : !API_CODES.contains(code)) {
            return refuse("100001", "产品编码[" + code + "]不存在");
        }
        String token = "TK" + lastToken.incrementAndGet();
        if ("02020004".equals(code)) {
            token = walletUri(token);
        }
        orders.put(token, order);
        JSONObject data = new JSONObject();
        data.put("token_id", token);
        return ok(data);
    }

    private JSONObject orderCall(String call, String token) {
        JSONObject order = order(token);
        String code = order == null ? null : order.getString("product_code");
        JSONObject data = new JSONObject();
        if ("mixedpay".equals(call) && "02000002".equals(code)) {
            data.put("qrCode", origin() + "/qr/" + token);
        } else if ("mixedpay".equals(call) && "02040001".equals(code)) {
            data.put("qrCode", "sps:" + token);
        } else if ("mixedpay".equals(call) && "02030001".equals(code)) {
            data.put("tradeNo", "UP" + token);
        } else if ("mixedpay".equals(call) && "06030001".equals(code)) {
            return ok("<html><body><form action=\"" + origin() + "/h5/" + token + "\"></form></body></html>");
        } else if ("linkCodePayment".equals(call) && "02020006".equals(code)) {
            data.put("qrCode", walletUri(token));
        } else if ("memberWallet".equals(call) && MEMBER_WALLET_CODES.contains(code)) {
            data.put("jumpUrl", origin() + "/wallet/" + token);
        } else if ("quickPayment".equals(call) && "05030001".equals(code)) {
            return ok(origin() + "/quick/" + token);
        } else {
            return refuse("100002", "token_id无效");
        }
        return ok(data);
    }

    /** An intent URI that names the wallet app's page, as the gateway hands out for app pay. */
    private static String walletUri(String token) {
        return "intent://pay?token_id=" + token + "#Intent;scheme=walletpay;component=wallet.app/.PayActivity;end";
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("ret_code", "000000");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject refuse(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("ret_code", code);
        answer.put("ret_msg", message);
        return answer;
    }
}
