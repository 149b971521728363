/*
 * Part of the shop server stand-in in stubs/ (not the app): orders and payment — order creation
 * (insertApi "cartapi/cartforapp"), My Orders, cancel/return with cancel reasons, tracking, the
 * bank and EMI lists, the payment status posts (gateway and Paytm) and "gateway/page", an HTML
 * page standing in for the card/net-banking gateway (a billing service, not rebuilt: it always
 * answers unpaid). Registered from Accounts; state lives in memory (server-api.md §2.F, §2.G, §3).
 */
package com.taldalix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.taldalix.stubs.Accounts.blank;
import static com.taldalix.stubs.Accounts.daysAgo;
import static com.taldalix.stubs.Accounts.fail;
import static com.taldalix.stubs.Accounts.now;
import static com.taldalix.stubs.Accounts.num;
import static com.taldalix.stubs.Accounts.o;

final class Orders {

    /** Days after delivery during which an item can be returned. */
    static final int RETURN_DAYS = 10;
    static final String PAY_PENDING = "payment pending", PENDING = "pending", ONPROCESS = "onprocess",
            DISPATCHED = "dispatched", DELIVERED = "deliverd", CANCELLED = "cancelled", RETURNED = "return requested";

    static final class Item {
        int mapid, proid, qty, price;
        String name, image, size;
        String reason = "", comment = "";
        /** Status steps {label, "yyyy-MM-dd HH:mm:ss"}, oldest first. */
        final List<String[]> steps = new ArrayList<>();

        String status() {
            return steps.get(steps.size() - 1)[0];
        }

        String at(String label) {
            for (String[] st : steps) if (st[0].equals(label)) return st[1];
            return null;
        }

        void step(String label, String when) {
            steps.add(new String[]{label, when});
        }

        long daysSinceDelivery() {
            String d = at(DELIVERED);
            return d == null ? -1 : ChronoUnit.DAYS.between(LocalDate.parse(d.substring(0, 10)), LocalDate.now());
        }
    }

    static final class Order {
        int id, subtotal, ship, couponAmt, wallet, payable, refunded;
        Accounts.User user;
        String placed, mode, coupon = "", payStatus;
        boolean paid;
        Accounts.Addr addr;
        final List<Item> items = new ArrayList<>();
        final List<JSONObject> payments = new ArrayList<>();

        String number() {
            return "ORD" + id;
        }
    }

    final ShopServer s;
    final Accounts a;
    final Map<Integer, Order> all = new LinkedHashMap<>();
    int nextOrder = 10000001, nextPay = 1;

    Orders(ShopServer s, Accounts a) {
        this.s = s;
        this.a = a;
    }

    /** An order by "ORD10000001" or "10000001". */
    Order find(String number) {
        if (number == null) return null;
        String digits = number.trim().replaceFirst("^[A-Za-z]+", "");
        return digits.matches("\\d{1,9}") ? all.get(Integer.parseInt(digits)) : null;
    }

    /** Ratings of a product for the wishlist: {rating (1 when rated), val (sum of stars), votes} from the catalogue. */
    static JSONObject rating(ShopServer s, JSONObject p) {
        int votes = p == null ? 0 : p.optInt("votes");
        return o("rating", votes > 0 ? 1 : 0, "val", p == null ? 0 : p.optInt("rating"), "votes", votes);
    }

    Item item(JSONObject p, int mapid, int qty, JSONObject fallback) {
        Item it = new Item();
        it.mapid = mapid;
        it.qty = qty;
        it.proid = p != null ? p.optInt("proid") : fallback.optInt("proid");
        it.price = p != null ? p.optInt("price") : fallback.optInt("price");
        it.name = p != null ? p.optString("name") : fallback.optString("name");
        it.image = p != null ? Accounts.firstImage(p) : fallback.optString("image");
        it.size = p != null ? p.optString("size", "") : fallback.optString("size", "");
        return it;
    }

    // ---------------------------------------------------------------- seed

