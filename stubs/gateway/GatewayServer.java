// Stand-in for the payment gateway: a localhost HTTP server that answers the SDK's transaction
// QUERY and saved-card (SOPCard) look-ups from what a test or the start example registered.
package gateway;

import com.google.android.gms.common.api.internal.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayServer {
    public static final long MAX_CLOCK_SKEW_SECONDS = 300;

    public final String merchantPassword;
    public final Map<String, Payment> payments = new ConcurrentHashMap<>();
    public final Map<String, Card> cards = new ConcurrentHashMap<>();
    public final AtomicInteger cardCount = new AtomicInteger();
    public HttpServer server;

    public static final class Payment {
        public final String amount, currencyCode, message;
        public final int[] statuses;
        public int answered = 0;

        Payment(String amount, String currencyCode, String message, int[] statuses) {
            this.amount = amount;
            this.currencyCode = currencyCode;
            this.message = message;
            this.statuses = statuses;
        }

        boolean matches(String queriedAmount, String queriedCurrency) {
            try {
                return new BigDecimal(amount).compareTo(new BigDecimal(String.valueOf(queriedAmount))) == 0
                        && currencyCode.equalsIgnoreCase(queriedCurrency);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        synchronized int nextStatus() {
            int status = statuses[Math.min(answered, statuses.length - 1)];
            answered++;
            return status;
        }
    }

    public static final class Card {
        public final String cardNo, cardExp, holder;

        Card(String cardNo, String cardExp, String holder) {
            this.cardNo = cardNo;
            this.cardExp = cardExp;
            this.holder = holder;
        }
    }

    public GatewayServer(String merchantPassword) {
        this.merchantPassword = merchantPassword;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/payment.aspx", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/payment.aspx";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public void register(String paymentId, String amount, String currencyCode, String message, int... statuses) {
        if (statuses.length == 0) {
            throw new IllegalArgumentException("at least one status");
        }
        payments.put(paymentId, new Payment(amount, currencyCode, message, statuses.clone()));
    }

    public void addCard(String token, String cardNo, String cardExp, String holder) {
        cards.put(token, new Card(cardNo, cardExp, holder));
    }

    static String mask(String cardNo) {
        StringBuilder sb = new StringBuilder(cardNo.substring(0, Math.min(6, cardNo.length())));
        int tail = Math.min(4, Math.max(cardNo.length() - 6, 0));
        for (int i = sb.length() + tail; i < Math.max(12, cardNo.length()); i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - tail)).toString();
    }

    void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        String type = "text/plain";
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String transactionType = params.get("TransactionType");
            if ("QUERY".equalsIgnoreCase(transactionType)) {
                body = query(params);
            } else if ("SOPCard".equalsIgnoreCase(transactionType)) {
                cardCount.incrementAndGet();
                body = card(params).toString();
                type = "application/json";
            } else {
                code = 400;
                body = "Unsupported TransactionType";
            }
        } catch (RuntimeException | JSONException e) {
            code = 500;
            body = "Gateway error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String query(Map<String, String> p) {
        String expected = Utils.sha256(merchantPassword + p.get("ServiceID") + p.get("PaymentID")
                + p.get("Amount") + p.get("CurrencyCode"));
        Map<String, String> answer = new LinkedHashMap<>();
        if (!expected.equalsIgnoreCase(String.valueOf(p.get("HashValue")).trim())) {
            answer.put("TxnStatus", "-1");
            answer.put("TxnMessage", "Invalid HashValue");
            answer.put("TxnExists", "2");
            answer.put("QueryDesc", "Invalid HashValue");
            return encode(answer);
        }
        Payment payment = payments.get(String.valueOf(p.get("PaymentID")));
        if (payment == null || !payment.matches(p.get("Amount"), p.get("CurrencyCode"))) {
            answer.put("TxnStatus", "1");
            answer.put("TxnMessage", "Transaction not found");
            answer.put("TxnExists", "1");
            answer.put("QueryDesc", "Transaction not found");
            return encode(answer);
        }
        int status = payment.nextStatus();
        answer.put("TransactionType", "QUERY");
        answer.put("PaymentID", p.get("PaymentID"));
        answer.put("Amount", payment.amount);
        answer.put("CurrencyCode", payment.currencyCode);
        answer.put("TxnStatus", String.valueOf(status));
        answer.put("TxnMessage", payment.message);
        answer.put("TxnExists", "0");
        answer.put("QueryDesc", "Transaction found");
        return encode(answer);
    }

    JSONObject card(Map<String, String> p) throws JSONException {
        JSONObject json = new JSONObject();
        String dateTime = String.valueOf(p.get("DateTime"));
        String expected = Utils.sha256(merchantPassword + p.get("ServiceID") + p.get("CustEmail")
                + p.get("CustPhone") + p.get("Token") + dateTime);
        long sent;
        try {
            sent = Long.parseLong(dateTime);
        } catch (NumberFormatException e) {
            sent = Long.MIN_VALUE / 2;
        }
        if (!expected.equalsIgnoreCase(String.valueOf(p.get("HashValue")).trim())) {
            return json.put("ErrStatus", "1").put("ErrDesc", "Invalid HashValue");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - sent) > MAX_CLOCK_SKEW_SECONDS) {
            return json.put("ErrStatus", "1").put("ErrDesc", "Request expired");
        }
        Card card = cards.get(String.valueOf(p.get("Token")));
        if (card == null) {
            return json.put("ErrStatus", "1").put("ErrDesc", "Token not found");
        }
        String brand = card.cardNo.startsWith("4") ? "V"
                : card.cardNo.startsWith("2") || card.cardNo.startsWith("5") ? "M" : "";
        return json.put("ErrStatus", "0")
                .put("CardNoMask", mask(card.cardNo))
                .put("CardExp", card.cardExp)
                .put("CardHolder", card.holder)
                .put("CardType", brand);
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(Map<String, String> answer) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : answer.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
