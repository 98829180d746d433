// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// My orders: an order's detail, cancel with reasons, moving to another space, remarks and marks, the
// order's QR code, self-help options, appeals, feedback reports, the owner's orders on his spaces,
// temporary (pay-as-you-leave) payments and invoice requests. Orders are the shared s.orders; their
// flags are bits as the order screens read them: 1 booked, 2 cancelled, 4 booking fee paid, 8 entered,
// 0x10 left, 0x20 paid, 0x40 under review (appealed), 0x400 space moved, 0x800 closed, 0x1000 reviewed,
// 0x2000 remarked.
package com.elbezo.stubserver;

import static com.elbezo.stubserver.StubServer.map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class OrderRoutes {
    static final int FEE_PAID = 4, LEFT = 0x10, PAID = 0x20, REVIEW = 0x40, MOVED = 0x400, CLOSED = 0x800,
            REMARKED = 0x2000;
    /** Free cancellation lasts this long after booking; a move of space is possible until this long before the end. */
    static final long FREE_CANCEL = 15 * StubServer.MINUTE, ADJUST_BEFORE_END = 30 * StubServer.MINUTE;
    /** Overtime is charged at the space's price times one and this. */
    static final double OVERTIME_RATE = 0.5;
    /** An appeal may be made within this time after leaving. */
    static final long APPEAL_WITHIN = 2 * StubServer.DAY;

    /** What this area keeps about an order beyond the shared Order. */
    static class Extra {
        String cause, additional, adjustReason, remarkComment, remarkTags, appealAdditions;
        long spaceId, appealReason; int remarkStar; boolean shared;
    }
    static class Option { long id; int type, typ; String title, content, alert; }
    static class Report { long id, userId, typeId; String tradeNo, mobile, description; }
    /** A paid temporary stay (paid by plate at a park's gate, no booking). */
    static class TempPay {
        String prepayId, tradeNo, carNo; long userId, parkId, enterTime, leaveTime, paymentTime;
        int totalAmount, paidAmount, payType, expireDayNum, invoiceAccessible; List<String> couponNames = new ArrayList<>();
    }

    private final StubServer s;
    private final Map<Long, Extra> extras = new HashMap<>();
    private final List<Option> options = new ArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> markTags = new HashMap<>();
    private final List<Map<String, Object>> feedbackTypes = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<TempPay> tempPays = new ArrayList<>();
    /** Invoice requests: the paid trade number and the invoice page handed out for it. */
    final Map<String, String> invoices = new HashMap<>();

    static final Map<StubServer, OrderRoutes> BY_SERVER = new java.util.concurrent.ConcurrentHashMap<>();

    OrderRoutes(StubServer s) {
        this.s = s;
        BY_SERVER.put(s, this);
        seed(System.currentTimeMillis());
        s.route("app/v3/order/get", this::orderGet);
        s.route("app/v3/order/newCancel", this::cancel);
        s.route("app/v3/space/new/adjust/list", this::adjustList);
        s.route("app/v3/order/modifySpace", this::modifySpace);
        s.route("app/v3/park/get/location", this::location);
        s.route("app/v3/activity/isShared", this::isShared);
        s.route("app/share/information", this::shareInformation);
        s.route("app/mark/comments", c -> markTags.entrySet().stream()
                .collect(Collectors.toMap(e -> String.valueOf(e.getKey()), Map.Entry::getValue)));
        s.route("app/v3/mark/submit", this::markSubmit);
        s.route("app/v3/order/create/qrcode", this::qrcode);
        s.route("app/v3/selfhelp/options", this::selfhelpOptions);
        s.route("app/v3/order/isAppeal", this::isAppeal);
        s.route("app/v3/order/appeal", this::appeal);
        s.route("app/orderFeedback/allTypes", c -> feedbackTypes);
        s.route("app/orderFeedback/report", this::feedbackReport);
        s.route("app/v3/order/ownerList", this::ownerList);
        s.route("app/v3/owner/order/get", this::ownerOrderGet);
        s.route("app/v3/payment/list/temp", this::tempList);
        s.route("pmc/temp/order/detail", this::tempDetail);
        s.route("app/v3/invoice/request/gen", this::invoice);
    }

    private void seed(long now) {
        option(1000001, 1, 200, "车位被占用", "预约的车位已被其他车辆占用", "请描述车位被占用的情况");
        option(1000002, 1, 200, "车位难以停放", "车位过窄或有障碍物", "请描述车位的情况");
        option(1000008, 2, 200, "停车费有误", "停车费与实际停车时长不符", "请描述停车费的问题");
        option(1000009, 2, 200, "进出场时间有误", "记录的进出场时间与实际不符", "请填写实际的进出场时间");
        option(1000010, 2, 300, "优惠未抵扣", "优惠券或活动优惠未抵扣", "请填写未抵扣的优惠");
        String[][] tags = {
                {"车位难找", "收费太贵", "服务差"}, {"车位难找", "位置偏僻"}, {"一般", "价格适中"},
                {"车位好找", "价格实惠"}, {"车位好找", "价格实惠", "服务周到", "出入方便"}};
        for (int star = 1; star <= 5; star++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < tags[star - 1].length; i++) list.add(map("id", star * 100 + i + 1, "name", tags[star - 1][i]));
            markTags.put(star, list);
        }
        String[] types = {"车位被占", "道闸不抬杆", "车位难找", "收费问题", "其他问题"};
        for (int i = 0; i < types.length; i++) feedbackTypes.add(map("id", i + 1, "name", types[i]));

        // user 16280's temporary stays: one paid and left (invoice open), one paid ahead and still parked
        TempPay left = tempPay("P2026120001", 16280, 28, "粤B12345", now - 2 * StubServer.DAY - 3 * StubServer.HOUR,
                now - 2 * StubServer.DAY, 2400, 1600, 2, 1);
        left.couponNames.add("停车立减8元");
        tempPays.add(left);
        tempPays.add(tempPay("P2026120002", 16280, 26, "粤B12345", now - 40 * StubServer.MINUTE, 0, 600, 600, 0, 0));
    }

    private void option(long id, int type, int typ, String title, String content, String alert) {
        Option o = new Option();
        o.id = id; o.type = type; o.typ = typ; o.title = title; o.content = content; o.alert = alert;
        options.add(o);
    }

    TempPay tempPay(String prepayId, long userId, long parkId, String carNo, long enter, long leave, int total,
                    int paid, int payType, int invoiceAccessible) {
        TempPay t = new TempPay();
        t.prepayId = prepayId; t.tradeNo = "T" + prepayId.substring(1); t.userId = userId; t.parkId = parkId;
        t.carNo = carNo; t.enterTime = enter; t.leaveTime = leave; t.totalAmount = total; t.paidAmount = paid;
        t.payType = payType; t.paymentTime = leave > 0 ? leave : enter + 30 * StubServer.MINUTE; t.expireDayNum = 30;
        t.invoiceAccessible = invoiceAccessible;
        return t;
    }

    // ---------------------------------------------------------------- rules

    private Extra extra(StubServer.Order o) {
        return extras.computeIfAbsent(o.id, k -> new Extra());
    }

    /** The signed-in user's order with this trade number. */
    private StubServer.Order mine(StubServer.Call c) {
        StubServer.User u = c.user();
        String tradeNo = c.get("tradeNo");
        for (StubServer.Order o : s.orders) {
            if (o.userId == u.id && o.tradeNo != null && o.tradeNo.equals(tradeNo)) return o;
        }
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
    }

    static boolean has(StubServer.Order o, int flag) {
        return (o.flags & flag) == flag;
    }

    /** Waiting to enter: booked, neither cancelled, closed, entered nor left. */
    static boolean canCancel(StubServer.Order o) {
        return (o.flags & (StubServer.CANCELLED | CLOSED | StubServer.ENTERED | LEFT)) == 0;
    }

    static long adjustDeadline(StubServer.Order o) {
        long end = o.availableEndTime > 0 ? o.availableEndTime : o.actuallyStartTime + 2 * StubServer.HOUR;
        return end - ADJUST_BEFORE_END;
    }

    /** The space an order stands on: a shared space of s.spaces, else one this area names for it. */
    private StubServer.Space space(StubServer.Order o) {
        for (StubServer.Space sp : s.spaces) {
            if (sp.parkId == o.parkId && sp.spaceCode != null && sp.spaceCode.equals(o.spaceCode)) return sp;
        }
        return null;
    }

    private long spaceId(StubServer.Order o) {
        StubServer.Space sp = space(o);
        if (sp != null) return sp.id;
        Extra e = extra(o);
        if (e.spaceId == 0 && o.spaceCode != null) e.spaceId = 900000 + o.id;
        return e.spaceId;
    }

    /** What the owner of the space earns: the parking fee less the platform's fifth, once the car has left. */
    static long ownerIncome(StubServer.Order o) {
        return (o.flags & (LEFT | PAID)) != 0 ? o.totalFee * 80 / 100 : 0;
    }

    Map<String, Object> detailJson(StubServer.Order o) {
        Map<String, Object> m = s.orderJson(o);
        long spaceId = spaceId(o);
        m.put("spaceId", spaceId);
        @SuppressWarnings("unchecked")
        Map<String, Object> spaceInfo = (Map<String, Object>) m.get("spaceInfo");
        spaceInfo.put("spaceId", spaceId);
        m.put("freeCancelDeadline", o.createdDate + FREE_CANCEL);
        m.put("enterDeadline", o.availableStartTime > 0 ? o.availableStartTime + 10 * StubServer.MINUTE : 0);
        m.put("adjustDeadline", has(o, StubServer.ENTERED) ? adjustDeadline(o) : 0);
        m.put("ownerIncome", ownerIncome(o));
        m.put("chargeRate", OVERTIME_RATE);
        return m;
    }

    // ---------------------------------------------------------------- order detail and its actions

    /** The order; one that has left unpaid gets its rest (fee less booking fee and discount) to pay. */
    private Object orderGet(StubServer.Call c) {
        StubServer.Order o = mine(c);
        long rest = o.totalFee - o.bookFee - o.discountFee;
        if (has(o, LEFT) && !has(o, PAID) && rest > 0) {
            StubServer.Payment p = s.payments.get(o.tradeNo);
            if (p == null || p.paid || p.amount != rest) {
                s.addPayment(o.tradeNo, o.userId, rest, () -> o.flags |= PAID);
            }
        }
        return detailJson(o);
    }

    /** Cancels an order that waits to enter; a booking fee paid is refunded within the free time. Answers "1". */
    private Object cancel(StubServer.Call c) {
        StubServer.Order o = mine(c);
        if (!canCancel(o)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单当前状态不可取消");
        long now = System.currentTimeMillis();
        StubServer.Payment paid = s.payments.get(o.tradeNo);
        if (has(o, FEE_PAID) && paid != null && paid.paid && now <= o.createdDate + FREE_CANCEL) {
            s.users.get(o.userId).cash += paid.amount;
        }
        o.flags |= StubServer.CANCELLED;
        o.cancelledDate = now;
        Extra e = extra(o);
        e.cause = c.get("cause");
        e.additional = c.get("additional");
        return "1";
    }

    /** Listed spaces of the order's park that are free, and the park's temporary parking while it has room. */
    private Object adjustList(StubServer.Call c) {
        StubServer.Order o = mine(c);
        List<Map<String, Object>> all = new ArrayList<>();
        if (has(o, StubServer.ENTERED) && !has(o, LEFT)) {
            StubServer.Park p = s.park(o.parkId);
            StubServer.Price pr = p.prices.isEmpty() ? new StubServer.Price() : p.prices.get(0);
            long until = o.availableEndTime > 0 ? o.availableEndTime : System.currentTimeMillis() + 2 * StubServer.HOUR;
            for (StubServer.Space sp : s.spaces) {
                if (sp.listed && sp.parkId == o.parkId && !busy(sp)) {
                    all.add(map("spaceId", sp.id, "spaceName", sp.spaceCode, "price", pr.unitPrice,
                            "minute", pr.unitMinutes, "availableTime", until));
                }
            }
            if (o.availableStartTime > 0 && s.availableSpaces(p) > 0) {
                all.add(map("spaceId", 0, "spaceName", "临停车位", "price", pr.unitPrice, "minute", pr.unitMinutes,
                        "availableTime", until));
            }
        }
        int page = (int) Math.max(1, c.getLong("page", 1)), size = (int) Math.max(1, c.getLong("count", 10));
        List<Map<String, Object>> list = all.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList());
        return map("total", all.size(), "page", page, "size", size, "list", list);
    }

    private boolean busy(StubServer.Space sp) {
        return s.orders.stream().anyMatch(o -> o.parkId == sp.parkId && sp.spaceCode.equals(o.spaceCode)
                && (o.flags & (StubServer.CANCELLED | LEFT | CLOSED)) == 0);
    }

    /** Moves an entered order to another free space of its park (or to temporary parking), once, before the deadline. */
    private Object modifySpace(StubServer.Call c) {
        StubServer.Order o = mine(c);
        if (!has(o, StubServer.ENTERED) || has(o, LEFT) || has(o, MOVED)) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单当前状态不可调位");
        }
        if (System.currentTimeMillis() > adjustDeadline(o)) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "抱歉，订单已过可调位时间");
        }
        String spaceId = c.get("spaceId");
        Extra e = extra(o);
        if (spaceId == null || spaceId.isEmpty()) {   // to the park's temporary parking
            o.availableStartTime = 0;
            o.spaceCode = null;
            e.spaceId = 0;
        } else {
            StubServer.Space target = null;
            for (StubServer.Space sp : s.spaces) {
                if (String.valueOf(sp.id).equals(spaceId) && sp.listed && sp.parkId == o.parkId && !busy(sp)) target = sp;
            }
            if (target == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该车位已不可用");
            o.spaceCode = target.spaceCode;
        }
        o.flags |= MOVED;
        e.adjustReason = c.get("rId") != null ? c.get("rId") : c.get("additions");
        return detailJson(o);
    }

    /** Where a space is: its park's position. */
    private Object location(StubServer.Call c) {
        long spaceId = c.getLong("spaceId", -1);
        long parkId = -1;
        for (StubServer.Space sp : s.spaces) if (sp.id == spaceId) parkId = sp.parkId;
        for (Map.Entry<Long, Extra> e : extras.entrySet()) {
            if (e.getValue().spaceId == spaceId && spaceId > 0) {
                for (StubServer.Order o : s.orders) if (o.id == e.getKey()) parkId = o.parkId;
            }
        }
        if (parkId < 0) throw new StubServer.ApiError(StubServer.NOT_FOUND, "车位不存在");
        StubServer.Park p = s.park(parkId);
        return map("gislatitude", p.lat, "gislongitude", p.lng, "gisprecision", "1", "parkId", p.id);
    }

    /** "1" once the order's red packet was shared, else "0". */
    private Object isShared(StubServer.Call c) {
        StubServer.Order o = mine(c);
        return extra(o).shared ? "1" : "0";
    }

    /** The red packet a paid order may share. */
    private Object shareInformation(StubServer.Call c) {
        StubServer.Order o = mine(c);
        if (!has(o, PAID)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单未支付");
        return map("icon", "/img/share-icon.png", "title", "送你一个停车红包", "description",
                "我在" + s.park(o.parkId).name + "用共享停车停了车，送你一个停车红包", "link", "",
                "code", "R" + o.tradeNo, "activityId", 1, "tradeNo", o.tradeNo);
    }

    /** A remark on a paid order: 1 to 5 stars, tags of that star count, a comment. */
    private Object markSubmit(StubServer.Call c) {
        StubServer.Order o = mine(c);
        int star = (int) c.getLong("star", 0);
        if (star < 1 || star > 5) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请给车位评分!");
        if (!has(o, LEFT) || !has(o, PAID)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单未完成，不能评价");
        if (has(o, REMARKED)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已评价");
        Set<String> allowed = markTags.get(star).stream().map(m -> String.valueOf(m.get("id"))).collect(Collectors.toSet());
        String tags = c.get("tags") == null ? "" : c.get("tags");
        for (String t : tags.split(";")) {
            if (!t.isEmpty() && !allowed.contains(t)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "评价标签有误");
        }
        Extra e = extra(o);
        e.remarkStar = star;
        e.remarkTags = tags;
        e.remarkComment = c.get("comment");
        o.flags |= REMARKED;
        return "1";
    }

    /** The order's code (its trade number) as a QR code PNG, Base64, for an order not yet left. */
    private Object qrcode(StubServer.Call c) {
        StubServer.Order o = mine(c);
        if ((o.flags & (StubServer.CANCELLED | CLOSED | LEFT)) != 0) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已结束");
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(o.tradeNo, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return map("url", Base64.getEncoder().encodeToString(out.toByteArray()));
        } catch (Exception e) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "二维码生成失败");
        }
    }

    /** Self-help options: type 1 the reasons to move space, type 2 the reasons of an appeal. */
    private Object selfhelpOptions(StubServer.Call c) {
        c.user();
        int type = (int) c.getLong("type", 0);
        List<Object> out = new ArrayList<>();
        int seq = 0;
        for (Option o : options) {
            if (o.type == type) {
                out.add(map("id", o.id, "typ", o.typ, "title", o.title, "content", o.content, "alert", o.alert,
                        "seq", ++seq, "disabled", 0, "deleted", 0));
            }
        }
        return out;
    }

    private Object isAppeal(StubServer.Call c) {
        return extra(mine(c)).appealReason != 0 ? "1" : "0";
    }

    /** An appeal of a left order within two days of leaving, once: the order goes under review. */
    private Object appeal(StubServer.Call c) {
        StubServer.Order o = mine(c);
        Extra e = extra(o);
        if (!has(o, LEFT)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单未结束，不能申诉");
        if (e.appealReason != 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已申诉");
        if (o.actuallyEndTime > 0 && System.currentTimeMillis() - o.actuallyEndTime > APPEAL_WITHIN) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "订单已超过申诉时间");
        }
        long rId = c.getLong("rId", 0);
        if (options.stream().noneMatch(x -> x.id == rId && x.type == 2)) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "申诉原因有误");
        }
        e.appealReason = rId;
        e.appealAdditions = c.get("additions");
        o.flags |= REVIEW;
        return "1";
    }

    /** A problem report on an order; answers the report's id (the key its photos are uploaded under). */
    private Object feedbackReport(StubServer.Call c) {
        StubServer.Order o = mine(c);
        long typeId = c.getLong("typeId", 0);
        if (feedbackTypes.stream().noneMatch(t -> ((Integer) t.get("id")) == typeId)) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择问题类型");
        }
        Report r = new Report();
        r.id = reports.size() + 1; r.userId = o.userId; r.typeId = typeId; r.tradeNo = o.tradeNo;
        r.mobile = c.get("mobile"); r.description = c.get("description");
        reports.add(r);
        return String.valueOf(r.id);
    }

    // ---------------------------------------------------------------- the owner's orders

    private boolean ownedBy(StubServer.Order o, long ownerId) {
        StubServer.Space sp = space(o);
        return sp != null && sp.ownerId == ownerId;
    }

    /** Orders (not cancelled) on the signed-in owner's spaces, newest first, one page. */
    private Object ownerList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<StubServer.Order> found = s.orders.stream()
                .filter(o -> ownedBy(o, u.id) && !has(o, StubServer.CANCELLED))
                .sorted(Comparator.comparingLong((StubServer.Order o) -> -o.createdDate)).collect(Collectors.toList());
        return s.page(c, found, o -> {
            Map<String, Object> m = s.orderJson(o);
            m.put("ownerIncome", ownerIncome(o));
            return m;
        });
    }

    private Object ownerOrderGet(StubServer.Call c) {
        StubServer.User u = c.user();
        for (StubServer.Order o : s.orders) {
            if (o.tradeNo.equals(c.get("tradeNo")) && ownedBy(o, u.id)) return detailJson(o);
        }
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
    }

    // ---------------------------------------------------------------- temporary stays, invoices

    private Object tempList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<TempPay> mine = tempPays.stream().filter(t -> t.userId == u.id)
                .sorted(Comparator.comparingLong((TempPay t) -> -t.paymentTime)).collect(Collectors.toList());
        return s.page(c, mine, t -> map("amount", t.paidAmount, "carNo", t.carNo, "parkName", s.park(t.parkId).name,
                "payType", t.payType, "tradeNo", t.tradeNo, "createdTimestamp", t.paymentTime,
                "expireDayNum", t.expireDayNum, "invoiceAccessible", t.invoiceAccessible, "prepayId", t.prepayId));
    }

    private TempPay tempPay(StubServer.User u, String prepayId, String tradeNo) {
        for (TempPay t : tempPays) {
            if (t.userId == u.id && (t.prepayId.equals(prepayId) || t.tradeNo.equals(tradeNo))) return t;
        }
        return null;
    }

    private Object tempDetail(StubServer.Call c) {
        TempPay t = tempPay(c.user(), c.get("prepayId"), c.get("tradeNo"));
        if (t == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        List<Object> coupons = new ArrayList<>();
        for (String name : t.couponNames) coupons.add(map("couponName", name, "status", 2, "tradeNo", t.tradeNo));
        return map("tradeNo", t.tradeNo, "prepayId", t.prepayId, "parkName", s.park(t.parkId).name, "carNo", t.carNo,
                "enterTime", t.enterTime, "leaveTime", t.leaveTime, "expireDayNum", t.expireDayNum,
                "totalAmount", t.totalAmount, "paidAmount", t.paidAmount, "payType", t.payType,
                "paymentTime", t.paymentTime, "invoiceAccessible", t.invoiceAccessible, "coupons", coupons);
    }

    /**
     * The invoice page for something the user paid: type 1 a temporary stay (by its prepay id) or an
     * order, type 2 a month rent (a settled payment by its trade number). Asking again gives the same page.
     */
    private Object invoice(StubServer.Call c) {
        StubServer.User u = c.user();
        String tradeNo = c.get("tradeNo");
        int type = (int) c.getLong("type", 1);
        long amount = -1;
        if (type == 1) {
            TempPay t = tempPay(u, tradeNo, tradeNo);
            if (t != null) amount = t.invoiceAccessible == 1 ? t.paidAmount : 0;
            for (StubServer.Order o : s.orders) {
                if (o.userId == u.id && o.tradeNo.equals(tradeNo)) amount = has(o, PAID) ? o.totalFee - o.discountFee : 0;
            }
        } else {
            StubServer.Payment p = s.payments.get(tradeNo);
            if (p != null && p.userId == u.id) amount = p.paid ? p.amount : 0;
        }
        if (amount < 0) throw new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在");
        if (amount == 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该订单不可开票");
        long paid = amount;
        return invoices.computeIfAbsent(tradeNo, k -> s.url() + "/h5/invoice.html?code=" + k + "&amount=" + paid);
    }

    // ---------------------------------------------------------------- for tests: state as the booking leaves it

    /**
     * Adds an order of the user with this mobile on a space of the park, booked now (the newest order) for
     * two hours, with a booking fee of 5 yuan; with the entered or left flags it entered a minute ago, with
     * left it has just left and its parking fee is 15 yuan. Answers its trade number.
     */
    public static String addOrder(StubServer s, String mobile, long parkId, String spaceCode, int flags) {
        synchronized (s) {
            long now = System.currentTimeMillis();
            StubServer.Order o = new StubServer.Order();
            o.id = s.orders.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            o.userId = s.users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().get().id;
            o.parkId = parkId; o.spaceCode = spaceCode; o.flags = flags; o.bookType = 1;
            o.plateNo = s.plates.stream().filter(p -> p.userId == o.userId).map(p -> p.plateNo).findFirst().orElse("粤B00000");
            o.tradeNo = "A" + (20260000000L + o.id);
            o.createdDate = Math.max(now, s.orders.stream().mapToLong(x -> x.createdDate).max().orElse(0) + 1);
            o.availableStartTime = o.createdDate;
            o.availableEndTime = now + 2 * StubServer.HOUR;
            o.startTime = now + 20 * StubServer.MINUTE;
            o.bookFee = 500;
            if ((flags & (StubServer.ENTERED | LEFT)) != 0) o.actuallyStartTime = now - StubServer.MINUTE;
            if ((flags & LEFT) != 0) {
                o.actuallyEndTime = now;
                o.totalFee = 1500;
            }
            s.orders.add(o);
            return o.tradeNo;
        }
    }

    /** Adds a user with this mobile (password 123456, no money) unless there is one. */
    public static void addUser(StubServer s, String mobile) {
        synchronized (s) {
            if (s.users.values().stream().anyMatch(u -> u.mobile.equals(mobile))) return;
            StubServer.User u = new StubServer.User();
            u.id = s.users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            u.mobile = mobile;
            u.password = "123456";
            s.users.put(u.id, u);
        }
    }

    /** Adds a listed (shared) space of the owner with this mobile in the park; answers its id. */
    public static long addSpace(StubServer s, String mobile, long parkId, String spaceCode) {
        synchronized (s) {
            StubServer.Space sp = new StubServer.Space();
            sp.id = s.spaces.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            sp.ownerId = s.users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().get().id;
            sp.parkId = parkId; sp.spaceCode = spaceCode; sp.listed = true; sp.floor = "B1";
            s.spaces.add(sp);
            return sp.id;
        }
    }

    /** The order's flags, space code, what this area holds about it (cancel cause, remark star, appeal reason) and its amount to pay. */
    public static String describe(StubServer s, String tradeNo) {
        synchronized (s) {
            for (StubServer.Order o : s.orders) {
                if (o.tradeNo.equals(tradeNo)) {
                    Extra e = BY_SERVER.get(s).extras.getOrDefault(o.id, new Extra());
                    StubServer.Payment p = s.payments.get(o.tradeNo);
                    return "flags=" + o.flags + " space=" + o.spaceCode + " cause=" + e.cause + " star=" + e.remarkStar
                            + " appeal=" + e.appealReason + " topay=" + (p == null || p.paid ? 0 : p.amount);
                }
            }
            return null;
        }
    }

    /** The last problem report: its type, order and description. */
    public static String lastReport(StubServer s) {
        synchronized (s) {
            List<Report> reports = BY_SERVER.get(s).reports;
            if (reports.isEmpty()) return null;
            Report r = reports.get(reports.size() - 1);
            return r.typeId + " " + r.tradeNo + " " + r.description;
        }
    }
}
