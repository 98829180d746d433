// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Pay: the pay types of a park and the discounts of each way to pay, pay from the balance (cash) or
// with coins (the app's coin balance is the balance's gift), orders for the pay platforms (a WeChat
// prepay, an Alipay order string or QR link, a bank order) that stay pending until the platform's
// notice (platformPaid, which a test calls for the platform), recharges, the cancel of a booking with
// its pending payment, and the life services list.
// Trade numbers: a Payment in s.payments (added by the area that made it) is settled as it is; a trade
// number with no Payment is an order of s.orders, due as the app reads its flags: exited (0x10) and not
// paid (0x20) owes totalFee - bookFee - discountFee, paying sets 0x20; otherwise a booking fee not paid
// (0x4) owes bookFee, paying sets 0x4.
package com.elbezo.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class PayRoutes {
    static final int EXITED = 0x10, PAID = 0x20, BOOK_FEE_PAID = 0x4;
    static final int WAY_WECHAT = 1, WAY_ALIPAY = 2, WAY_CASH = 4, WAY_COIN = 8, WAY_TL_WECHAT = 11, WAY_TL_ALIPAY = 12;
    static final String WX_APP_ID = "YOUR_WX_APP_ID", WX_PARTNER_ID = "1900000109", ALIPAY_APP_ID = "2021000000000000";
    static final long FREE_CANCEL_MILLIS = 15 * StubServer.MINUTE;
    private static final Map<StubServer, PayRoutes> ROUTES = new WeakHashMap<>();

    /** A discount of one way to pay (the app's paymentWay codes: 1 cash, 2 coin, 4 WeChat, 8 Alipay). */
    static class Discount { long threshold, off; int paymentWay; String id, content; }
    static class LifeService { long categoryId; String category, name, jumpUrl, remark; long validFrom, validTo; boolean disabled; }

    private final StubServer s;
    final List<Discount> discounts = new ArrayList<>();
    /** Ways to pay a park takes; parks not named take WeChat, Alipay and the balance. */
    final Map<Long, int[]> parkWays = new TreeMap<>();
    /** Pay platform orders issued, by trade number: "wx", "alipay" or "ccb". */
    final Map<String, String> platformOrders = new TreeMap<>();
    final List<LifeService> lifeServices = new ArrayList<>();
    private long serial;

    PayRoutes(StubServer s) {
        this.s = s;
        synchronized (ROUTES) {
            ROUTES.put(s, this);
        }
        seed(System.currentTimeMillis());
        s.route("app/v3/pay/info", this::discountList);
        s.route("app/v3/park/payType/get", this::parkPayTypes);
        s.route("app/thirdService/enabledList", this::lifeServiceList);
        s.route("app/v3/order/payCancel", this::payCancel);
        s.route("app/v3/order/pay/balance", this::payByCash);
        s.route("app/v3/order/impromptu/cash/pay", this::payByCash);
        s.route("app/v3/coins/account/pay", this::payByCash);
        s.route("app/v3/order/pay/apCoins", this::payByCoin);
        s.route("app/balance/recharge", this::recharge);
        s.route("app/v3/order/pay/wx", c -> wechatOrder(due(c, c.get("tradeNo"))));
        s.route("app/v3/coins/wx/pay", c -> wechatOrder(due(c, c.get("tradeNo"))));
        s.route("app/v3/order/pay/alipay/v2", c -> alipayOrder(due(c, c.get("tradeNo"))));
        s.route("app/v3/coins/alipay/pay/v2", c -> alipayOrder(due(c, c.get("tradeNo"))));
        s.route("app/v3/order/pay/ccb", c -> bankOrder(due(c, c.get("tradeNo"))));
    }

    private void seed(long now) {
        Discount d = new Discount();
        d.id = "val500"; d.paymentWay = 8; d.threshold = 500; d.off = 50; d.content = "支付宝支付满5元立减0.5元";
        discounts.add(d);
        // the Guangzhou park takes WeChat and Alipay through the aggregated channel (通联)
        parkWays.put(29L, new int[]{WAY_TL_WECHAT, WAY_TL_ALIPAY, WAY_CASH});
        lifeServices.add(lifeService(1, "汽车服务", "洗车", "https://www.parkingapp.example/h5app/views/life/wash.html", now - StubServer.DAY, now + 30 * StubServer.DAY, false));
        lifeServices.add(lifeService(1, "汽车服务", "违章查询", "https://www.parkingapp.example/h5app/views/life/violation.html", now - StubServer.DAY, now + 30 * StubServer.DAY, false));
        lifeServices.add(lifeService(2, "便民服务", "加油", "https://www.parkingapp.example/h5app/views/life/fuel.html", now - StubServer.DAY, now + 30 * StubServer.DAY, false));
        lifeServices.add(lifeService(2, "便民服务", "代驾", "https://www.parkingapp.example/h5app/views/life/driver.html", now - 10 * StubServer.DAY, now - StubServer.DAY, false));
        lifeServices.add(lifeService(2, "便民服务", "年检", "https://www.parkingapp.example/h5app/views/life/inspect.html", now - StubServer.DAY, now + 30 * StubServer.DAY, true));
    }

    private static LifeService lifeService(long categoryId, String category, String name, String url, long from, long to, boolean disabled) {
        LifeService l = new LifeService();
        l.categoryId = categoryId; l.category = category; l.name = name; l.jumpUrl = url; l.remark = name;
        l.validFrom = from; l.validTo = to; l.disabled = disabled;
        return l;
    }

    // ---------------------------------------------------------------- endpoints

    private Object discountList(StubServer.Call c) {
        List<Object> out = new ArrayList<>();
        for (Discount d : discounts) out.add(StubServer.map("paymentWay", d.paymentWay, "content", d.content, "id", d.id));
        return out;
    }

    /** The ways the park takes, with the discount text of each (the app's PayTypeInfo: name, icon, type, desc). */
    private Object parkPayTypes(StubServer.Call c) {
        c.user();
        StubServer.Park park = s.park(c.getLong("parkId", 0));
        int[] ways = parkWays.getOrDefault(park.id, new int[]{WAY_WECHAT, WAY_ALIPAY, WAY_CASH});
        List<Object> out = new ArrayList<>();
        for (int way : ways) {
            String name = way == WAY_WECHAT ? "微信支付" : way == WAY_ALIPAY ? "支付宝支付" : way == WAY_TL_WECHAT ? "微信通联支付"
                    : way == WAY_TL_ALIPAY ? "支付宝通联支付" : way == WAY_COIN ? "金币支付" : "现金支付";
            String desc = "";
            for (Discount d : discounts) {
                if (d.paymentWay == discountWay(way)) desc = d.content;
            }
            out.add(StubServer.map("name", name, "type", way, "desc", desc));
        }
        return out;
    }

    /** A pay type's code in the discounts' paymentWay codes. */
    private static int discountWay(int type) {
        return type == WAY_WECHAT || type == WAY_TL_WECHAT ? 4 : type == WAY_ALIPAY || type == WAY_TL_ALIPAY ? 8
                : type == WAY_CASH ? 1 : type == WAY_COIN ? 2 : 0;
    }

    /** Enabled services valid now, grouped by category (the app's LifeServiceCategory: categoryId, category, list). */
    private Object lifeServiceList(StubServer.Call c) {
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<Long, Map<String, Object>> categories = new TreeMap<>();
        for (LifeService l : lifeServices) {
            if (l.disabled || l.validFrom > now || l.validTo < now) continue;
            Map<String, Object> cat = categories.computeIfAbsent(l.categoryId, k -> StubServer.map("categoryId", l.categoryId,
                    "category", l.category, "list", new ArrayList<>()));
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) cat.get("list");
            list.add(StubServer.map("categoryId", l.categoryId, "category", l.category, "name", l.name, "icon", "",
                    "jumpUrl", l.jumpUrl, "remark", l.remark, "validFrom", f.format(new Date(l.validFrom)),
                    "validTo", f.format(new Date(l.validTo)), "sort", list.size(), "isDisabled", false));
        }
        return new ArrayList<>(categories.values());
    }

    /** Pays the payment from the user's cash balance; too little cash is refused. */
    private Object payByCash(StubServer.Call c) {
        StubServer.Payment p = due(c, c.get("tradeNo"));
        StubServer.User u = c.user();
        if (u.cash < p.amount) {
            throw new StubServer.ApiError(4001, "余额不足，请充值后再支付");
        }
        u.cash -= p.amount;
        settle(p);
        return "1";
    }

    /** Pays the payment with the user's coins (the balance's gift, as the app reads it). */
    private Object payByCoin(StubServer.Call c) {
        StubServer.Payment p = due(c, c.get("tradeNo"));
        StubServer.User u = c.user();
        if (u.gift < p.amount) {
            throw new StubServer.ApiError(4001, "金币不足，请选择其他支付方式");
        }
        u.gift -= p.amount;
        settle(p);
        return "1";
    }

    /** A recharge of the cash balance (the wallet's pending recharge), paid through WeChat (payType 1) or Alipay (2). */
    private Object recharge(StubServer.Call c) {
        StubServer.User u = c.user();
        long amount = c.getLong("amount", 0);
        int payType = (int) c.getLong("payType", 0);
        if (amount <= 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "充值金额有误");
        if (payType != WAY_WECHAT && payType != WAY_ALIPAY) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "不支持的支付方式");
        StubServer.Payment p = s.recharge.apply(u, amount);
        return payType == WAY_WECHAT ? wechatOrder(p) : alipayOrder(p);
    }

    /** Cancels a booking that is paid through the pay routes (bookType 8): its pending payment is dropped; a paid booking
     * fee is refunded within the free minutes, kept after them. Answers the fee kept. */
    private Object payCancel(StubServer.Call c) {
        StubServer.User u = c.user();
        StubServer.Order o = order(c.get("tradeNo"));
        if (o == null || o.userId != u.id) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        if ((o.flags & StubServer.CANCELLED) != 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已取消");
        if ((o.flags & EXITED) != 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车辆已出场，订单不能取消");
        StubServer.Payment p = s.payments.get(o.tradeNo);
        if (p != null && !p.paid) {
            s.payments.remove(o.tradeNo);
            platformOrders.remove(o.tradeNo);
        }
        long now = System.currentTimeMillis();
        long kept = 0;
        if ((o.flags & BOOK_FEE_PAID) != 0) {
            if (now - o.createdDate <= FREE_CANCEL_MILLIS) u.cash += o.bookFee;
            else kept = o.bookFee;
        }
        o.flags |= StubServer.CANCELLED;
        o.cancelledDate = now;
        return String.valueOf(kept);
    }

    // ---------------------------------------------------------------- pay platforms

    /** A WeChat Pay prepay for the payment (the app's WechatPayInfo); the payment stays pending. */
    private Object wechatOrder(StubServer.Payment p) {
        platformOrders.put(p.tradeNo, "wx");
        Map<String, String> m = new TreeMap<>();
        m.put("appid", WX_APP_ID);
        m.put("partnerid", WX_PARTNER_ID);
        m.put("prepayid", "wx" + System.currentTimeMillis() + (++serial));
        m.put("package", "Sign=WXPay");
        m.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("sign", digest("MD5", query(m) + "&key=" + p.tradeNo).toUpperCase());
        return StubServer.map("appid", m.get("appid"), "partnerid", m.get("partnerid"), "prepayid", m.get("prepayid"),
                "package_", m.get("package"), "noncestr", m.get("noncestr"), "timestamp", m.get("timestamp"), "sign", m.get("sign"));
    }

    /** The Alipay order string for the payment (less an Alipay discount it meets), or a QR link where its park takes
     * Alipay through the aggregated channel; the payment stays pending. */
    private Object alipayOrder(StubServer.Payment p) {
        platformOrders.put(p.tradeNo, "alipay");
        long fee = p.amount;
        for (Discount d : discounts) {
            if (d.paymentWay == 8 && fee >= d.threshold) fee -= d.off;
        }
        StubServer.Order o = order(p.tradeNo);
        Long parkId = o != null ? Long.valueOf(o.parkId) : ImpromptuRoutes.parkOf(s, p.tradeNo);   // an order's or a stay's
        int[] ways = parkId == null ? null : parkWays.get(parkId);
        if (ways != null && contains(ways, WAY_TL_ALIPAY)) {
            return "https://qr.alipay.com/" + digest("SHA-1", p.tradeNo + fee).substring(0, 20);
        }
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", ALIPAY_APP_ID);
        m.put("biz_content", "{\"out_trade_no\":\"" + p.tradeNo + "\",\"total_amount\":\"" + String.format("%d.%02d", fee / 100, fee % 100)
                + "\",\"subject\":\"停车缴费\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        m.put("charset", "utf-8");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        m.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("version", "1.0");
        String text = query(m);
        return text + "&sign=" + enc(Base64.getEncoder().encodeToString(
                digest("SHA-256", text).getBytes(StandardCharsets.UTF_8)));
    }

    /** The bank's pay parameters for the payment; the payment stays pending until the bank's notice. */
    private Object bankOrder(StubServer.Payment p) {
        platformOrders.put(p.tradeNo, "ccb");
        String params = "MERCHANTID=105000000000001&POSID=000000001&BRANCHID=440000000&ORDERID=" + p.tradeNo
                + "&PAYMENT=" + String.format("%d.%02d", p.amount / 100, p.amount % 100) + "&CURCODE=01&TXCODE=520100";
        return StubServer.map("payUrl", params + "&MAC=" + digest("MD5", params));
    }

    // ---------------------------------------------------------------- rules

    /** The user's unpaid payment under this trade number (made from the order when the order has none yet); one of 0
     * (a stay its tickets cover) is paid too. */
    private StubServer.Payment due(StubServer.Call c, String tradeNo) {
        StubServer.User u = c.user();
        if (tradeNo == null || tradeNo.isEmpty()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单号不能为空");
        StubServer.Payment p = s.payments.get(tradeNo);
        if (p == null) {
            StubServer.Order o = order(tradeNo);
            if (o == null || o.userId != u.id) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
            if ((o.flags & StubServer.CANCELLED) != 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已取消");
            if ((o.flags & EXITED) != 0) {
                if ((o.flags & PAID) != 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已支付");
                p = s.addPayment(tradeNo, o.userId, o.totalFee - o.bookFee - o.discountFee, () -> o.flags |= PAID);
            } else if (o.bookFee > 0 && (o.flags & BOOK_FEE_PAID) == 0) {
                p = s.addPayment(tradeNo, o.userId, o.bookFee, () -> o.flags |= BOOK_FEE_PAID);
            } else {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单无需支付");
            }
        }
        if (p.userId != u.id) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        if (p.paid) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已支付");
        if (p.amount < 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单无需支付");
        return p;
    }

    private void settle(StubServer.Payment p) {
        p.paid = true;
        platformOrders.remove(p.tradeNo);
        if (p.onPaid != null) p.onPaid.run();
    }

    private StubServer.Order order(String tradeNo) {
        for (StubServer.Order o : s.orders) {
            if (o.tradeNo != null && o.tradeNo.equals(tradeNo)) return o;
        }
        return null;
    }

    private static boolean contains(int[] ways, int way) {
        for (int w : ways) if (w == way) return true;
        return false;
    }

    private static String query(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return sb.toString();
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The pay routes of this server. */
    public static PayRoutes of(StubServer server) {
        synchronized (ROUTES) {
            return ROUTES.get(server);
        }
    }

    /** A new user with this cash and gift (coin) balance; answers the user's mobile number. */
    public String addUser(long cash, long gift) {
        synchronized (s) {
            StubServer.User u = new StubServer.User();
            u.id = s.users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            u.mobile = String.valueOf(13900000000L + u.id);
            u.cash = cash; u.gift = (int) gift; u.password = "123456";
            s.users.put(u.id, u);
            return u.mobile;
        }
    }

    /** A booked order of the user in the park, with no Payment yet: with totalFee 0 its booking fee is due, otherwise
     * the car has left and the rest is due. Answers its trade number. */
    public String addOrder(String mobile, long parkId, long bookFee, long totalFee) {
        synchronized (s) {
            StubServer.Order o = new StubServer.Order();
            long now = System.currentTimeMillis();
            o.id = s.orders.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            o.userId = user(mobile).id; o.parkId = parkId; o.bookType = 8; o.plateNo = "粤B12345"; o.spaceCode = "P-" + o.id;
            o.createdDate = o.startTime = now; o.bookFee = bookFee; o.totalFee = totalFee;
            o.flags = totalFee > 0 ? StubServer.BOOKED | BOOK_FEE_PAID | StubServer.ENTERED | EXITED : StubServer.BOOKED;
            o.tradeNo = "A" + (20260000000L + o.id);
            s.orders.add(o);
            return o.tradeNo;
        }
    }

    /** Something else of the user to pay (an impromptu stay, a coin purchase); answers its trade number. */
    public String addPayment(String mobile, long amount) {
        synchronized (s) {
            return s.addPayment("T" + System.currentTimeMillis() + (++serial), user(mobile).id, amount, null).tradeNo;
        }
    }

    /** The pay platform's notice that it took the payment (whatever area issued it): the payment is settled. */
    public void platformPaid(String tradeNo) {
        synchronized (s) {
            StubServer.Payment p = s.payments.get(tradeNo);
            if (p == null || p.paid) {
                throw new IllegalStateException("nothing to pay under " + tradeNo);
            }
            p.platform = platformOrders.get(tradeNo);
            settle(p);
        }
    }

    public boolean isPaid(String tradeNo) {
        synchronized (s) {
            StubServer.Payment p = s.payments.get(tradeNo);
            return p != null && p.paid;
        }
    }

    /** A platform order (wx, alipay, ccb) issued for the trade number and not paid, or null. */
    public String platformOrder(String tradeNo) {
        synchronized (s) {
            return platformOrders.get(tradeNo);
        }
    }

    /** The trade numbers of the user's payments issued to a pay platform and not paid yet. */
    public List<String> pending(String mobile) {
        synchronized (s) {
            long id = user(mobile).id;
            List<String> out = new ArrayList<>();
            for (String tradeNo : platformOrders.keySet()) {
                StubServer.Payment p = s.payments.get(tradeNo);
                if (p != null && p.userId == id && !p.paid) out.add(tradeNo);
            }
            return out;
        }
    }

    public int orderFlags(String tradeNo) {
        synchronized (s) {
            StubServer.Order o = order(tradeNo);
            return o == null ? -1 : o.flags;
        }
    }

    /** The user's cash and gift (coin) balance, in fen. */
    public long[] balance(String mobile) {
        synchronized (s) {
            StubServer.User u = user(mobile);
            return new long[]{u.cash, u.gift};
        }
    }

    private StubServer.User user(String mobile) {
        for (StubServer.User u : s.users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        throw new IllegalArgumentException("no user " + mobile);
    }
}
