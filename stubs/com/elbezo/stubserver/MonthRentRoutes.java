// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Month rent: the parks that sell it (a month fee and plans each), the month rents of users and plates
// (shared s.monthRents, from a start to an end date; those a park registered and nobody bound yet have
// userId 0), their renewals and plan purchases (from the balance at once, or a Payment the pay app settles),
// the payment history, and the entry/exit certificate shown after the month rent's password.
package com.elbezo.stubserver;

import com.elbezo.stubserver.StubServer.ApiError;
import com.elbezo.stubserver.StubServer.Call;
import com.elbezo.stubserver.StubServer.MonthRent;
import com.elbezo.stubserver.StubServer.Park;
import com.elbezo.stubserver.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.elbezo.stubserver.StubServer.map;

final class MonthRentRoutes {
    /** Months ahead of the current one that a month rent may be paid up to. */
    static final int MONTHS_AHEAD = 12;
    static final int BALANCE = 3, ALIPAY = 2, WECHAT = 1, ALIPAY_QR = 12;
    static final long CERT_MILLIS = 5 * StubServer.MINUTE;

    /** What this area keeps for each month rent of s.monthRents. */
    static class Extra { long id, startAt; String spaceNo = "", certPassword = "123456", certCode; long certExpiresAt; }
    /** A plan a park sells: months at a price below the month fee times months, a number of times per user. */
    static class Plan { long id, parkId; int months, price, buyLimit; String description; }
    /** A paid renewal or plan purchase of a month rent. */
    static class Paid {
        String tradeNo, paymentType; long userId, monthRentId, createdAt, endAt; int amount, months; long planId;
    }

    private final StubServer s;
    private final Map<MonthRent, Extra> extras = new IdentityHashMap<>();
    private final Map<Long, Integer> monthFees = new LinkedHashMap<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Paid> history = new ArrayList<>();
    private long nextId = 1;

    MonthRentRoutes(StubServer s) {
        this.s = s;
        long now = System.currentTimeMillis();
        monthFees.put(26L, 1500);
        monthFees.put(27L, 2000);
        monthFees.put(29L, 1800);
        plan(27, 3, 5000, 1, "连续包月3个月，比按月续费优惠10元");
        plan(27, 6, 9000, 1, "连续包月6个月，比按月续费优惠30元");
        plan(26, 3, 4000, 1, "连续包月3个月，比按月续费优惠5元");
        s.monthRents.forEach(this::extra);
        // an expired month rent of user 16280, and one that park 29 registered for a plate nobody has bound
        monthRent(16280, 26, "粤B12345", now - 70 * StubServer.DAY, now - 10 * StubServer.DAY);
        monthRent(0, 29, "粤A55555", now - 20 * StubServer.DAY, now + 40 * StubServer.DAY);
        for (MonthRent r : s.monthRents) {
            if (r.userId == 16280 && r.parkId == 27) {
                paid(r, "M2026000000001", "BALANCE", 2000, 1, r.endAt, now - 25 * StubServer.DAY);
            }
        }
        s.route("app/month/rent/monthrentList", this::list);
        s.route("app/month/rent/monthrentValid", this::bind);
        s.route("app/month/rent/delete", this::delete);
        s.route("app/month/rent/findOnlineMontherentPark/district", this::parks);
        s.route("app/v3/rent/getMonthRentPlan", this::plan);
        s.route("app/v3/rent/checkIfCanByMonthRentPlan", this::checkPlan);
        s.route("app/month/rent/monthrentDetails", this::detail);
        s.route("app/month/rent/pay", this::renew);
        s.route("app/v3/rent/plan/pay", this::buyPlan);
        s.route("app/month/rent/cert/verify", this::verifyCert);
        s.route("app/month/rent/cert/refresh", this::refreshCert);
        s.route("app/month/rent/monthrentHistoryList", this::historyList);
    }

    private void paid(MonthRent r, String tradeNo, String type, int amount, int months, long endAt, long at) {
        Paid h = new Paid();
        h.tradeNo = tradeNo; h.paymentType = type; h.userId = r.userId; h.monthRentId = extra(r).id;
        h.amount = amount; h.months = months; h.endAt = endAt; h.createdAt = at;
        history.add(h);
        s.addPayment(tradeNo, r.userId, amount, null).paid = true;
    }

    private void plan(long parkId, int months, int price, int buyLimit, String description) {
        Plan p = new Plan();
        p.id = parkId * 100 + plans.stream().filter(x -> x.parkId == parkId).count() + 1;
        p.parkId = parkId; p.months = months; p.price = price; p.buyLimit = buyLimit; p.description = description;
        plans.add(p);
    }

