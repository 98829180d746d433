// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Impromptu (pay-by-plate) parking: the stays of plates in parks (entry time, the park's price), the fee
// computed from them, the parking tickets (coupons) held by a plate, a stay's payment (a Payment the pay
// routes settle; paid, the stay joins the payer's temporary payments in OrderRoutes), and the merchants' ticket
// QR codes that grant a ticket to a plate.
package com.elbezo.stubserver;

import com.elbezo.stubserver.StubServer.ApiError;
import com.elbezo.stubserver.StubServer.Call;
import com.elbezo.stubserver.StubServer.Park;
import com.elbezo.stubserver.StubServer.Price;
import com.elbezo.stubserver.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import static com.elbezo.stubserver.StubServer.map;

public final class ImpromptuRoutes {
    /** Minutes a paid stay has to leave the park before it is charged again. */
    static final int FREE_MINUTES = 15;
    static final int ENTERED = 8, ENDED = 0x10, PAID = 0x20;
    static final int FREE_TIME = 1, VOUCHER = 2, PRICE_CAP = 4, DISCOUNT = 8;

    /** A plate's stay in a park, from its entry. */
    static class Stay {
        long id, parkId, enteredAt, exitedAt, lastPaidAt, paidFee, discountFee; String tradeNo, plateNo; int flags;
    }
    /** A parking ticket held by a plate, for one park. */
    static class Ticket {
        long id, parkId, limitTime, capAmount, effectiveDate, expiredDate; int type, discount, discountRate;
        String code, plateNo, usedOn;
    }
    /** A merchant's QR code that grants one ticket of its kind to the first plate that claims it. */
    static class MerchantCode { String code; Ticket kind; boolean granted; }

    private static final Map<StubServer, ImpromptuRoutes> BY_SERVER = new WeakHashMap<>();

    private final StubServer s;
    final List<Stay> stays = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<MerchantCode> codes = new ArrayList<>();
    private long nextId = 1;

