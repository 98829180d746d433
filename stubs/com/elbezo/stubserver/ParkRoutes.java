// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Finding and booking a space: a park's detail, pictures, prices and booking settings; the bookable spaces (the
// listed ones of s.spaces, which the Share area creates, plus the ones seeded here for the seeded parks) with
// the times they are free; the fee for a period from the park's prices; the best coupon for it; the pre-check and
// the booking, which adds an Order to s.orders (and a Payment where a booking fee is to be paid).
package com.elbezo.stubserver;

import static com.elbezo.stubserver.StubServer.map;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ParkRoutes {
    /** Code the app reads as "no free space for this period" (pre-check) and as a refused booking. */
    static final int NO_SPACE = 4015, BOOK_REFUSED = 4025;
    // order flag: the booking fee is paid
    static final int BOOK_FEE_PAID = 4;

    /** What a park adds to StubServer.Park for its detail and booking. */
    static final class ParkExtra {
        double chargeRate; String tel, description; int images;
        List<Integer> busyDays = new ArrayList<>(), freeDays = new ArrayList<>();
        // booking settings, as they hold for every park
        int bookFee = 500, bookMin = 60, autoStartMin = 15, isAutoStart, adjustDeadline = 10, autoStartOrderKeepMin = 30,
                enterDeadline = 30, freeCancelMin = 15;
    }

    private final StubServer s;
    private final Map<Long, ParkExtra> extras = new HashMap<>();
    /** When a seeded space is free to be booked: {from, to} (to 0: open-ended); window() gives the others'. */
    private final Map<Long, long[]> freeTimes = new HashMap<>();

    ParkRoutes(StubServer s) {
        this.s = s;
        seed(System.currentTimeMillis());
        s.route("app/park/getVersion2", this::parkDetail);
        s.route("app/park/images", this::parkImages);
        s.route("app/v3/space/list/version2", this::spaceList);
        s.route("app/v3/space/get/spacePrice", this::spacePrice);
        s.route("app/v3/park/availableTime", this::availableTime);
        s.route("app/v3/book/settings", this::bookSettings);
        s.route("app/v3/order/calFee", this::calFee);
        s.route("app/v3/order/getCoupon", this::bestCoupon);
        s.route("app/v3/order/preCheck", this::preCheck);
        s.route("app/v3/order/book", this::book);
        s.route("app/v3/order/bookSpace", this::bookSpace);
        s.route("app/v3/order/prices", this::orderPrices);
        s.route("app/commonweal/order", this::commonweal);
        s.httpServer.createContext("/img/park/", this::image);
    }

    private void seed(long now) {
        for (StubServer.Park p : s.parks) {
            ParkExtra x = new ParkExtra();
            x.chargeRate = 0.5; x.tel = "0755-8600" + p.id; x.description = p.name + "，24小时开放"; x.images = 2;
            extras.put(p.id, x);
        }
        // a driver who books in this area's runs and tests, with a plate of his own and no orders yet (so the
        // seeded user's home and order tabs keep their seeded state)
        StubServer.User driver = new StubServer.User();
        driver.id = 16300; driver.mobile = "13800000030"; driver.password = "123456";
        s.users.put(driver.id, driver);
        StubServer.Plate plate = new StubServer.Plate();
        plate.id = 9030; plate.userId = driver.id; plate.plateNo = "粤B30030";
        s.plates.add(plate);
        // spaces of the open parks, free from now for a while
        space(9001, 26, "B2", "B2-101", now, now + 7 * StubServer.DAY);
        space(9002, 26, "B2", "B2-102", now, now + 2 * StubServer.DAY);
        space(9003, 27, "B1", "A-031", now, now + 3 * StubServer.DAY);
        space(9004, 29, "B1", "T-01", now, now + 2 * StubServer.DAY);
    }

    private void space(long id, long parkId, String floor, String code, long from, long to) {
        StubServer.Space sp = new StubServer.Space();
        sp.id = id; sp.parkId = parkId; sp.floor = floor; sp.spaceCode = code; sp.listed = true;
        s.spaces.add(sp);
        freeTimes.put(id, new long[]{from, to});
    }

    private ParkExtra extra(long parkId) {
        return extras.computeIfAbsent(parkId, id -> new ParkExtra());
    }

    // ---------------------------------------------------------------- parks

    /** A park with its detail: prices by period, busy/free days, overtime rate, pictures. */
    private Object parkDetail(StubServer.Call c) {
        StubServer.Park p = s.park(c.getLong("id", c.getLong("parkId", 0)));
        ParkExtra x = extra(p.id);
        Map<String, Object> m = s.parkJson(p, c.getDouble("userLat", Double.NaN), c.getDouble("userLng", Double.NaN));
        m.put("chargeRate", x.chargeRate);
        m.put("contactTel", x.tel);
        m.put("description", x.description);
        m.put("busyDays", x.busyDays);
        m.put("freeDays", x.freeDays);
        m.put("prices", pricesJson(p));
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= x.images; i++) images.add(imageUrl(p, i));
        m.put("images", images);
        return m;
    }

    private Object parkImages(StubServer.Call c) {
        StubServer.Park p = s.park(c.getLong("parkId", 0));
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= extra(p.id).images; i++) {
            out.add(map("image_url", imageUrl(p, i), "name", p.name + " " + i, "rank", String.valueOf(i)));
        }
        return out;
    }

    private String imageUrl(StubServer.Park p, int i) {
        return s.url() + "/img/park/" + p.id + "-" + i + ".png";
    }

    /** The park's prices as the price tables read them: an all-day period each (type 0: an ordinary day). */
    private List<Object> pricesJson(StubServer.Park p) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (StubServer.Price pr : p.prices) {
            out.add(map("id", p.id + "-" + (++i), "unitMin", pr.unitMinutes, "unitPrice", pr.unitPrice,
                    "cappedPrice", pr.highestPrice, "isRest", pr.isRest, "type", 0,
                    "startTime", "00:00:00", "endTime", "23:59:59"));
        }
        return out;
    }

    private Map<String, Object> pricesInfo(StubServer.Park p) {
        ParkExtra x = extra(p.id);
        return map("isBusyDayToday", 0, "busyDays", x.busyDays, "freeDays", x.freeDays, "prices", pricesJson(p));
    }

    private Object availableTime(StubServer.Call c) {
        StubServer.Park p = s.park(c.getLong("parkId", 0));
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<>();
        for (StubServer.Space sp : bookable(p.id)) {
            long[] w = window(sp, now);
            if (w[1] == 0 || w[1] > now) out.add(map("spaceId", sp.id, "startAt", Math.max(w[0], now), "endAt", w[1]));
        }
        return out;
    }

    /** The park's booking settings; without a park, the settings that hold for every park. */
    private Object bookSettings(StubServer.Call c) {
        ParkExtra x = c.get("parkId") == null ? new ParkExtra() : extra(s.park(c.getLong("parkId", 0)).id);
        return map("bookFee", x.bookFee, "bookMin", x.bookMin, "autoStartMin", x.autoStartMin,
                "isAutoStart", x.isAutoStart, "adjustDeadline", x.adjustDeadline,
                "autoStartOrderKeepMin", x.autoStartOrderKeepMin, "enterDeadline", x.enterDeadline,
                "freeCancelMin", x.freeCancelMin);
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
        int color = name.hashCode() & 0xffffff;
        // Every park picture is a blank 720×362 PNG filled with one colour, the low 24 bits of the
        // file name's hash, so the image shows no actual park.
        BufferedImage img = new BufferedImage(720, 362, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(color));
        g.fillRect(0, 0, 720, 362);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        byte[] data = out.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---------------------------------------------------------------- spaces

    private List<StubServer.Space> bookable(long parkId) {
        return s.spaces.stream().filter(sp -> sp.listed && sp.parkId == parkId).collect(Collectors.toList());
    }

    /**
     * When the space is free to be booked, from the time at on: {from, to} (to 0: open-ended). A published space
     * (ShareRoutes) is free in the first stretch of its listing that ends after at: within its period, on its
     * weekdays, in its daily times, not on its excluded days ({at, at} when none is left).
     */
    private long[] window(StubServer.Space sp, long at) {
        long[] w = freeTimes.get(sp.id);
        if (w != null || sp.postId == 0) return w == null ? new long[]{0, 0} : w;
        long[] found = null;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Math.max(at, sp.listStart));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (; day.getTimeInMillis() < sp.listEnd; day.add(Calendar.DATE, 1)) {
            if ((sp.weekDays >> (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 & 1) == 0   // bit 1 Monday .. 64 Sunday
                    || sp.excludes.contains(ShareRoutes.day(day.getTimeInMillis()))) continue;
            for (String t : sp.times.isEmpty() ? List.of("00:00-24:00") : sp.times) {
                String[] ft = t.split("-");
                long from = Math.max(sp.listStart, day.getTimeInMillis() + ShareRoutes.minutes(ft[0]) * StubServer.MINUTE);
                long to = Math.min(sp.listEnd, day.getTimeInMillis() + ShareRoutes.minutes(ft[1]) * StubServer.MINUTE);
                if (to <= Math.max(from, at)) continue;
                if (found != null && from > found[1]) return found;
                if (found == null) found = new long[]{from, to};
                else found[1] = to;
            }
        }
        return found != null ? found : new long[]{at, at};
    }

    /** Whether the space is free over [from, to): it is shared then and no live order on it overlaps. */
    private boolean isFree(StubServer.Space sp, long from, long to) {
        long[] w = window(sp, from);
        if (w[0] > from + StubServer.MINUTE || w[1] > 0 && to > w[1]) return false;
        for (StubServer.Order o : s.orders) {
            if (o.parkId != sp.parkId || !java.util.Objects.equals(sp.spaceCode, o.spaceCode)) continue;
            if ((o.flags & (StubServer.CANCELLED | 16 | 0x800)) != 0) continue;
            long end = o.endTime > 0 ? o.endTime : o.availableEndTime > 0 ? o.availableEndTime : Long.MAX_VALUE;
            if (o.startTime < to && from < end) return false;
        }
        return true;
    }

    private StubServer.Space freeSpace(long parkId, long from, long to) {
        return bookable(parkId).stream().filter(sp -> isFree(sp, from, to)).findFirst().orElse(null);
    }

    /**
     * The spaces free now, of one park, a district or a city, that stay free for at least filter.hours; sort 1
     * smart (nearest, then cheapest), 2 nearest, 3 cheapest; one page.
     */
    private Object spaceList(StubServer.Call c) {
        long now = System.currentTimeMillis();
        long parkId = c.getLong("parkId", 0), districtId = c.getLong("districtId", 0), cityId = c.getLong("cityId", 0);
        double lat = c.getDouble("userLat", 0), lng = c.getDouble("userLng", 0);
        boolean located = lat != 0 || lng != 0;
        int hours = 0;
        String filter = c.get("filter");
        if (filter != null && filter.contains("hours")) {
            try {
                hours = com.google.gson.JsonParser.parseString(filter).getAsJsonObject().get("hours").getAsInt();
            } catch (Exception ignored) {
            }
        }
        long need = Math.max(1, hours) * StubServer.HOUR;
        int hoursWanted = hours;
        int sort = (int) c.getLong("sort", 1);
        Comparator<StubServer.Space> byDistance = Comparator.comparingDouble(
                sp -> located ? StubServer.distance(s.park(sp.parkId), lat, lng) : 0);
        Comparator<StubServer.Space> byPrice = Comparator.comparingDouble(sp -> hourPrice(s.park(sp.parkId)));
        Comparator<StubServer.Space> order = sort == 2 ? byDistance : sort == 3 ? byPrice : byDistance.thenComparing(byPrice);
        List<StubServer.Space> found = s.spaces.stream().filter(sp -> sp.listed)
                .filter(sp -> {
                    StubServer.Park p = s.parks.stream().filter(x -> x.id == sp.parkId).findFirst().orElse(null);
                    if (p == null || p.serviceStatus != 1) return false;
                    if (parkId > 0) return p.id == parkId;
                    return (districtId <= 0 || p.districtId == districtId) && (cityId <= 0 || p.cityId == cityId);
                })
                .filter(sp -> isFree(sp, now, now + (hoursWanted > 0 ? need : StubServer.MINUTE)))
                .sorted(order.thenComparingLong(sp -> sp.id)).collect(Collectors.toList());
        return s.page(c, found, sp -> spaceJson(sp, lat, lng, located));
    }

    private Map<String, Object> spaceJson(StubServer.Space sp, double lat, double lng, boolean located) {
        StubServer.Park p = s.park(sp.parkId);
        ParkExtra x = extra(p.id);
        long[] w = window(sp, System.currentTimeMillis());
        Map<String, Object> m = map("id", sp.id, "parkId", p.id, "address", p.shortAddress, "parkName", p.name,
                "location", p.lat + "," + p.lng, "spaceName", sp.spaceCode, "price", pricesJson(p),
                "freeDay", x.freeDays, "busyDay", x.busyDays, "isBusyDayToday", 0,
                "additionalCharge", x.chargeRate, "rentStartTime", w[0], "rentEndTime", w[1]);
        if (located) m.put("distance", StubServer.distance(p, lat, lng));
        if (sp.postId > 0) {   // a published space: its owner's prices
            Map<String, Object> own = s.share.bookingPrices(sp);
            m.put("price", own.get("prices"));
            m.put("busyDay", own.get("busyDays"));
            m.put("freeDay", own.get("freeDays"));
            m.put("isBusyDayToday", own.get("isBusyDayToday"));
        }
        return m;
    }

    private Object spacePrice(StubServer.Call c) {
        long id = c.getLong("spaceId", 0);
        StubServer.Space sp = space(id);
        if (sp == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "车位不存在");
        return prices(s.park(sp.parkId), sp);
    }

    /** The space with this id, or null. */
    private StubServer.Space space(long id) {
        return s.spaces.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    /** The prices a space is booked at: its owner's when it is listed, else its park's. */
    private Object prices(StubServer.Park p, StubServer.Space sp) {
        return sp != null && sp.postId > 0 ? s.share.bookingPrices(sp) : pricesInfo(p);
    }

    private static double hourPrice(StubServer.Park p) {
        return p.prices.isEmpty() ? 0 : p.prices.get(0).unitPrice * 60.0 / p.prices.get(0).unitMinutes;
    }

    // ---------------------------------------------------------------- fee, coupon, booking

    /** The fee (fen) for [from, to) at the park: whole units of the price, each day capped at its highest price. */
    static long fee(StubServer.Park p, long from, long to) {
        if (p.prices.isEmpty() || to <= from) return 0;
        StubServer.Price pr = p.prices.get(0);
        long minutes = (to - from + StubServer.MINUTE - 1) / StubServer.MINUTE;
        long total = 0;
        while (minutes > 0) {
            long day = Math.min(minutes, 24 * 60);
            long dayFee = (day + pr.unitMinutes - 1) / pr.unitMinutes * pr.unitPrice;
            total += pr.highestPrice > 0 ? Math.min(dayFee, pr.highestPrice) : dayFee;
            minutes -= day;
        }
        return total;
    }

    private static long time(StubServer.Call c, String name) {
        String v = c.get(name);
        if (v == null || v.trim().isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v.trim()).getTime();
        } catch (Exception e) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "时间格式不正确");
        }
    }

    private Object calFee(StubServer.Call c) {
        StubServer.Park p = s.park(c.getLong("parkId", 0));
        long from = time(c, "startTime"), to = time(c, "endTime");
        if (from <= 0 || to <= from) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "出场时间须晚于入场时间");
        return String.valueOf(fee(p, space(c.getLong("spaceId", 0)), from, to));
    }

    /** The fee (fen) for [from, to) on a space: its owner's prices when it is listed, else its park's. */
    private long fee(StubServer.Park p, StubServer.Space sp, long from, long to) {
        return sp != null && sp.postId > 0 ? s.share.fee(sp, from, to) : fee(p, from, to);
    }

    /** The user's usable coupon that takes most off the period's fee (none: couponId 0). */
    private Object bestCoupon(StubServer.Call c) {
        StubServer.User u = c.user();
        long now = System.currentTimeMillis();
        StubServer.Coupon best = s.coupons.stream()
                .filter(x -> x.userId == u.id && x.isUsed == 0 && x.endAt > now)
                .max(Comparator.comparingInt((StubServer.Coupon x) -> x.discountAmount)).orElse(null);
        if (best == null) return map("couponId", 0, "discountAmount", 0, "couponName", "");
        return map("couponId", best.id, "discountAmount", best.discountAmount, "couponName", best.name);
    }

    private StubServer.Plate plate(StubServer.Call c, StubServer.User u) {
        long id = c.getLong("plateId", 0);
        for (StubServer.Plate pl : s.plates) {
            if (pl.id == id && pl.userId == u.id) return pl;
        }
        throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择车牌号");
    }

    /** The period asked: from the start given (now without one) to the end. */
    private long[] period(StubServer.Call c) {
        long now = System.currentTimeMillis();
        long from = time(c, "startTime"), to = time(c, "endTime");
        if (from <= 0) from = now;
        if (to <= from) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "出场时间须晚于入场时间");
        return new long[]{from, to};
    }

    private Object preCheck(StubServer.Call c) {
        StubServer.User u = c.user();
        StubServer.Park p = s.park(c.getLong("parkId", 0));
        plate(c, u);
        long[] t = period(c);
        StubServer.Space sp = freeSpace(p.id, t[0], t[1]);
        if (sp == null) throw new StubServer.ApiError(NO_SPACE, "当前时段无可用车位");
        return map("spaceId", sp.id, "fee", fee(p, sp, t[0], t[1]));
    }

    /**
     * Books a space of the park free over the period. A start more than bookMin minutes ahead makes a booking with
     * the park's booking fee to pay (a Payment: once paid, the order's fee-paid flag); otherwise it starts now, free.
     */
    private Object book(StubServer.Call c) {
        StubServer.User u = c.user();
        StubServer.Park p = s.park(c.getLong("parkId", 0));
        if (p.serviceStatus != 1) throw new StubServer.ApiError(BOOK_REFUSED, "该车场还未开通");
        StubServer.Plate plate = plate(c, u);
        boolean ahead = time(c, "startTime") > 0;
        long[] t = period(c);
        StubServer.Space sp = freeSpace(p.id, t[0], t[1]);
        if (sp == null) throw new StubServer.ApiError(BOOK_REFUSED, "当前时段无可用车位");
        ParkExtra x = extra(p.id);
        return order(u, p, sp, plate, t[0], t[1], ahead ? x.bookFee : 0);
    }

    /** Books one listed space, from now to the end of its free time (a day when it has no end). */
    private Object bookSpace(StubServer.Call c) {
        StubServer.User u = c.user();
        long id = c.getLong("spaceId", 0);
        StubServer.Space sp = s.spaces.stream().filter(x -> x.id == id && x.listed).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(BOOK_REFUSED, "该车位已不可预订"));
        StubServer.Park p = s.park(sp.parkId);
        StubServer.Plate plate = plate(c, u);
        long now = System.currentTimeMillis();
        long[] w = window(sp, now);
        long end = w[1] > 0 ? w[1] : now + StubServer.DAY;
        if (w[0] > now + StubServer.MINUTE || !isFree(sp, now, end)) {
            throw new StubServer.ApiError(BOOK_REFUSED, "该车位当前不可预订");
        }
        return order(u, p, sp, plate, now, end, 0);
    }

    private Map<String, Object> order(StubServer.User u, StubServer.Park p, StubServer.Space sp,
                                      StubServer.Plate plate, long from, long to, int bookFee) {
        long now = System.currentTimeMillis();
        long id = s.orders.stream().mapToLong(o -> o.id).max().orElse(1000) + 1;
        StubServer.Order o = new StubServer.Order();
        o.id = id; o.userId = u.id; o.parkId = p.id; o.plateNo = plate.plateNo; o.spaceCode = sp.spaceCode;
        o.spaceId = sp.id;
        o.flags = StubServer.BOOKED; o.bookType = 1;
        o.createdDate = now; o.startTime = from; o.endTime = to;
        o.availableStartTime = from;
        long[] w = window(sp, from);
        o.availableEndTime = w[1] > 0 ? w[1] : to;
        o.totalFee = fee(p, sp, from, to);
        o.bookFee = bookFee;
        o.tradeNo = "A" + (20260000000L + id);
        s.orders.add(o);
        if (bookFee > 0) {
            s.addPayment(o.tradeNo, u.id, bookFee, () -> o.flags |= BOOK_FEE_PAID);
        }
        Map<String, Object> m = s.orderJson(o);
        m.put("endTime", o.endTime);
        m.put("freeCancelDeadline", now + extra(p.id).freeCancelMin * StubServer.MINUTE);
        m.put("chargeRate", extra(p.id).chargeRate);
        @SuppressWarnings("unchecked")
        Map<String, Object> space = (Map<String, Object>) m.get("spaceInfo");
        space.put("spaceId", sp.id);
        return m;
    }

    /** The prices of an order (by its trade number): its published space's own, otherwise its park's. */
    private Object orderPrices(StubServer.Call c) {
        String tradeNo = c.get("tradeNo");
        StubServer.Order o = s.orders.stream().filter(x -> x.tradeNo != null && x.tradeNo.equals(tradeNo)).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(StubServer.NOT_FOUND, "订单不存在"));
        return prices(s.park(o.parkId), space(o.spaceId));
    }

    /** The public-good programme the success page asks about: the user's bookings that count towards it. */
    private Object commonweal(StubServer.Call c) {
        Long userId = c.token == null ? null : s.sessions.get(c.token);
        long count = userId == null ? 0 : s.orders.stream()
                .filter(o -> o.userId == userId && (o.flags & StubServer.CANCELLED) == 0).count();
        return map("orderCount", count);
    }
}