    private void monthRent(long userId, long parkId, String plateNo, long startAt, long endAt) {
        MonthRent r = new MonthRent();
        r.userId = userId; r.parkId = parkId; r.plateNo = plateNo; r.endAt = endAt;
        s.monthRents.add(r);
        extra(r).startAt = startAt;
    }

    /** This area's record of a month rent; one is made (with the next id) the first time a month rent is seen. */
    private Extra extra(MonthRent r) {
        return extras.computeIfAbsent(r, k -> {
            Extra e = new Extra();
            e.id = nextId++;
            e.startAt = k.endAt - 30 * StubServer.DAY;
            return e;
        });
    }

    // ---------------------------------------------------------------- endpoints

    /** The user's month rents, the latest ending first, one page. */
    private Object list(Call c) {
        User u = c.user();
        List<MonthRent> mine = mine(u);
        Map<String, Object> page = s.page(c, mine, this::infoJson);
        return map("total", page.get("total"), "page", page.get("page"), "size", page.get("size"),
                "data", page.get("list"));
    }

    /** Binds the month rent that the park registered for the plate to the user. */
    private Object bind(Call c) {
        User u = c.user();
        long parkId = c.getLong("parkId", 0);
        String plateNo = c.get("mainPlateNo") == null ? "" : c.get("mainPlateNo").replaceAll("\\s", "").toUpperCase();
        if (plateNo.isEmpty()) throw new ApiError(StubServer.BAD_REQUEST, "请输入车牌号");
        s.park(parkId);
        MonthRent r = s.monthRents.stream().filter(x -> x.parkId == parkId && plateNo.equals(x.plateNo))
                .max(Comparator.comparingLong(x -> x.endAt))
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "该车场没有此车牌的月保"));
        if (r.userId == u.id) throw new ApiError(StubServer.BAD_REQUEST, "该月保已绑定");
        if (r.userId != 0) throw new ApiError(StubServer.BAD_REQUEST, "该月保已被其他用户绑定");
        r.userId = u.id;
        return infoJson(r);
    }

    /** Deletes one of the user's month rents, only once it has expired. */
    private Object delete(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthrentId", 0));
        if (!expired(r, System.currentTimeMillis())) throw new ApiError(StubServer.BAD_REQUEST, "月保未过期，不能删除");
        s.monthRents.remove(r);
        return null;
    }

    /** Parks that sell month rent online in the district, or the city, that districtId names (all for 0). */
    private Object parks(Call c) {
        long id = c.getLong("districtId", 0);
        return s.parks.stream().filter(p -> p.monthRentOnline && monthFees.containsKey(p.id))
                .filter(p -> id <= 0 || p.districtId == id || p.cityId == id)
                .map(p -> map("id", String.valueOf(p.id), "name", p.name, "serviceStatus", p.serviceStatus))
                .collect(Collectors.toList());
    }

    /** The plan the month rent's park offers (the first one the user may still buy). */
    private Object plan(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthRentId", 0));
        return plans.stream().filter(p -> p.parkId == r.parkId && bought(u, p) < p.buyLimit).findFirst()
                .map(p -> planJson(p, s.park(p.parkId))).orElse(null);
    }

    private Object checkPlan(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthRentId", 0));
        Plan p = plan(r, c.getLong("planId", 0), u);
        renewalEnd(r, null, p.months, System.currentTimeMillis());
        return planJson(p, s.park(p.parkId));
    }

    private Object detail(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthrentId", 0));
        int fee = monthFee(r);
        return map("monthrentId", extra(r).id, "monthFee", fee, "lastMonthFee", fee,
                "extendMonthNum", MONTHS_AHEAD, "extendMonthNumFromNow", MONTHS_AHEAD, "crossNum", 0, "codeStr", "",
                "startDate", day(extra(r).startAt), "endDate", day(r.endAt), "amount", u.cash + u.gift,
                "isCrossMonth", 0);
    }

    /**
     * Renews a month rent by extendMonthNum months at the park's month fee, from the day after its end (or
     * startTime): the new end is the last day of the last month. Balance pays at once; the pay apps get a
     * Payment to settle.
     */
    private Object renew(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthrentId", 0));
        int months = (int) c.getLong("extendMonthNum", 0);
        if (months <= 0) throw new ApiError(StubServer.BAD_REQUEST, "请选择续费月数");
        Long startTime = c.get("startTime") == null ? null : c.getLong("startTime", 0);
        long endAt = renewalEnd(r, startTime, months, System.currentTimeMillis());
        int payType = (int) c.getLong("payType", -1);
        Object payResult = pay(u, r, payType, monthFee(r) * months, months, 0, endAt);
        return payType == BALANCE ? map("invoiceAccessible", 1, "payResult", 3) : payResult;
    }

    /** Buys a plan for a month rent: its months from startTime (the day after the end) at the plan's price. */
    private Object buyPlan(Call c) {
        User u = c.user();
        MonthRent r = mineById(u, c.getLong("monthRentId", 0));
        Plan p = plan(r, c.getLong("planId", 0), u);
        long startTime = c.getLong("startTime", 0);
        long endAt = renewalEnd(r, startTime > 0 ? startTime : null, p.months, System.currentTimeMillis());
        int payType = (int) c.getLong("payType", -1);
        Map<String, Object> payInfo = pay(u, r, payType, p.price, p.months, p.id, endAt);
        return map("invoiceAccessible", 1, "payResult", payType == BALANCE ? 3
                : payType == WECHAT ? payInfo : payInfo.get("alipayInfo"));
    }

    /** The month rent's certificate password (the park gives it out; 123456 for those here) opens its entry/exit code. */
    private Object verifyCert(Call c) {
        User u = c.user();
        MonthRent r = certMonthRent(c, u);
        if (!extra(r).certPassword.equals(c.get("certNum"))) {
            throw new ApiError(StubServer.BAD_REQUEST, "密码错误，请重新输入！");
        }
        return newCert(r);
    }

    /** A new entry/exit code for a month rent whose password was given before. */
    private Object refreshCert(Call c) {
        User u = c.user();
        MonthRent r = certMonthRent(c, u);
        if (extra(r).certCode == null) throw new ApiError(StubServer.BAD_REQUEST, "请先输入密码");
        return newCert(r);
    }

    /** The user's paid renewals and plans (of one month rent when monthrentId is given), newest first. */
    private Object historyList(Call c) {
        User u = c.user();
        long id = c.getLong("monthrentId", 0);
        List<Paid> mine = history.stream().filter(h -> h.userId == u.id && (id <= 0 || h.monthRentId == id))
                .sorted(Comparator.comparingLong((Paid h) -> -h.createdAt)).collect(Collectors.toList());
        Map<String, Object> page = s.page(c, mine, h -> {
            MonthRent r = s.monthRents.stream().filter(x -> extra(x).id == h.monthRentId).findFirst().orElse(null);
            Park p = r == null ? null : s.park(r.parkId);
            return map("parkName", p == null ? "" : p.name, "mainPlateNo", r == null ? "" : r.plateNo,
                    "spaceNo", r == null ? "" : extra(r).spaceNo, "endDate", day(h.endAt), "tradeNo", h.tradeNo,
                    "createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(h.createdAt)),
                    "paymentType", h.paymentType, "paidAmount", h.amount, "invoiceAccessible", 1, "month", h.months);
        });
        return map("total", page.get("total"), "page", page.get("page"), "size", page.get("size"),
                "data", page.get("list"));
    }

    // ---------------------------------------------------------------- rules

    /** Expired: its end date is a day before today (it still counts on its last day). */
    static boolean expired(MonthRent r, long now) {
        return day(r.endAt).compareTo(day(now)) < 0;
    }

    /**
     * The end after paying n months: from start (or the day after the current end) to the last day of the
     * n-th month, counting the start's month as the first; at most MONTHS_AHEAD months past the current one.
     */
    static long renewalEnd(MonthRent r, Long start, int months, long now) {
        Calendar cal = Calendar.getInstance();
        if (start != null) {
            cal.setTimeInMillis(start);
        } else {
            cal.setTimeInMillis(r.endAt);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, months - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Calendar limit = Calendar.getInstance();
        limit.setTimeInMillis(now);
        limit.set(Calendar.DAY_OF_MONTH, 1);
        limit.add(Calendar.MONTH, MONTHS_AHEAD - 1);
        limit.set(Calendar.DAY_OF_MONTH, limit.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (day(cal.getTimeInMillis()).compareTo(day(limit.getTimeInMillis())) > 0) {
            throw new ApiError(StubServer.BAD_REQUEST, "最多可续费至" + day(limit.getTimeInMillis()));
        }
        return cal.getTimeInMillis();
    }

    /** Pays amount for the month rent: from the balance at once, or a Payment for the pay apps; paid, the end moves. */
    private Map<String, Object> pay(User u, MonthRent r, int payType, int amount, int months, long planId, long endAt) {
        String tradeNo = "M" + (20260000000L + history.size() + s.payments.size() + 1) + UUID.randomUUID().toString()
                .substring(0, 4).toUpperCase();
        Paid h = new Paid();
        h.tradeNo = tradeNo; h.userId = u.id; h.monthRentId = extra(r).id; h.amount = amount; h.months = months;
        h.planId = planId; h.endAt = endAt;
        Runnable onPaid = () -> {
            r.endAt = endAt;
            h.createdAt = System.currentTimeMillis();
            history.add(h);
        };
        if (payType == BALANCE) {
            if (u.cash + u.gift < amount) throw new ApiError(StubServer.BAD_REQUEST, "余额不足");
            long fromCash = Math.min(u.cash, amount);
            u.cash -= fromCash;
            u.gift -= (int) (amount - fromCash);
            h.paymentType = "BALANCE";
            s.addPayment(tradeNo, u.id, amount, onPaid).paid = true;
            onPaid.run();
            return null;
        }
        h.paymentType = payType == WECHAT ? "WXPAY" : "ALIPAY";
        if (payType != WECHAT && payType != ALIPAY && payType != ALIPAY_QR) {
            throw new ApiError(StubServer.BAD_REQUEST, "不支持的支付方式");
        }
        s.addPayment(tradeNo, u.id, amount, onPaid);
        if (payType == WECHAT) {
            return map("appid", "wx-stub", "partnerid", "stub", "prepayid", tradeNo, "package_", "Sign=WXPay",
                    "noncestr", tradeNo, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", tradeNo,
                    "invoiceAccessible", 1);
        }
        String alipayInfo = payType == ALIPAY_QR ? "https://qr.alipay.com/" + tradeNo
                : "out_trade_no=" + tradeNo + "&total_amount=" + amount / 100.0 + "&subject=月保缴费";
        return map("alipayInfo", alipayInfo, "invoiceAccessible", 1);
    }

    private Plan plan(MonthRent r, long planId, User u) {
        Plan p = plans.stream().filter(x -> x.id == planId).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "套餐不存在"));
        if (p.parkId != r.parkId) throw new ApiError(StubServer.BAD_REQUEST, "该车场没有此套餐");
        if (bought(u, p) >= p.buyLimit) throw new ApiError(StubServer.BAD_REQUEST, "已达购买次数上限");
        return p;
    }

    private long bought(User u, Plan p) {
        return history.stream().filter(h -> h.userId == u.id && h.planId == p.id).count();
    }

    private MonthRent certMonthRent(Call c, User u) {
        MonthRent r = mineById(u, c.getLong("monthrentId", 0));
        if (c.get("plateNo") != null && !c.get("plateNo").equals(r.plateNo)) {
            throw new ApiError(StubServer.BAD_REQUEST, "车牌与月保不符");
        }
        if (expired(r, System.currentTimeMillis())) throw new ApiError(StubServer.BAD_REQUEST, "月保已过期");
        return r;
    }

    private Object newCert(MonthRent r) {
        Extra e = extra(r);
        e.certCode = "MR" + e.id + "-" + UUID.randomUUID().toString().substring(0, 8);
        e.certExpiresAt = System.currentTimeMillis() + CERT_MILLIS;
        return map("code", e.certCode, "expiredTime", e.certExpiresAt);
    }

    private int monthFee(MonthRent r) {
        Integer fee = monthFees.get(r.parkId);
        if (fee == null) throw new ApiError(StubServer.BAD_REQUEST, "该车场暂不支持在线续费");
        return fee;
    }

    private List<MonthRent> mine(User u) {
        return s.monthRents.stream().filter(r -> r.userId == u.id)
                .sorted(Comparator.comparingLong((MonthRent r) -> -r.endAt)).collect(Collectors.toList());
    }

    private MonthRent mineById(User u, long id) {
        return mine(u).stream().filter(r -> extra(r).id == id).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "月保不存在"));
    }

    private Map<String, Object> infoJson(MonthRent r) {
        Extra e = extra(r);
        return map("monthrentId", e.id, "parkId", r.parkId, "parkName", s.park(r.parkId).name, "mainPlateNo", r.plateNo,
                "endDate", day(r.endAt), "spaceNo", e.spaceNo, "codeStr", "", "status", "0");
    }

    private Map<String, Object> planJson(Plan p, Park park) {
        return map("id", p.id, "parkId", p.parkId, "pname", park.name, "price", p.price, "extendMonthNum", p.months,
                "costPrice", monthFees.get(p.parkId) * p.months, "buyLimit", p.buyLimit, "buyCountLimit", p.buyLimit, "description", p.description,
                "status", 1);
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