    ImpromptuRoutes(StubServer s) {
        this.s = s;
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, this);
        }
        seed(System.currentTimeMillis());
        s.route("app/v3/order/impromptu/listByPlateNo", this::listByPlate);
        s.route("app/v3/order/impromptu/list", this::myList);
        s.route("app/v3/order/impromptu/detail", this::detail);
        s.route("app/v3/order/impromptu/calculate/version3", this::calculate);
        s.route("app/v3/order/impromptu/get/new/couponList/plateNo", this::couponList);
        s.route("merticket/parkname/qrcode", this::codeParkName);
        s.route("app/v3/coupon/grant/qrcode", this::grant);
    }

    /** A car passes the entry gate of a park (what the park's gate reports): its stay starts; returns the trade number. */
    public static String enter(StubServer s, String plateNo, long parkId, long enteredAt) {
        ImpromptuRoutes r = of(s);
        synchronized (s) {
            return r.enter(plateNo, parkId, enteredAt).tradeNo;
        }
    }

    /** The park of the stay with this trade number, or null. */
    static Long parkOf(StubServer s, String tradeNo) {
        return of(s).stays.stream().filter(st -> st.tradeNo.equals(tradeNo)).map(st -> st.parkId).findFirst().orElse(null);
    }

    private static ImpromptuRoutes of(StubServer s) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(s);
        }
    }

    private void seed(long now) {
        long min = StubServer.MINUTE;
        enter("粤B12345", 27, now - 140 * min);
        enter("粤B66661", 27, now - 140 * min);
        enter("粤B77771", 27, now - 140 * min);
        ticket("粤B77771", 27, FREE_TIME, 0, 120, 0, 0, now - StubServer.DAY, now + 7 * StubServer.DAY);
        ticket("粤B77771", 27, VOUCHER, 500, 0, 0, 0, now - StubServer.DAY, now + 7 * StubServer.DAY);
        ticket("粤B77771", 27, VOUCHER, 800, 0, 0, 0, now - 8 * StubServer.DAY, now - StubServer.DAY);
        ticket("粤B77772", 27, FREE_TIME, 0, 60, 0, 0, now - StubServer.DAY, now + 7 * StubServer.DAY);   // covers a short stay whole
        // a payer of this area's tests with a plate of his own (so the seeded user's stays and payments stay as they are)
        User payer = new User();
        payer.id = 16270; payer.mobile = "13800000027"; payer.password = "123456";
        s.users.put(payer.id, payer);
        StubServer.Plate plate = new StubServer.Plate();
        plate.id = 9027; plate.userId = payer.id; plate.plateNo = "粤B27027";
        s.plates.add(plate);
        merchantCode("MT2701", ticket(null, 27, VOUCHER, 1000, 0, 0, 0, now, now + 30 * StubServer.DAY));
        merchantCode("MT2702", ticket(null, 27, FREE_TIME, 0, 60, 0, 0, now, now + 30 * StubServer.DAY));
        merchantCode("MT2601", ticket(null, 26, DISCOUNT, 0, 0, 80, 1000, now, now + 30 * StubServer.DAY));
    }

    private Stay enter(String plateNo, long parkId, long enteredAt) {
        s.park(parkId);
        Stay st = new Stay();
        st.id = nextId++;
        st.tradeNo = "T" + (20260000000L + st.id);
        st.plateNo = plateNo; st.parkId = parkId; st.enteredAt = enteredAt; st.flags = ENTERED;
        stays.add(st);
        return st;
    }

    private Ticket ticket(String plateNo, long parkId, int type, int discount, long limitTime, int rate, long cap,
                          long effective, long expired) {
        Ticket t = new Ticket();
        t.id = nextId++; t.code = "C" + t.id; t.plateNo = plateNo; t.parkId = parkId; t.type = type;
        t.discount = discount; t.limitTime = limitTime; t.discountRate = rate; t.capAmount = cap;
        t.effectiveDate = effective; t.expiredDate = expired;
        if (plateNo != null) tickets.add(t);
        return t;
    }

    private void merchantCode(String code, Ticket kind) {
        MerchantCode m = new MerchantCode();
        m.code = code; m.kind = kind;
        codes.add(m);
    }

    // ---------------------------------------------------------------- endpoints

    /** The stays of a plate still in a park, newest first. */
    private Object listByPlate(Call c) {
        c.user();
        String plateNo = plate(c.get("plateNo"));
        if (plateNo.isEmpty()) throw new ApiError(StubServer.BAD_REQUEST, "请输入车牌号");
        return stays.stream().filter(st -> st.plateNo.equals(plateNo) && (st.flags & ENDED) == 0)
                .sorted(Comparator.comparingLong((Stay st) -> -st.enteredAt))
                .map(this::stayJson).collect(Collectors.toList());
    }

    /** The signed-in user's plates: each plate's stays in a park, or the plate alone when it has none. */
    private Object myList(Call c) {
        User u = c.user();
        List<Object> out = new ArrayList<>();
        for (StubServer.Plate p : s.plates) {
            if (p.userId != u.id) continue;
            List<Stay> in = stays.stream().filter(st -> st.plateNo.equals(p.plateNo) && (st.flags & ENDED) == 0)
                    .collect(Collectors.toList());
            if (in.isEmpty()) {
                out.add(map("plateId", p.id, "plateNo", p.plateNo));
            }
            for (Stay st : in) {
                Map<String, Object> m = stayJson(st);
                m.put("plateId", p.id);
                out.add(m);
            }
        }
        return out;
    }

    private Object detail(Call c) {
        c.user();
        return stayJson(stay(c.get("tradeNo")));
    }

    /**
     * The fee of a stay: the park's price over the time parked (up to the payment while the free minutes
     * after it last), what is already paid, and the discount of the tickets chosen: couponIds "[1,2]", none
     * with "no-coupon", the best single ticket when empty. The amount still due is what a payment settles.
     */
    private Object calculate(Call c) {
        User u = c.user();
        Stay st = stay(c.get("tradeNo"));
        long now = System.currentTimeMillis();
        long until = (st.flags & ENDED) != 0 ? st.exitedAt
                : (st.flags & PAID) != 0 && now - st.lastPaidAt <= FREE_MINUTES * StubServer.MINUTE ? st.lastPaidAt : now;
        long minutes = minutes(until - st.enteredAt);
        Park park = s.park(st.parkId);
        long total = fee(park, minutes);
        List<Ticket> chosen = chosen(c.get("couponIds"), st, park, minutes, now);
        long off = 0;
        for (Ticket t : chosen) off += discount(t, park, minutes);
        off = Math.max(0, Math.min(off, total - st.paidFee - st.discountFee));
        long due = total - st.paidFee - st.discountFee - off;
        if ((st.flags & ENDED) == 0 && total > 0 && due >= 0) {
            final long newOff = off;
            s.addPayment(st.tradeNo, u.id, due, () -> {
                st.paidFee += due;
                st.discountFee += newOff;
                st.lastPaidAt = System.currentTimeMillis();
                st.flags |= PAID;
                for (Ticket t : chosen) t.usedOn = st.tradeNo;
                listPaid(st, u.id, total);
            });
        }
        return map("totalAmount", total, "discountAmount", st.discountFee + off, "paidAmount", st.paidFee,
                "couponCode", chosen.stream().map(t -> t.code).collect(Collectors.joining(",")),
                "couponId", chosen.isEmpty() ? "" : chosen.stream().map(t -> String.valueOf(t.id))
                        .collect(Collectors.joining(",", "[", "]")));
    }

    /** A paid stay joins the payer's temporary payments (the order area's list, detail and invoice), or updates its entry. */
    private void listPaid(Stay st, long userId, long total) {
        OrderRoutes orders = OrderRoutes.BY_SERVER.get(s);
        orders.tempPays.removeIf(t -> t.tradeNo.equals(st.tradeNo));
        String platform = s.payments.get(st.tradeNo).platform;
        OrderRoutes.TempPay t = orders.tempPay("P" + st.tradeNo.substring(1), userId, st.parkId, st.plateNo, st.enteredAt,
                0, (int) total, (int) st.paidFee, "wx".equals(platform) ? 1 : "alipay".equals(platform) ? 2 : 0, st.paidFee > 0 ? 1 : 0);
        t.paymentTime = st.lastPaidAt;
        tickets.stream().filter(k -> st.tradeNo.equals(k.usedOn)).forEach(k -> t.couponNames.add(name(k)));
        orders.tempPays.add(t);
    }

    /** The tickets the stay's plate may use in the stay's park, one page. */
    private Object couponList(Call c) {
        c.user();
        Stay st = stay(c.get("tradeNo"));
        long now = System.currentTimeMillis();
        return s.page(c, usable(st, now), t -> map("id", t.id, "code", t.code, "type", t.type,
                "discount", t.discount, "limitTime", t.limitTime, "discountRate", t.discountRate,
                "capAmount", t.capAmount, "effectiveDate", t.effectiveDate, "expiredDate", t.expiredDate,
                "isSelected", 0));
    }

    /** The name of the park whose merchant issued the code, as plain text. */
    private Object codeParkName(Call c) {
        return s.park(code(c.get("code")).kind.parkId).name;
    }

    /** Grants the code's ticket to the plate (carNo); answers with the plate's stay in that park, if any. */
    private Object grant(Call c) {
        c.user();
        MerchantCode m = code(c.get("code"));
        String plateNo = plate(c.get("carNo"));
        if (plateNo.length() < 7) throw new ApiError(StubServer.BAD_REQUEST, "请输入正确车牌号");
        if (m.granted) throw new ApiError(StubServer.BAD_REQUEST, "该停车票已被领取");
        if (m.kind.expiredDate < System.currentTimeMillis()) throw new ApiError(StubServer.BAD_REQUEST, "该停车票已过期");
        Ticket k = m.kind;
        Ticket t = ticket(plateNo, k.parkId, k.type, k.discount, k.limitTime, k.discountRate, k.capAmount,
                k.effectiveDate, k.expiredDate);
        m.granted = true;
        Stay st = stays.stream().filter(x -> x.plateNo.equals(plateNo) && x.parkId == k.parkId
                && (x.flags & ENDED) == 0).max(Comparator.comparingLong(x -> x.enteredAt)).orElse(null);
        return map("tradeNo", st == null ? "" : st.tradeNo, "couponName", name(t), "plateNo", plateNo,
                "parkName", s.park(k.parkId).name, "effectiveDate", format(t.effectiveDate));
    }

    // ---------------------------------------------------------------- rules

    /** The park's price over the whole minutes parked: started units at the unit price, at most the cap a day. */
    static long fee(Park park, long minutes) {
        if (park.prices.isEmpty() || minutes <= 0) return 0;
        Price p = park.prices.get(0);
        if (p.highestPrice <= 0) return (minutes + p.unitMinutes - 1) / p.unitMinutes * p.unitPrice;
        long days = minutes / (24 * 60), rest = minutes % (24 * 60);
        return days * p.highestPrice + Math.min((rest + p.unitMinutes - 1) / p.unitMinutes * p.unitPrice, p.highestPrice);
    }

    /** What a ticket takes off the fee of a stay of these minutes. */
    static long discount(Ticket t, Park park, long minutes) {
        long fee = fee(park, minutes);
        switch (t.type) {
            case FREE_TIME:
                return fee - fee(park, Math.max(0, minutes - t.limitTime));
            case VOUCHER:
                return t.discount;
            case PRICE_CAP:
                return Math.max(0, fee(park, Math.min(minutes, t.limitTime)) - t.discount);
            case DISCOUNT:
                long off = fee * (100 - t.discountRate) / 100;
                return t.capAmount > 0 ? Math.min(off, t.capAmount) : off;
            default:
                return 0;
        }
    }

    private List<Ticket> usable(Stay st, long now) {
        return tickets.stream().filter(t -> st.plateNo.equals(t.plateNo) && t.parkId == st.parkId && t.usedOn == null
                && t.effectiveDate <= now && t.expiredDate > now).collect(Collectors.toList());
    }

    private List<Ticket> chosen(String ids, Stay st, Park park, long minutes, long now) {
        List<Ticket> usable = usable(st, now);
        List<Ticket> out = new ArrayList<>();
        if (ids == null || ids.trim().isEmpty()) {
            usable.stream().max(Comparator.comparingLong(t -> discount(t, park, minutes))).ifPresent(out::add);
        } else if (!"no-coupon".equals(ids.trim())) {
            for (String id : ids.replaceAll("[\\[\\]\\s]", "").split(",")) {
                Ticket t = usable.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                        .orElseThrow(() -> new ApiError(StubServer.BAD_REQUEST, "停车票不可用"));
                if (!out.contains(t)) out.add(t);
            }
        }
        return out;
    }

    private Map<String, Object> stayJson(Stay st) {
        Park p = s.park(st.parkId);
        long minutes = minutes(((st.flags & ENDED) != 0 ? st.exitedAt : System.currentTimeMillis()) - st.enteredAt);
        Map<String, Object> m = map("id", st.id, "tradeNo", st.tradeNo, "plateNo", st.plateNo, "flags", st.flags,
                "actuallyStartTime", st.enteredAt, "actuallyEndTime", st.exitedAt, "parkFreeTime", FREE_MINUTES,
                "totalFee", fee(p, minutes), "discountFee", st.discountFee,
                "spaceInfo", map("parkId", p.id, "parkName", p.name, "spaceCode", "", "spaceId", 0));
        if ((st.flags & PAID) != 0) {
            m.put("impromptuPaidInfo", map("paidFee", st.paidFee, "lastPayTime", format(st.lastPaidAt)));
            m.put("prepayId", "P" + st.tradeNo.substring(1));   // of the temporary payment listPaid made
        }
        return m;
    }

    private Stay stay(String tradeNo) {
        return stays.stream().filter(st -> st.tradeNo.equals(tradeNo)).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "订单不存在"));
    }

    private MerchantCode code(String code) {
        return codes.stream().filter(m -> m.code.equals(code)).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "无效的停车票二维码"));
    }

    static String name(Ticket t) {
        switch (t.type) {
            case FREE_TIME: return num(t.limitTime / 60.0) + "小时免时券";
            case VOUCHER: return num(t.discount / 100.0) + "元代金券";
            case PRICE_CAP: return num(t.discount / 100.0) + "元" + num(t.limitTime / 60.0) + "小时限价券";
            default: return num(t.discountRate / 10.0) + "折券";
        }
    }

    private static String num(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String plate(String plateNo) {
        return plateNo == null ? "" : plateNo.replaceAll("\\s", "").toUpperCase();
    }

    private static long minutes(long millis) {
        return Math.max(0, millis / StubServer.MINUTE);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