    /** A past order from shop-data.json: {id, daysAgo, address, mode, coupon, couponamt, wallet, ship, items:[{mapid, qty, status, deliveredDaysAgo}]}. */
    void seed(Accounts.User u, JSONObject j) {
        Order o = new Order();
        o.id = j.optInt("id", nextOrder);
        nextOrder = Math.max(nextOrder, o.id + 1);
        o.user = u;
        double ago = j.optDouble("daysAgo", 1);
        o.placed = daysAgo(ago);
        o.mode = j.optString("mode", "COD");
        o.coupon = j.optString("coupon", "");
        o.couponAmt = j.optInt("couponamt");
        o.wallet = j.optInt("wallet");
        o.ship = j.optInt("ship");
        for (Accounts.Addr ad : u.addresses) if (ad.id == j.optInt("address")) o.addr = ad;
        if (o.addr == null && !u.addresses.isEmpty()) o.addr = u.addresses.get(0);
        JSONArray its = j.optJSONArray("items");
        for (int i = 0; its != null && i < its.length(); i++) {
            JSONObject x = its.optJSONObject(i);
            Item it = item(a.product(x.optInt("mapid")), x.optInt("mapid"), Math.max(1, x.optInt("qty", 1)), x);
            it.step(PENDING, o.placed);
            String st = x.optString("status", PENDING);
            if (st.equals(CANCELLED)) {
                it.step(CANCELLED, daysAgo(ago - 0.5));
            } else if (!st.equals(PENDING)) {
                it.step(ONPROCESS, daysAgo(ago - 1));
                if (!st.equals(ONPROCESS)) it.step(DISPATCHED, daysAgo(ago - 2));
                if (st.equals(DELIVERED)) it.step(DELIVERED, daysAgo(x.optDouble("deliveredDaysAgo", ago - 4)));
            }
            o.subtotal += it.price * it.qty;
            o.items.add(it);
        }
        o.payable = Math.max(0, o.subtotal + o.ship - o.couponAmt - o.wallet);
        o.paid = j.optBoolean("paid", !o.mode.equals("COD"));
        o.payStatus = o.paid ? "paid" : "cod";
        if (!blank(o.coupon)) u.couponsUsed.add(o.coupon.toUpperCase());
        u.orders.add(o);
        all.put(o.id, o);
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        s.route("cartapi/cartforapp", this::create);
        s.route("prolistpi/orderprolist", r -> myOrders(a.byLogin(r.seg("userid"))));
        s.route("prolistpi/reason", r -> {
            JSONArray out = new JSONArray(), rs = s.list("reasons");
            for (int i = 0; i < rs.length(); i++) out.put(o("id", i + 1, "value", rs.optString(i)));
            return out.toString();
        });
        s.route("userapi/procanclereturn", this::cancelReturn);
        s.route("checkout/emailchkbyordnum", r -> {
            Order o = find(r.field("ordnum"));
            String email = r.field("email").trim();
            boolean match = o != null && !email.isEmpty() && (email.equalsIgnoreCase(o.user.email)
                    || o.addr != null && email.equalsIgnoreCase(o.addr.email));
            return o("countid", match ? 1 : 0).toString();
        });
        s.route("prolistpi/ordertrack2", r -> {
            Order o = find(r.field("orderid"));
            if (o == null) return "";
            JSONArray out = new JSONArray();
            for (Item it : o.items) out.put(track(o, it));
            return o("order", out).toString();
        });
        s.route("prolistpi/bankcart", r -> {
            JSONArray banks = s.data.optJSONObject("banks") == null ? null : s.data.optJSONObject("banks").optJSONArray(String.valueOf(r.seg("type")));
            if (banks == null) return fail("unknown card type");
            JSONArray out = new JSONArray();
            for (int i = 0; i < banks.length(); i++) out.put(bank(banks.optJSONObject(i)));
            return out.toString();
        });
        s.route("prolistpi/bank", r -> {
            JSONArray out = new JSONArray(), banks = emiBanks();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject b = bank(banks.optJSONObject(i));
                b.put("minamount", banks.optJSONObject(i).optInt("minamount"));
                out.put(b);
            }
            return out.toString();
        });
        s.route("prolistpi/bankemi", this::emiRates);
        s.route("prolistpi/paymentstatus", r -> payStatus(r, false));
        s.route("prolistpi/android", r -> payStatus(r, true));
        s.route("gateway/page", this::gateway);
    }

    // ---------------------------------------------------------------- order creation

    static String modeName(String m) {
        String k = m == null ? "" : m.trim().toLowerCase().replace(" ", "").replace("_", "");
        switch (k) {
            case "cod": case "cashondelivery": return "COD";
            case "card": case "cc": case "dc": case "credit": case "debit": case "creditcard": case "debitcard": return "Card";
            case "nb": case "netbanking": return "Net Banking";
            case "emi": return "EMI";
            case "paytm": return "Paytm";
            case "wallet": return "Wallet";
            case "online": return "Online";
            default: return null;
        }
    }

    /**
     * insertApi. Body (JSON): {loginId, addressId, paymentmode, couponcode, couponamt, usedwalletamount, shipcharge,
     * payableamount, proinfo:[{promapid, qty, ...}]} (proinfo left out = the user's server cart).
     */
    private String create(ShopServer.Req r) throws Exception {
        JSONObject b = r.json;
        if (b == null) {
            b = new JSONObject();
            for (Map.Entry<String, String> e : r.form.entrySet()) b.put(e.getKey(), e.getValue());
        }
        Accounts.User u = a.byLogin(b.optString("loginId", b.optString("l_id", b.optString("userid"))));
        if (u == null) return o("error", "unknown user").toString();
        Accounts.Addr addr = null;
        for (Accounts.Addr x : u.addresses) if (x.id == num(b.opt("addressId"))) addr = x;
        if (addr == null) return o("error", "unknown address for this user").toString();

        List<Item> items = new ArrayList<>();
        List<Accounts.Line> lines = new ArrayList<>();
        JSONArray pi = b.optJSONArray("proinfo");
        if (pi == null) {
            pi = new JSONArray();
            for (JSONObject l : u.cart.values()) pi.put(l);
        }
        if (pi.length() == 0) return o("error", "the cart is empty").toString();
        for (int i = 0; i < pi.length(); i++) {
            JSONObject x = pi.optJSONObject(i);
            int mapid = num(x.opt("promapid")), qty = num(x.opt("qty"));
            JSONObject p = a.product(mapid);
            if (p == null || qty <= 0) return o("error", "unknown product or quantity: " + mapid).toString();
            if (p.optInt("stock") < qty) return o("error", "only " + p.optInt("stock") + " left of " + mapid, "promapid", mapid).toString();
            items.add(item(p, mapid, qty, x));
            lines.add(new Accounts.Line(p.optInt("catid"), p.optInt("brandid"), p.optInt("price"), qty));
        }
        int subtotal = 0;
        for (Item it : items) subtotal += it.price * it.qty;

        String code = b.optString("couponcode", b.optString("c_code", "")).trim();
        if (code.equals("0")) code = "";
        int couponAmt = 0;
        if (!code.isEmpty()) {
            int[] c = a.couponCheck(u, code, lines);
            if (c == null || c[0] == 0) return o("error", "coupon not applicable", "camount", c == null ? 0 : c[1]).toString();
            couponAmt = c[0];
        }
        if (b.has("couponamt") && num(b.opt("couponamt")) != couponAmt) {
            return o("error", "coupon amount differs", "couponamt", couponAmt).toString();
        }
        int ship = Math.max(0, num(b.opt("shipcharge")));
        int walletAsked = Math.max(0, num(b.opt("usedwalletamount")));
        if (walletAsked > u.balance()) return o("error", "wallet balance is " + u.balance(), "TotalAmt", u.balance()).toString();
        int wallet = Math.min(walletAsked, Math.max(0, subtotal + ship - couponAmt));
        int payable = Math.max(0, subtotal + ship - couponAmt - wallet);
        if (b.has("payableamount") && num(b.opt("payableamount")) != payable) {
            return o("error", "payable amount differs", "payable", payable).toString();
        }

        String mode = payable == 0 ? "Wallet" : modeName(b.optString("paymentmode"));
        if (mode == null || mode.equals("Wallet") && payable > 0) return o("error", "unknown payment mode").toString();
        JSONObject pin = a.pincode(addr.pincode);
        if (pin == null || !pin.optBoolean("shipment", true)) return o("error", "no shipment to pincode " + addr.pincode).toString();
        if (mode.equals("COD") && (!pin.optBoolean("cod") || payable > pin.optInt("maxcod"))) {
            return o("error", "cash on delivery is not possible for this order", "maxcod", pin.optInt("maxcod")).toString();
        }
        boolean online = !mode.equals("COD") && !mode.equals("Wallet");
        if (online && (!pin.optBoolean("online") || payable > pin.optInt("maxonline"))) {
            return o("error", "online payment is not possible for this order", "maxonline", pin.optInt("maxonline")).toString();
        }

        Order o = new Order();
        o.id = nextOrder++;
        o.user = u;
        o.placed = now();
        o.mode = mode;
        o.coupon = code.toUpperCase();
        o.couponAmt = couponAmt;
        o.wallet = wallet;
        o.ship = ship;
        o.subtotal = subtotal;
        o.payable = payable;
        o.addr = addr;
        o.paid = payable == 0;
        o.payStatus = payable == 0 ? "paid" : online ? "unpaid" : "cod";
        for (Item it : items) {
            it.step(online ? PAY_PENDING : PENDING, o.placed);
            JSONObject p = a.product(it.mapid);
            p.put("stock", p.optInt("stock") - it.qty);
            o.items.add(it);
        }
        if (!code.isEmpty()) u.couponsUsed.add(o.coupon);
        a.credit(u, false, wallet, "Paid for order " + o.number());
        if (!online) clearCart(o);
        u.orders.add(o);
        all.put(o.id, o);
        return o("ordernumber", String.valueOf(o.id), "OrderNumber", o.number(), "subtotal", subtotal, "shipcharge", ship,
                "couponamt", couponAmt, "usedwalletamount", wallet, "payable", payable, "paymentmode", mode,
                "paystatus", o.payStatus, "TotalAmt", u.balance()).toString();
    }

    void clearCart(Order o) {
        for (Item it : o.items) o.user.cart.remove(it.mapid);
    }

    // ---------------------------------------------------------------- my orders

    /** tt: "label:yyyy-MM-dd" steps; the delivery step adds ":days since delivery:return window". */
    static String tt(Item it) {
        StringBuilder b = new StringBuilder();
        for (String[] st : it.steps) {
            if (b.length() > 0) b.append(',');
            b.append(st[0]).append(':').append(st[1], 0, 10);
            if (st[0].equals(DELIVERED)) {
                long d = it.status().equals(DELIVERED) ? it.daysSinceDelivery() : RETURN_DAYS;   // returned: no Return button
                b.append(':').append(Math.max(0, d)).append(':').append(RETURN_DAYS);
            }
        }
        return b.toString();
    }

    private String myOrders(Accounts.User u) {
        JSONArray list = new JSONArray();
        JSONObject detail = new JSONObject();
        int n = 0;
        if (u != null) {
            for (int i = u.orders.size() - 1; i >= 0; i--, n++) {
                Order o = u.orders.get(i);
                list.put(o("OrderNumber", o.number(), "OrderDate", o.placed, "CouponAmt", o.couponAmt, "TotalAmt", o.subtotal,
                        "usedwalletamt", o.wallet, "ShippingAmt", o.ship, "PayableAmt", o.payable, "PaymentMode", o.mode,
                        "PaymentStatus", o.payStatus));
                JSONArray its = new JSONArray();
                for (Item it : o.items) {
                    its.put(o("tt", tt(it), "image", it.image, "ProName", it.name, "OrderproId", it.mapid, "OrdQty", it.qty,
                            "OrdSize", blank(it.size) ? "0" : it.size, "FinalPrice", it.price, "status", it.status()));
                }
                try {
                    detail.put("key" + n, its);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return o("order", list, "orferdetail_count", String.valueOf(n), "orferdetail", detail).toString();
    }

    // ---------------------------------------------------------------- cancel / return

    private String cancelReturn(ShopServer.Req r) throws Exception {
        if (r.json == null) return fail("JSON body expected");
        Accounts.User u = a.byLogin(r.json.optString("loginid"));
        JSONObject pi = r.json.optJSONObject("proinfo");
        if (u == null || pi == null) return o("status", 0, "error", "unknown user or no proinfo").toString();
        Order o = find(pi.optString("orderid"));
        if (o == null || o.user != u) return o("status", 0, "error", "no such order for this user").toString();
        boolean ret = pi.optString("act_mode").equalsIgnoreCase("return");
        JSONArray rs = s.list("reasons");
        int ri = num(pi.opt("reasion"));
        String reason = ri >= 1 && ri <= rs.length() ? rs.optString(ri - 1) : "";
        JSONArray done = new JSONArray(), refused = new JSONArray();
        int refund = 0;
        JSONArray ids = pi.optJSONArray("productmapid");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int mapid = num(ids.optJSONObject(i).opt("promapid"));
            Item it = null;
            for (Item x : o.items) if (x.mapid == mapid) it = x;
            String st = it == null ? "" : it.status();
            boolean ok = it != null && (ret ? st.equals(DELIVERED) && it.daysSinceDelivery() < RETURN_DAYS
                    : st.equals(PENDING) || st.equals(PAY_PENDING) || st.equals(ONPROCESS));
            if (!ok) {
                refused.put(mapid);
                continue;
            }
            it.step(ret ? RETURNED : CANCELLED, now());
            it.reason = reason;
            it.comment = pi.optString("pro_disc");
            if (!ret) restock(it);
            int paidSoFar = o.wallet + (o.paid ? o.payable : 0);
            int back = Math.max(0, Math.min(it.price * it.qty, paidSoFar - o.refunded));
            o.refunded += back;
            refund += back;
            a.credit(u, true, back, "Refund for " + o.number() + (ret ? " (returned)" : " (cancelled)"));
            done.put(mapid);
        }
        if (done.length() == 0) return o("status", 0, "error", "no item can be " + (ret ? "returned" : "cancelled"), "refused", refused).toString();
        return o("status", 1, "OrderNumber", o.number(), "done", done, "refused", refused,
                "refund", refund, "TotalAmt", u.balance()).toString();
    }

    // ---------------------------------------------------------------- tracking

    static String label(String st) {
        switch (st) {
            case PAY_PENDING: return "Payment pending";
            case PENDING: return "Order placed";
            case ONPROCESS: return "Approved";
            case DISPATCHED: return "Dispatched";
            case DELIVERED: return "Delivered";
            case CANCELLED: return "Cancelled";
            default: return "Return requested";
        }
    }

    private JSONObject track(Order o, Item it) throws Exception {
        Accounts.Addr ad = o.addr;
        JSONObject t = o("ShippingName", ad == null ? "" : ad.name, "City", ad == null ? "" : ad.city,
                "Pin", ad == null ? "" : ad.pincode, "ContactNo", ad == null ? "" : ad.mobile, "Email", ad == null ? o.user.email : ad.email,
                "ShippingAddress", ad == null ? "" : ad.address, "State", ad == null ? "" : ad.state, "Country", "India",
                "image", it.image, "ProName", it.name, "FinalPrice", it.price, "OrderNumber", o.number(), "OrderDate", o.placed,
                "ModifiedOn", it.steps.get(it.steps.size() - 1)[1], "ShippingStatus", label(it.status()),
                "PaymentMode", o.mode, "OrdQty", it.qty);
        JSONArray status = new JSONArray();
        // step keys are left out until reached (a JSON null would read as the text "null")
        if (it.at(ONPROCESS) != null) {
            t.put("onpstatus", it.at(ONPROCESS));
            status.put(o("ShipStatus", "Approved"));
        }
        if (it.at(DISPATCHED) != null) {
            t.put("disstatus", it.at(DISPATCHED));
            t.put("instatus", it.at(DISPATCHED));
            status.put(o("ShipStatus", "Dispatched"));
        }
        if (it.at(DELIVERED) != null) {
            t.put("delistatus", it.at(DELIVERED));
            status.put(o("ShipStatus", "Delivered"));
        }
        if (it.at(CANCELLED) != null) t.put("cancelstatus", it.at(CANCELLED));
        boolean shipped = it.at(DISPATCHED) != null;
        t.put("logisticname", shipped ? "Swift Couriers" : "");
        t.put("AwbNo", shipped ? 70000000 + o.id % 100000 * 100 + it.mapid % 100 : 0);
        t.put("status", status);
        return t;
    }

    // ---------------------------------------------------------------- banks and EMI

    static JSONObject bank(JSONObject b) {
        return o("bankid", b.optInt("bankid"), "bankname", b.optString("bankname"), "bankcode", b.optString("bankcode"),
                "image", b.optString("image"));
    }

    JSONArray emiBanks() {
        JSONObject banks = s.data.optJSONObject("banks");
        JSONArray e = banks == null ? null : banks.optJSONArray("emi");
        return e == null ? new JSONArray() : e;
    }

    /** EMI plans of one bank; with ?amount=N each plan also gives the monthly instalment and the total. */
    private String emiRates(ShopServer.Req r) {
        JSONArray banks = emiBanks();
        int id = num(r.seg("bankid"));
        int amount = num(r.field("amount"));
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.optJSONObject(i);
            if (b.optInt("bankid") != id) continue;
            JSONArray out = new JSONArray(), rates = b.optJSONArray("rates");
            for (int k = 0; rates != null && k < rates.length(); k++) {
                JSONObject x = rates.optJSONObject(k);
                int months = x.optInt("months");
                double rate = x.optDouble("rate"), m = rate / 1200;
                long emi = amount <= 0 || months <= 0 ? 0
                        : Math.round(m == 0 ? (double) amount / months : amount * m * Math.pow(1 + m, months) / (Math.pow(1 + m, months) - 1));
                out.put(o("bankid", id, "bankcode", b.optString("bankcode"), "months", months, "rate", rate,
                        "emi", emi, "total", emi * months, "minamount", b.optInt("minamount")));
            }
            return out.toString();
        }
        return fail("unknown bank");
    }

    // ---------------------------------------------------------------- payment

    void markPaid(Order o) {
        o.paid = true;
        o.payStatus = "paid";
        String when = now();
        for (Item it : o.items) if (it.status().equals(PAY_PENDING)) it.step(PENDING, when);
        clearCart(o);
    }

    /** Puts a cancelled item's quantity back into its product's stock. */
    void restock(Item it) throws Exception {
        JSONObject p = a.product(it.mapid);
        if (p != null) p.put("stock", p.optInt("stock") + it.qty);
    }

    /**
     * A failed payment gives back, once, the stock of the order's items still waiting for payment
     * (they are cancelled) and the wallet amount the order used; the order stays failed.
     */
    void paymentFailed(Order o) throws Exception {
        o.payStatus = "failure";
        String when = now();
        for (Item it : o.items) {
            if (!it.status().equals(PAY_PENDING)) continue;
            it.step(CANCELLED, when);
            restock(it);
        }
        a.credit(o.user, true, o.wallet - o.refunded, "Refund for " + o.number() + " (payment failed)");
        o.refunded = o.wallet;
    }

    /** paymentcheckstatusurl (JSON from Payment) and paymentcheckstatusurlnew (form from Paytm, ordernum = Paytm TXNID). */
    private String payStatus(ShopServer.Req r, boolean paytm) throws Exception {
        Order o = find(r.field("ordernum"));
        if (o == null) o = find(r.field("orderid"));
        int amount = num(r.field("amount"));
        if (o == null && paytm) {   // Paytm sends its own TXNID: the user's latest unpaid order of that amount
            Accounts.User u = a.byEmail(r.field("email"));
            for (int i = u == null ? -1 : u.orders.size() - 1; i >= 0 && o == null; i--) {
                Order x = u.orders.get(i);
                if (!x.paid && !x.mode.equals("COD") && x.payable == amount) o = x;
            }
        }
        if (o == null) return o("status", 0, "msg", "no such order").toString();
        String status = r.field("status");
        JSONObject p = o("payid", nextPay++, "status", status, "amount", amount, "mihpayid", r.field("mihpayid"),
                "bank_ref_num", r.field("bank_ref_num"), "mode", paytm ? "Paytm " + r.field("mode") : r.field("bankcode"), "at", now());
        o.payments.add(p);
        if (o.paid) return o("status", 1, "OrderNumber", o.number(), "paid", 1, "msg", "already paid").toString();
        if (!status.equalsIgnoreCase("success") || o.payStatus.equals("failure")) {
            paymentFailed(o);
            return o("status", 0, "OrderNumber", o.number(), "paid", 0).toString();
        }
        if (amount != o.payable) return o("status", 0, "OrderNumber", o.number(), "paid", 0, "msg", "amount differs", "payable", o.payable).toString();
        if (paytm && o.mode.equals("Online")) o.mode = "Paytm";
        markPaid(o);
        return o("status", 1, "OrderNumber", o.number(), "paid", 1).toString();
    }

    static String html(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The gateway stand-in: records the attempt and answers unpaid through RoyzezRes.pgResponse(...). */
    private String gateway(ShopServer.Req r) throws Exception {
        String orderNo = blank(r.field("orderid")) ? r.field("orderno") : r.field("orderid");
        Order o = find(orderNo);
        int amount = num(r.field("amount"));
        String card = r.field("cardnumber").replaceAll("\\D", "");
        String masked = card.length() >= 4 ? "XXXXXXXXXXXX" + card.substring(card.length() - 4) : "";
        String payId = "PG" + (900000 + nextPay);
        JSONObject res = o("status", "failure", "unmappedstatus", "unpaid", "mihpayid", payId, "amount", String.valueOf(amount),
                "net_amount_debit", "0", "bank_ref_num", "", "bankcode", blank(r.field("bankcode")) ? r.field("pg") : r.field("bankcode"),
                "cardnum", masked, "addedon", now(), "email", r.field("email"), "firstname", r.field("firstname"),
                "txnid", orderNo, "field9", "Payment not completed: the gateway stand-in takes no payments");
        // Unlike a real card gateway, which takes the payment, merely loading this page for a
        // known unpaid order fails it: items still waiting for payment are cancelled and
        // restocked, and the wallet amount is refunded.
        if (o != null) {
            o.payments.add(o("payid", nextPay++, "status", "failure", "amount", amount, "mihpayid", payId, "mode", "gateway", "at", now()));
            if (!o.paid) paymentFailed(o);
        }
        String json = res.toString().replace("<", "\\u003c");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Payment</title></head>\n<body>\n"
                + "<h3>Payment gateway (stand-in)</h3>\n<p>Order " + html(orderNo) + ", amount " + amount
                + ": not paid. This page stands in for the card and net-banking gateway and takes no payments.</p>\n"
                + "<script>\nvar result = " + json + ";\n"
                + "if (window.RoyzezRes) { RoyzezRes.pgResponse(JSON.stringify(result)); }\n</script>\n</body></html>\n";
    }
}
