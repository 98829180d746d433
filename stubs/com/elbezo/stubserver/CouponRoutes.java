// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Coupons (the shared s.coupons, with this area's details of each), codes to exchange, parking-lot coupons,
// invoices for paid orders (s.orders) and for recharges/purchases (paid s.payments that belong to no order),
// mailing addresses, ETC cards, and the photo upload: an STS token, an object store on this server (one path
// per bucket, /<bucket>/<object>, as the OSS SDK reaches an endpoint given as an address) that runs the
// upload's callback as OSS does, and the callbacks' routes.
package com.elbezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class CouponRoutes {
    static final long DAY = StubServer.DAY;
    static final int PAID = 0x20;
    /** The buckets the app uploads to (its UploadBucket), each a path of the object store. */
    static final String[] BUCKETS = {"elbezo-space", "elbezo-order", "elbezo-etc-01"};

    /** A coupon's details beyond the shared Coupon: dates, limits and the rate or free time of its type. */
    static class Detail { long startAt, thresholdAmount; int discountRate, highest, freeTime, rangeType; String code; }
    /** A code to exchange: the coupon it gives and who has taken it. */
    static class Code { String code, name; int type, discountAmount, days; long thresholdAmount; int left; List<Long> takenBy = new ArrayList<>(); }
    /** A parking-lot coupon (for paying a stay). */
    static class ParkCoupon { long id, userId, parkId, effectiveDate, expiredDate, capAmount; String code; int type, discount, limitTime, status; }
    static class Invoice { long id, userId, amount, createdAt; int digital, status, kind; String title, identifier, email; Long addressId; }
    static class Address {
        long id, userId, provinceId, cityId, districtId, createdAt; String receiver, mobile, postcode, detailAddress;
        int defaultValue;
    }
    static class Etc { long userId; String mobile, plateNo, etcNum; int type = 1, status = 2; long createdDate; List<String> photos = new ArrayList<>(); }
    static class Token { String accessKeyId, accessKeySecret, securityToken; long userId, expiresAt; }
    static class StoredObject { String bucket, key, contentType, etag; byte[] data; long userId; }

    private final StubServer s;
    private final Gson gson = new Gson();
    final Map<Long, Detail> details = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final List<ParkCoupon> parkCoupons = new ArrayList<>();
    final List<Invoice> invoices = new ArrayList<>();
    /** What each invoice covered: order trade numbers and recharge trade numbers already invoiced. */
    final Map<String, Long> invoicedTrades = new HashMap<>();
    /** Recharges/purchases by the number the invoice screen keys them with, in the order first seen. */
    final Map<String, Long> transactionIds = new LinkedHashMap<>();
    final Map<String, Long> firstSeen = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Etc> etcs = new ArrayList<>();
    final Map<Long, Boolean> etcPayOn = new HashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    /** The addresses of uploaded photos, by space and by feedback (the callbacks' ids). */
    final Map<String, List<String>> spacePhotos = new HashMap<>(), feedbackPhotos = new HashMap<>();
    /** Regions the address forms send by id (the ones the app's city database holds). */
    final Map<Long, String> regions = new HashMap<>();
    boolean digitalInvoiceOn = true;
    long nextId = 1;

    CouponRoutes(StubServer s) {
        this.s = s;
        s.coupon = this;
        seed(System.currentTimeMillis());
        s.route("app/coupon/newList", this::couponList);
        s.route("app/coupon/detail", this::couponDetail);
        s.route("app/couponcode/exchange", this::exchange);
        s.route("app/v3/order/impromptu/coupon/list", this::parkCouponList);

        s.route("app/v3/user/invoiceOrder/getList", this::invoiceOrderList);
        s.route("app/invoice/rechargeInvoice", this::rechargeList);
        s.route("app/v3/user/invoiceOrder/init", c -> invoiceInit(c, 1));
        s.route("app/invoice/rechargeInit", c -> invoiceInit(c, 0));
        s.route("app/invoice/init", c -> invoiceInit(c, 2));
        s.route("app/v3/user/invoiceOrder/submit", c -> invoiceSubmit(c, 1));
        s.route("app/invoice/given", c -> invoiceSubmit(c, "0".equals(c.get("type")) ? 0 : 2));
        s.route("app/invoice/history", this::invoiceHistory);
        s.route("app/v3/invoice/digital/on", c -> digitalInvoiceOn ? "1" : "0");

        s.route("app/address/list", this::addressList);
        s.route("app/address/add", this::addressAdd);
        s.route("app/address/delete", this::addressDelete);

        s.route("app/v3/etc/list", this::etcList);
        s.route("app/v3/etc/save", this::etcSave);
        s.route("app/v3/etc/edit", this::etcEdit);
        s.route("app/v3/etc/disable", this::etcDisable);
        s.route("app/v3/etc/all/disable", this::etcAllDisable);
        s.route("app/v3/etc/delete", this::etcDelete);
        s.route("app/v3/etc/update/state", this::etcUpdateState);

        s.route("app/v3/alioss/getSTSToken", this::stsToken);
        s.route("parkingapp/oss/images", this::spacePhotoCallback);
        s.route("parkingapp/oss/images/etc", this::etcPhotoCallback);
        s.route("parkingapp/oss/images/feedback", this::feedbackPhotoCallback);
        for (String bucket : BUCKETS) {
            s.httpServer.createContext("/" + bucket + "/", this::objectStore);
        }
    }

    // ---------------------------------------------------------------- data

    private void seed(long now) {
        regions.put(440000L, "广东省");
        regions.put(440300L, "深圳市");
        regions.put(440305L, "南山区");
        regions.put(440304L, "福田区");
        regions.put(440100L, "广州市");
        regions.put(440106L, "天河区");
        regions.put(110000L, "北京市");
        regions.put(110100L, "北京市");
        regions.put(110105L, "朝阳区");

        // the seeded coupons: valid from a week ago
        for (StubServer.Coupon c : s.coupons) details.computeIfAbsent(c.id, k -> new Detail()).startAt = now - 7 * DAY;

        // a user of this area's own (coupons, paid orders, invoices, addresses, ETC cards)
        StubServer.User u = new StubServer.User();
        u.id = 16290; u.mobile = "13900000015"; u.password = "123456";
        s.users.put(u.id, u);
        addCoupon(101, u.id, "5元代金券", 2, 500, 0, now - DAY, now + 30 * DAY).thresholdAmount = 2000;
        addCoupon(102, u.id, "1.5小时免时券", 3, 0, 0, now - DAY, now + 30 * DAY).freeTime = 90;
        Detail rate = addCoupon(103, u.id, "8.5折折扣券", 1, 0, 0, now - DAY, now + 30 * DAY);
        rate.discountRate = 85; rate.highest = 1000; rate.rangeType = 2;
        addCoupon(104, u.id, "已用代金券", 2, 300, 1, now - 10 * DAY, now + 30 * DAY);
        addCoupon(105, u.id, "过期代金券", 2, 800, 0, now - 40 * DAY, now - DAY);

        addCode("PARK2026A", "10元代金券", 2, 1000, 0, 30, 100);
        addCode("PARK2026OLD", "2元代金券", 2, 200, 0, 30, 0);

        parkCoupon(201, u.id, 26, 2, 0, 500, 0, now - DAY, now + 10 * DAY);
        parkCoupon(202, u.id, 27, 1, 0, 0, 120, now - DAY, now + 10 * DAY);
        parkCoupon(203, u.id, 26, 8, 1, 85, 0, now - 5 * DAY, now + 10 * DAY);

        // two paid share orders to invoice
        paidOrder(5001, u.id, 26, "B-101", now - 2 * DAY, 1500);
        paidOrder(5002, u.id, 27, "A-033", now - DAY, 2400);
    }

    private Detail addCoupon(long id, long userId, String name, int type, int amount, int used, long start, long end) {
        StubServer.Coupon c = new StubServer.Coupon();
        c.id = id; c.userId = userId; c.name = name; c.type = type; c.discountAmount = amount; c.isUsed = used;
        c.endAt = end;
        s.coupons.add(c);
        Detail d = new Detail();
        d.startAt = start;
        details.put(id, d);
        return d;
    }

    private void addCode(String code, String name, int type, int amount, long threshold, int days, int left) {
        Code c = new Code();
        c.code = code; c.name = name; c.type = type; c.discountAmount = amount; c.thresholdAmount = threshold;
        c.days = days; c.left = left;
        codes.put(code, c);
    }

    private void parkCoupon(long id, long userId, long parkId, int type, int status, int discount, int limitTime,
                            long from, long to) {
        ParkCoupon p = new ParkCoupon();
        p.id = id; p.userId = userId; p.parkId = parkId; p.type = type; p.status = status; p.discount = discount;
        p.limitTime = limitTime; p.effectiveDate = from; p.expiredDate = to; p.code = "PC" + id;
        parkCoupons.add(p);
    }

    private void paidOrder(long id, long userId, long parkId, String space, long created, long fee) {
        StubServer.Order o = new StubServer.Order();
        o.id = id; o.userId = userId; o.parkId = parkId; o.spaceCode = space; o.plateNo = "粤B54321";
        o.flags = StubServer.BOOKED | StubServer.TO_PAY | PAID; o.createdDate = created; o.startTime = created;
        o.actuallyStartTime = created; o.actuallyEndTime = created + 2 * StubServer.HOUR; o.totalFee = fee;
        o.bookType = 1; o.tradeNo = "A" + (20260000000L + id);
        s.orders.add(o);
    }

    // ---------------------------------------------------------------- coupons

    /** The user's coupons: state 0 (the default) those still usable, 1 those used or expired; one page. */
    private Object couponList(StubServer.Call c) {
        StubServer.User u = c.user();
        long now = System.currentTimeMillis();
        boolean spent = "1".equals(c.get("state"));
        List<StubServer.Coupon> mine = s.coupons.stream()
                .filter(x -> x.userId == u.id && (x.isUsed == 0 && x.endAt > now) != spent)
                .sorted(Comparator.comparingLong((StubServer.Coupon x) -> x.endAt))
                .collect(Collectors.toList());
        return s.page(c, mine, this::couponJson);
    }

    private Object couponDetail(StubServer.Call c) {
        StubServer.User u = c.user();
        long id = c.getLong("id", 0);
        for (StubServer.Coupon x : s.coupons) {
            if (x.id == id && x.userId == u.id) return couponJson(x);
        }
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "优惠券不存在");
    }

    private Map<String, Object> couponJson(StubServer.Coupon x) {
        // a coupon another area gave out: valid from when this area first saw it
        Detail d = details.computeIfAbsent(x.id, k -> {
            Detail first = new Detail();
            first.startAt = System.currentTimeMillis();
            return first;
        });
        Map<String, Object> m = StubServer.map("id", x.id, "type", x.type, "name", x.name,
                "discountAmount", x.discountAmount, "discountRate", d.discountRate, "highest", d.highest,
                "freeTime", d.freeTime, "thresholdAmount", d.thresholdAmount, "isUsed", x.isUsed,
                "startDate", date(d.startAt), "endDate", date(x.endAt), "rangeType", d.rangeType);
        if (d.rangeType != 0) {
            List<Object> parks = new ArrayList<>();
            for (StubServer.Park p : s.parks) {
                if (p.id == 26 || p.id == 27) parks.add(StubServer.map("id", p.id, "parkName", p.name));
            }
            m.put("parkList", parks);
        }
        return m;
    }

    /** A code gives its coupon once to each user while it has coupons left. */
    private Object exchange(StubServer.Call c) {
        StubServer.User u = c.user();
        String text = c.get("code") == null ? "" : c.get("code").trim().toUpperCase();
        Code code = codes.get(text);
        if (code == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "优惠码不存在");
        if (code.takenBy.contains(u.id)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "您已兑换过该优惠码");
        if (code.left <= 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "优惠码已兑换完");
        long now = System.currentTimeMillis();
        long id = s.coupons.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        Detail d = addCoupon(id, u.id, code.name, code.type, code.discountAmount, 0, now, now + code.days * DAY);
        d.thresholdAmount = code.thresholdAmount;
        d.code = code.code;
        code.left--;
        code.takenBy.add(u.id);
        return couponJson(s.coupons.get(s.coupons.size() - 1));
    }

    private Object parkCouponList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<ParkCoupon> mine = parkCoupons.stream().filter(p -> p.userId == u.id)
                .sorted(Comparator.comparingLong((ParkCoupon p) -> -p.expiredDate)).collect(Collectors.toList());
        return s.page(c, mine, p -> StubServer.map("id", p.id, "code", p.code, "type", p.type,
                "discountAmount", String.valueOf(p.discount), "discount", p.discount, "limitTime", p.limitTime,
                "capAmount", p.capAmount, "effectiveDate", p.effectiveDate, "expiredDate", p.expiredDate,
                "parkId", p.parkId, "parkName", s.park(p.parkId).name, "status", p.status));
    }

    // ---------------------------------------------------------------- invoices

    private long orderAmount(StubServer.Order o) {
        return Math.max(0, o.totalFee - o.discountFee);
    }

    /** The user's paid orders not yet invoiced, newest first. */
    private List<StubServer.Order> invoiceableOrders(StubServer.User u) {
        return s.orders.stream().filter(o -> o.userId == u.id && (o.flags & PAID) != 0
                        && (o.flags & StubServer.CANCELLED) == 0 && orderAmount(o) > 0
                        && !invoicedTrades.containsKey(o.tradeNo))
                .sorted(Comparator.comparingLong((StubServer.Order o) -> -o.createdDate)).collect(Collectors.toList());
    }

    /** The user's paid recharges and purchases (payments of no order) not yet invoiced. */
    private List<StubServer.Payment> invoiceableRecharges(StubServer.User u) {
        List<String> orderTrades = s.orders.stream().map(o -> o.tradeNo).collect(Collectors.toList());
        long now = System.currentTimeMillis();
        List<StubServer.Payment> out = new ArrayList<>();
        for (StubServer.Payment p : s.payments.values()) {
            if (p.userId != u.id || !p.paid || p.amount <= 0 || orderTrades.contains(p.tradeNo)) continue;
            transactionIds.computeIfAbsent(p.tradeNo, k -> (long) transactionIds.size() + 1);
            firstSeen.putIfAbsent(p.tradeNo, now);
            if (!invoicedTrades.containsKey(p.tradeNo)) out.add(p);
        }
        out.sort(Comparator.comparingLong(p -> -transactionIds.get(p.tradeNo)));
        return out;
    }

    private Object invoiceOrderList(StubServer.Call c) {
        List<StubServer.Order> all = invoiceableOrders(c.user());
        Map<String, Object> page = s.page(c, all, o -> StubServer.map("amount", orderAmount(o),
                "createdDate", o.createdDate, "parkName", s.park(o.parkId).name, "tradeNo", o.tradeNo,
                "spaceCode", o.spaceCode, "transactionId", o.id));
        page.put("totalAmount", all.stream().mapToLong(this::orderAmount).sum());
        return page;
    }

    private Object rechargeList(StubServer.Call c) {
        List<StubServer.Payment> all = invoiceableRecharges(c.user());
        Map<String, Object> page = s.page(c, all, p -> StubServer.map("amount", p.amount,
                "createdDate", firstSeen.get(p.tradeNo), "tradeNo", p.tradeNo,
                "transactionId", transactionIds.get(p.tradeNo)));
        page.put("totalAmount", all.stream().mapToLong(p -> p.amount).sum());
        return page;
    }

    /**
     * What an invoice request covers: kind 1 the chosen orders (tradeNoList), kind 0 the chosen recharges
     * (transactionIds), kind 2 everything not yet invoiced; chooseType 0 means all of the kind.
     * An order or recharge that is not the user's, not paid, or already invoiced is refused.
     */
    private List<String> covered(StubServer.Call c, StubServer.User u, int kind) {
        boolean chosen = "1".equals(c.get("chooseType"));
        List<String> trades = new ArrayList<>();
        List<StubServer.Order> orders = invoiceableOrders(u);
        List<StubServer.Payment> recharges = invoiceableRecharges(u);
        if (kind == 1 || kind == 2) {
            if (kind == 1 && chosen) {
                for (String t : list(c.get("tradeNoList"))) {
                    if (orders.stream().noneMatch(o -> o.tradeNo.equals(t))) {
                        throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单不可开票: " + t);
                    }
                    trades.add(t);
                }
            } else {
                orders.forEach(o -> trades.add(o.tradeNo));
            }
        }
        if (kind == 0 || kind == 2) {
            if (kind == 0 && chosen) {
                for (String id : list(c.get("transactionIds"))) {
                    StubServer.Payment p = recharges.stream()
                            .filter(x -> String.valueOf(transactionIds.get(x.tradeNo)).equals(id)).findFirst()
                            .orElseThrow(() -> new StubServer.ApiError(StubServer.BAD_REQUEST, "交易不可开票: " + id));
                    trades.add(p.tradeNo);
                }
            } else {
                recharges.forEach(p -> trades.add(p.tradeNo));
            }
        }
        return trades;
    }

    private long amountOf(List<String> trades) {
        long sum = 0;
        List<String> rest = new ArrayList<>(trades);   // each trade once: an order's own Payment is in its amount
        for (StubServer.Order o : s.orders) if (rest.remove(o.tradeNo)) sum += orderAmount(o);
        for (StubServer.Payment p : s.payments.values()) if (rest.contains(p.tradeNo)) sum += p.amount;
        return sum;
    }

    /** The amount to invoice and the title's tax number and mailing address last used (the default address). */
    private Object invoiceInit(StubServer.Call c, int kind) {
        StubServer.User u = c.user();
        long amount = amountOf(covered(c, u, kind));
        Invoice last = null;
        for (Invoice i : invoices) if (i.userId == u.id) last = i;
        Map<String, Object> m = StubServer.map("amount", amount, "identifier", last == null ? "" : last.identifier);
        Address address = addresses.stream().filter(a -> a.userId == u.id)
                .sorted(Comparator.comparingInt(a -> a.defaultValue)).findFirst().orElse(null);
        if (address != null) {
            Map<String, Object> a = addressJson(address);
            a.put("postcode", Integer.parseInt(address.postcode));
            m.put("address", a);
        }
        return m;
    }

    /** Issues the invoice: the amount must be what the chosen orders/recharges come to; a title is needed. */
    private Object invoiceSubmit(StubServer.Call c, int kind) {
        StubServer.User u = c.user();
        List<String> trades = covered(c, u, kind);
        long amount = amountOf(trades);
        if (trades.isEmpty() || amount <= 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "没有可开票的金额");
        if (c.getLong("amount", -1) != amount) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "开票金额有误");
        }
        String title = c.get("title");
        if (title == null || title.trim().isEmpty()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入发票抬头");
        Invoice i = new Invoice();
        i.id = nextId++; i.userId = u.id; i.amount = amount; i.createdAt = System.currentTimeMillis();
        i.digital = "1".equals(c.get("digital")) ? 1 : 0; i.kind = kind; i.title = title.trim();
        i.identifier = c.get("identifier"); i.email = c.get("email");
        if (i.digital == 1 && (i.email == null || !i.email.contains("@"))) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入正确电子邮箱");
        }
        if (i.digital == 0 && (empty(c.get("receiver")) || empty(c.get("mobile")) || empty(c.get("detailAddress")))) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请填写收件地址");
        }
        invoices.add(i);
        for (String t : trades) invoicedTrades.put(t, i.id);
        return "1";
    }

    /** The user's invoices, electronic ones (type 1) or paper ones (type 0), newest first. */
    private Object invoiceHistory(StubServer.Call c) {
        StubServer.User u = c.user();
        int digital = (int) c.getLong("type", 1);
        List<Invoice> mine = invoices.stream().filter(i -> i.userId == u.id && i.digital == digital)
                .sorted(Comparator.comparingLong((Invoice i) -> -i.createdAt)).collect(Collectors.toList());
        return s.page(c, mine, i -> StubServer.map("status", i.status, "createdDateTime", date(i.createdAt),
                "digital", i.digital, "amount", i.amount, "downloadLink", null));
    }

    // ---------------------------------------------------------------- addresses

    private Object addressList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<Address> mine = addresses.stream().filter(a -> a.userId == u.id)
                .sorted(Comparator.comparingInt((Address a) -> a.defaultValue).thenComparingLong(a -> a.id))
                .collect(Collectors.toList());
        return s.page(c, mine, this::addressJson);
    }

    private Map<String, Object> addressJson(Address a) {
        return StubServer.map("id", a.id, "userId", a.userId, "receiver", a.receiver, "mobile", a.mobile,
                "postcode", a.postcode, "provinceId", a.provinceId, "province", regions.get(a.provinceId),
                "cityId", a.cityId, "city", regions.get(a.cityId), "districtId", a.districtId,
                "district", regions.get(a.districtId), "detailAddress", a.detailAddress,
                "createdDate", date(a.createdAt), "defaultValue", a.defaultValue);
    }

    /** At most three addresses a user; the region ids must be known; a new default one ends the old default. */
    private Object addressAdd(StubServer.Call c) {
        StubServer.User u = c.user();
        if (addresses.stream().filter(a -> a.userId == u.id).count() >= 3) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "最多添加三个收件地址");
        }
        Address a = new Address();
        a.receiver = c.get("receiver"); a.mobile = c.get("mobile"); a.detailAddress = c.get("detailAddress");
        a.postcode = c.get("postCode");
        if (empty(a.receiver) || empty(a.mobile) || empty(a.detailAddress) || a.postcode == null
                || !a.postcode.matches("\\d{6}")) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "地址信息不完整");
        }
        a.provinceId = c.getLong("provinceId", 0); a.cityId = c.getLong("cityId", 0);
        a.districtId = c.getLong("districtId", 0);
        if (!regions.containsKey(a.provinceId) || !regions.containsKey(a.cityId)) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择所在地区");
        }
        boolean isDefault = "1".equals(c.get("isDefault"));
        if (isDefault) addresses.stream().filter(x -> x.userId == u.id).forEach(x -> x.defaultValue = 2);
        a.id = nextId++; a.userId = u.id; a.createdAt = System.currentTimeMillis();
        a.defaultValue = isDefault ? 1 : 2;
        addresses.add(a);
        return addressJson(a);
    }

    private Object addressDelete(StubServer.Call c) {
        StubServer.User u = c.user();
        long id = c.getLong("id", 0);
        if (!addresses.removeIf(a -> a.id == id && a.userId == u.id)) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "地址不存在");
        }
        return "1";
    }

    // ---------------------------------------------------------------- ETC

    /** The user's cards, and whether ETC pay is off for the user (disabled 1, the start) or on (0). */
    private Object etcList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<Etc> mine = etcs.stream().filter(e -> e.userId == u.id)
                .sorted(Comparator.comparingLong((Etc e) -> e.createdDate)).collect(Collectors.toList());
        Map<String, Object> page = s.page(c, mine, e -> StubServer.map("userId", String.valueOf(e.userId),
                "mobile", e.mobile, "plateNo", e.plateNo, "etcNum", e.etcNum, "type", e.type, "status", e.status,
                "createdDate", e.createdDate));
        page.put("disabled", etcPayOn.getOrDefault(u.id, false) ? 0 : 1);
        return page;
    }

    private Etc card(StubServer.User u, String etcNum, String plateNo) {
        for (Etc e : etcs) {
            if (e.userId == u.id && e.etcNum.equals(etcNum) && (plateNo == null || e.plateNo.equals(plateNo))) return e;
        }
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "ETC记录不存在");
    }

    private void checkCard(String plateNo, String etcNum) {
        if (empty(plateNo) || plateNo.length() < 7) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车牌号有误");
        if (etcNum == null || !etcNum.matches("\\d{4}")) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入ETC卡号后4位");
        }
    }

    /** Binds a card (the last four digits) to a plate; one card per plate. It waits for its papers (type 1). */
    private Object etcSave(StubServer.Call c) {
        StubServer.User u = c.user();
        String plateNo = c.get("plateNo"), etcNum = c.get("etcNum");
        checkCard(plateNo, etcNum);
        if (etcs.stream().anyMatch(e -> e.plateNo.equals(plateNo))) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该车牌已绑定ETC");
        }
        Etc e = new Etc();
        e.userId = u.id; e.mobile = u.mobile; e.plateNo = plateNo; e.etcNum = etcNum;
        e.createdDate = System.currentTimeMillis();
        etcs.add(e);
        return "1";
    }

    /** Changes a card's plate and number, found by the old ones; a changed card needs its papers again. */
    private Object etcEdit(StubServer.Call c) {
        StubServer.User u = c.user();
        Etc e = card(u, c.get("oldEtcNum"), c.get("oldPlateNo"));
        String plateNo = c.get("newPlateNo"), etcNum = c.get("newEtcNum");
        checkCard(plateNo, etcNum);
        if (etcs.stream().anyMatch(x -> x != e && x.plateNo.equals(plateNo))) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该车牌已绑定ETC");
        }
        if (!e.plateNo.equals(plateNo) || !e.etcNum.equals(etcNum)) {
            e.plateNo = plateNo; e.etcNum = etcNum; e.type = 1; e.photos.clear();
        }
        return "1";
    }

    /** One card on (disable 2) or off (1); a card the system stopped (status 4) stays as it is. */
    private Object etcDisable(StubServer.Call c) {
        StubServer.User u = c.user();
        Etc e = card(u, c.get("etcNum"), null);
        if (e.status == 4) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请联系客服开启ETC支付");
        int disable = (int) c.getLong("disable", 0);
        if (disable != 1 && disable != 2) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "参数有误");
        e.status = disable;
        return "1";
    }

    /** ETC pay for all the user's cards on (disable 0) or off (1). */
    private Object etcAllDisable(StubServer.Call c) {
        StubServer.User u = c.user();
        String disable = c.get("disable");
        if (!"0".equals(disable) && !"1".equals(disable)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "参数有误");
        etcPayOn.put(u.id, "0".equals(disable));
        return "1";
    }

    private Object etcDelete(StubServer.Call c) {
        StubServer.User u = c.user();
        Etc e = card(u, c.get("etcNum"), null);
        etcs.remove(e);
        return "1";
    }

    /** After its photos arrived: a card waiting for its papers (type 1) with a photo stored goes to review (2). */
    private Object etcUpdateState(StubServer.Call c) {
        StubServer.User u = c.user();
        Etc e = card(u, c.get("etcNum"), null);
        if (e.type == 1 && !e.photos.isEmpty()) e.type = 2;
        return StubServer.map("etcNum", e.etcNum, "type", e.type);
    }

    // ---------------------------------------------------------------- upload

    /** A short-lived STS credential for the signed-in user's uploads. */
    private Object stsToken(StubServer.Call c) {
        StubServer.User u = c.user();
        Token t = new Token();
        t.accessKeyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        t.accessKeySecret = UUID.randomUUID().toString().replace("-", "");
        t.securityToken = UUID.randomUUID().toString().replace("-", "");
        t.userId = u.id; t.expiresAt = System.currentTimeMillis() + 3600_000L;
        tokens.put(t.securityToken, t);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return StubServer.map("accessKeyId", t.accessKeyId, "accessKeySecret", t.accessKeySecret,
                "securityToken", t.securityToken, "expiration", iso.format(new Date(t.expiresAt)));
    }

    /** The address an uploaded object is served from. */
    String objectUrl(String bucket, String key) {
        return s.url() + "/" + bucket + "/" + key;
    }

    /** A space's photo (its type: 0 the space, 1 identity, 2 property papers) kept under the space. */
    private Object spacePhotoCallback(StubServer.Call c) {
        String url = storedUrl(c);
        spacePhotos.computeIfAbsent(c.get("spaceId"), k -> new ArrayList<>()).add(c.get("type") + ":" + url);
        long spaceId = c.getLong("spaceId", -1);
        for (StubServer.Space space : s.spaces) {
            if (space.id == spaceId) space.images.add(StubServer.map("type", (int) c.getLong("type", 0), "url", url));
        }
        return StubServer.map("url", url, "spaceId", c.get("spaceId"));
    }

    /** A photo of an order's feedback, kept under the feedback. */
    private Object feedbackPhotoCallback(StubServer.Call c) {
        String url = storedUrl(c);
        feedbackPhotos.computeIfAbsent(c.get("feedbackId"), k -> new ArrayList<>()).add(url);
        return StubServer.map("url", url, "feedbackId", c.get("feedbackId"));
    }

    private String storedUrl(StubServer.Call c) {
        if (c.get("object") == null || !objects.containsKey(c.get("bucket") + "/" + c.get("object"))) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "图片不存在");
        }
        return objectUrl(c.get("bucket"), c.get("object"));
    }

    /**
     * An ETC card's photo (type 2 the driving licence, 1 the ID card) kept with the card of the user who
     * uploaded it (the app may send no userId: the store knows whose credential stored the object).
     */
    private Object etcPhotoCallback(StubServer.Call c) {
        String object = c.get("object");
        StoredObject stored = object == null ? null : objects.get(c.get("bucket") + "/" + object);
        if (stored == null) {
            throw new StubServer.ApiError(StubServer.NOT_FOUND, "图片不存在");
        }
        for (Etc e : etcs) {
            if (e.userId == stored.userId && e.etcNum.equals(c.get("etcNum"))) {
                e.photos.add(c.get("type") + ":" + objectUrl(c.get("bucket"), object));
                return StubServer.map("url", objectUrl(c.get("bucket"), object), "etcNum", e.etcNum);
            }
        }
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "ETC记录不存在");
    }

    /**
     * The object store: PUT stores the object when the request carries a security token that this server
     * issued and has not expired, then runs the upload's callback (x-oss-callback, x-oss-callback-var) and
     * answers with the callback's answer; GET serves a stored object.
     */
    private void objectStore(HttpExchange ex) throws IOException {
        try {
            store(ex);
        } catch (RuntimeException | IOException e) {
            System.err.println("[stub server] object store: " + e);
            e.printStackTrace();
            send(ex, 500, "application/xml", error("InternalError", String.valueOf(e)));
        }
    }

    private void store(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+", "");
        int slash = path.indexOf('/');
        String bucket = path.substring(0, slash), key = path.substring(slash + 1);
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            StoredObject o = objects.get(bucket + "/" + key);
            if (o == null) {
                send(ex, 404, "application/xml", error("NoSuchKey", "The specified key does not exist."));
            } else {
                send(ex, 200, o.contentType, o.data);
            }
            return;
        }
        // Any method other than GET and PUT gets 405 here, so HEAD, DELETE and POST uploads on an
        // object are refused, whereas OSS serves all of these on objects.
        if (!"PUT".equals(method)) {
            send(ex, 405, "application/xml", error("MethodNotAllowed", method));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        Token t = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The credential only has to be a token this server issued, not yet expired, whose key id
        // appears somewhere in the Authorization header. The header's signature is never checked,
        // unlike OSS, which recomputes it with the credential's secret and refuses a mismatch.
        if (t == null || t.expiresAt < System.currentTimeMillis() || auth == null || !auth.contains(t.accessKeyId)) {
            send(ex, 403, "application/xml", error("InvalidAccessKeyId", "The security token is not valid."));
            return;
        }
        StoredObject o = new StoredObject();
        o.bucket = bucket; o.key = key; o.data = body; o.userId = t.userId;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        o.contentType = type == null ? "application/octet-stream" : type;
        try {
            o.etag = hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase();
        } catch (Exception e) {
            throw new IOException(e);
        }
        objects.put(bucket + "/" + key, o);
        ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
        if (callback == null) {
            send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        JsonObject cb = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8))
                .getAsJsonObject();
        Map<String, String> vars = new HashMap<>();
        String varHeader = ex.getRequestHeaders().getFirst("x-oss-callback-var");
        if (varHeader != null) {
            JsonObject v = JsonParser.parseString(new String(Base64.getDecoder().decode(varHeader),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            v.entrySet().forEach(e -> vars.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        }
        vars.put("bucket", bucket);
        vars.put("object", key);
        vars.put("etag", o.etag);
        vars.put("size", String.valueOf(body.length));
        vars.put("mimeType", o.contentType);
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(cb.get("callbackBody").getAsString());
        StringBuffer filled = new StringBuffer();
        while (m.find()) {
            String value = vars.get(m.group(1));
            m.appendReplacement(filled, Matcher.quoteReplacement(value == null ? "null" : gson.toJson(value)));
        }
        m.appendTail(filled);
        // the callback goes to this server when its address is one of the hosts the app's setting replaces
        String target = cb.get("callbackUrl").getAsString()
                .replaceFirst("^https?://(www|pm)\\.parkingapp\\.example", s.url());
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", cb.has("callbackBodyType")
                ? cb.get("callbackBodyType").getAsString() : "application/x-www-form-urlencoded");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(filled.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] answer;
        try (InputStream in = conn.getInputStream()) {
            answer = readAll(in);
        }
        JsonObject envelope = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
        // The callback is judged only by the code field of the JSON envelope it answers with. A
        // reply that is not 2xx makes getInputStream throw, which objectStore turns into a 500
        // InternalError. OSS instead answers 203 CallbackFailed whenever the callback server
        // fails.
        if (envelope.get("code").getAsInt() != StubServer.OK) {
            // On a failed callback the stored object is removed, so a later GET of it gives 404
            // NoSuchKey. OSS keeps the uploaded object and only reports the failed callback with
            // 203 CallbackFailed.
            objects.remove(bucket + "/" + key);
            send(ex, 203, "application/xml", error("CallbackFailed", envelope.get("desc").getAsString()));
            return;
        }
        send(ex, 200, "application/json", answer);
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- helpers

    private static List<String> list(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String part : text.replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
