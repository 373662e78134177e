/*
 * Stands in for the platform server's billing service: the game's market items, orders, their
 * confirmation and validation, and MyCard's web payment pages. An order is confirmed only against a
 * payment the store took; the store stand-ins take none (they answer unpaid), so no order is ever
 * confirmed and nothing here can make one pass.
 */
package standin.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.util.*;

import static standin.platform.PlatformServer.*;

final class Commerce {

    /**
     * The store's public key that initialize hands out. Its private half is dropped as soon as it
     * is made, so no purchase can carry a signature this key accepts.
     */
    static final String BILLING_KEY = publicKey();
    static final int UNKNOWN_ITEM = 20001, UNKNOWN_ORDER = 20002, NOT_PAID = 20003;
    private static final String[][] ITEMS = { // item id, store SKU, subscription, USD price, TWD price
            {"1001", "gem_100", "N", "1.99", "60"}, {"1002", "gem_550", "N", "9.99", "300"}, {"2001", "monthly_pass", "Y", "4.99", "150"}};

    static final class Order {
        String id, authCode, marketItemId, price, payload;
        long memberNo;
    }

    static final Map<String, Order> orders = new HashMap<String, Order>();
    private static int nextOrder = 1;

    private static String publicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object route(Req r) {
        JSONObject b = r.json;
        switch (r.method + " " + r.path) {
            case "GET /billing/items": {
                Accounts.auth(r);
                JSONArray list = new JSONArray();
                for (String[] item : ITEMS) { // price in micros
                    list.put(obj("item_id", item[0], "market_item_id", item[1], "subscribe_yn", item[2], "currency", "USD",
                            "price", Math.round(Double.parseDouble(item[3]) * 1000000)));
                }
                return ok("context", obj("item_info", list));
            }
            case "GET /billing/item": {
                Accounts.auth(r);
                String[] item = item(r.str("item_id"), 0);
                String currency = r.str("currency").isEmpty() ? "USD" : r.str("currency").toUpperCase(Locale.US);
                require(currency.matches("USD|TWD"), "currency");
                return ok("context", obj("market_item_id", item[1], "price", item["USD".equals(currency) ? 3 : 4],
                        "item_type", "Y".equals(item[2]) ? "subs" : "inapp", "subscribe_yn", item[2]));
            }
            case "POST /billing/order":
            case "POST /billing/mycard/order": {
                Accounts.Session s = Accounts.auth(r);
                require(b.optLong("member_no") == s.account.memberNo, "member_no");
                Order o = new Order();
                o.id = "O" + System.currentTimeMillis() + "-" + nextOrder++;
                o.marketItemId = item(r.str("market_item_id"), 1)[1];
                o.price = r.str("price");
                o.payload = r.str("payload");
                o.memberNo = s.account.memberNo;
                o.authCode = r.path.contains("mycard") ? token() : "";
                orders.put(o.id, o);
                return ok("context", obj("order_id", o.id, "payload", o.payload, "auth_code", o.authCode));
            }
            case "PUT /billing/order/confirm":
            case "PUT /billing/order/confirm/gift": {
                Order o = own(Accounts.auth(r), r.str("order_id"));
                require(!r.str("market_order_id").isEmpty() || !r.str("market_token_id").isEmpty(), "market receipt");
                // The receipt must name a payment the store took for this order; the store
                // stand-ins take no payments, so there is none to find.
                throw new Fail(NOT_PAID, "The store reports no payment for order " + o.id + ".");
            }
            case "POST /billing/order/subscribe":
                throw new Fail(NOT_PAID, "Order " + own(Accounts.auth(r), r.str("order_id")).id + " is not paid.");
            case "POST /billing/order/validate": { // true: an order of the member that waits for its confirmation
                Accounts.Session s = Accounts.auth(r);
                JSONArray asked = array(r.body);
                require(asked != null, "order list");
                JSONObject context = new JSONObject();
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject q = asked.optJSONObject(i);
                    Order o = q == null ? null : orders.get(q.optString("order_id"));
                    if (q != null) {
                        put(context, q.optString("order_id"), o != null && o.memberNo == s.account.memberNo && q.optLong("member_no") == o.memberNo);
                    }
                }
                return ok("context", context);
            }
            case "GET /billing/mycard/pay": { // MyCard's payment page: it takes no payment here and leads back to the game
                Order o = byAuthCode(r);
                String back = "<p><a id=\"back\" href=\"" + esc(r.host + "/billing/mycard/MyCardPay/Return?auth_code=" + enc(o == null ? "" : o.authCode))
                        + "\">Back to the game</a></p>";
                return page("MyCard", o == null ? "<p>Unknown payment request.</p>" + back : "<p>Order " + esc(o.id) + ": "
                        + esc(o.marketItemId) + ", " + esc(o.price) + "</p><p>MyCard payment is not available, no payment was made.</p>" + back);
            }
            case "GET /billing/mycard/MyCardPay/Return": { // hands the order's result to the app through the JS bridge
                JSONObject result = byAuthCode(r) == null
                        ? obj("return_code", String.valueOf(UNKNOWN_ORDER), "return_message", "Unknown payment request.")
                        : obj("return_code", "31105", "return_message", "The payment was not completed.");
                return page("MyCard", "<p>" + esc(result.optString("return_message")) + "</p><script>var result = " + result + ";"
                        + "if (window._StoveJSBridge) { _StoveJSBridge.invoke(\"closeCommunity\", JSON.stringify(JSON.stringify(result)), \"1\"); }</script>");
            }
            default:
                return null;
        }
    }

    /** The item whose field (0 item id, 1 store SKU) is the given id. */
    private static String[] item(String id, int field) {
        for (String[] item : ITEMS) {
            if (item[field].equals(id)) return item;
        }
        throw new Fail(UNKNOWN_ITEM, "Unknown item: " + id);
    }

    private static Order own(Accounts.Session s, String orderId) {
        Order o = orders.get(orderId);
        check(o != null && o.memberNo == s.account.memberNo, UNKNOWN_ORDER, "Unknown order: " + orderId);
        return o;
    }

    private static Order byAuthCode(Req r) {
        String code = r.query.containsKey("authCode") ? r.str("authCode") : r.str("auth_code");
        for (Order o : orders.values()) {
            if (!o.authCode.isEmpty() && o.authCode.equals(code)) return o;
        }
        return null;
    }
}
