// Stand-in for the shop server's data: the users' orders and coupons and the payments
// asked for them, seeded from backend/seed-shop.json. Each user gets the seed's orders and coupons
// on first use. Nothing here ever marks an order paid: only a payment provider could.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ShopState {

    static final int UNPAID = 1;

    /** The JSON shapes the app reads (orders with their items, user coupons with their coupon). */
    static final class Seed {
        List<JsonObject> orders;
        List<JsonObject> coupons;
    }

    /** A payment asked for an order: its provider ("wechat" or "alipay") and its number. */
    static final class Payment {
        final long orderId;
        final String provider;
        final String outNo;

        Payment(long orderId, String provider, String outNo) {
            this.orderId = orderId;
            this.provider = provider;
            this.outNo = outNo;
        }
    }

    private final Seed seed;
    private final Map<Long, List<JsonObject>> orders = new HashMap<>();
    private final Map<Long, List<JsonObject>> coupons = new HashMap<>();
    final List<Payment> payments = new ArrayList<>();
    private long nextOrderId = 1001;
    private long nextCouponId = 5001;

    ShopState(String resource) {
        ClassLoader loader = ShopState.class.getClassLoader();
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** The user's orders, newest first; copies of the seed's on first use. */
    synchronized List<JsonObject> orders(long userId) {
        List<JsonObject> list = orders.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonObject order : seed.orders) {
                JsonObject copy = order.deepCopy();
                copy.addProperty("id", nextOrderId++);
                copy.addProperty("no", "SO" + userId + copy.get("id").getAsLong());
                list.add(copy);
            }
            orders.put(userId, list);
        }
        return list;
    }

    /** The user's coupons; copies of the seed's on first use. */
    synchronized List<JsonObject> coupons(long userId) {
        List<JsonObject> list = coupons.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonObject coupon : seed.coupons) {
                JsonObject copy = coupon.deepCopy();
                copy.addProperty("id", nextCouponId++);
                list.add(copy);
            }
            coupons.put(userId, list);
        }
        return list;
    }

    /** The user's order with this id, or null. */
    synchronized JsonObject order(long userId, long orderId) {
        for (JsonObject order : orders(userId)) {
            if (order.get("id").getAsLong() == orderId) {
                return order;
            }
        }
        return null;
    }

    /**
     * Records a payment asked for an order and returns it; the order keeps its status and lists
     * the payment under "payments" (provider, out_no), which the app does not read.
     */
    synchronized Payment askPayment(JsonObject order, String provider) {
        Payment payment = new Payment(order.get("id").getAsLong(), provider, UUID.randomUUID().toString().replace("-", ""));
        payments.add(payment);
        if (!order.has("payments")) {
            order.add("payments", new JsonArray());
        }
        JsonObject record = new JsonObject();
        record.addProperty("provider", provider);
        record.addProperty("out_no", payment.outNo);
        order.getAsJsonArray("payments").add(record);
        return payment;
    }

    /** True if the coupon applies to one of the item model ids ("3,5"); no ids: to everything. */
    static boolean appliesTo(JsonObject userCoupon, String itemModelIds) {
        if (itemModelIds == null || itemModelIds.trim().isEmpty()) {
            return true;
        }
        JsonObject coupon = userCoupon.getAsJsonObject("coupon").getAsJsonObject("data");
        JsonElement ids = coupon.get("item_model_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return true;
        }
        JsonArray applies = ids.getAsJsonArray();
        for (String part : itemModelIds.split(",")) {
            for (JsonElement id : applies) {
                if (id.getAsString().equals(part.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
