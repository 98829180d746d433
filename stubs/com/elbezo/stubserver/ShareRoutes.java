// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Sharing a space: the parks to pick from, their floors and the interval prices an owner may ask
// (within bounds set from the park's own price), an owner's spaces (shared s.spaces) with their
// papers, and each space's listing: period, daily times, weekdays, excluded days and interval prices.
// A published space is listed (listed=true), which makes it bookable in the park's space list at its own prices.
// There is no reviewer here: a space that passes the checks below is approved when it is added.
package com.elbezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.elbezo.stubserver.StubServer.map;

final class ShareRoutes {
    /** flags as the app reads them (AppHelper.highestModeBit). */
    static final int PUBLISHED = 1, EXPIRED = 128 | 1, TO_PUBLISH = 256 | 1;

    private final StubServer s;

    static class Floor { long id, parkId; String name; }
    /** A price an owner may ask for one interval of a park's day: type 1 busy, 0 idle; nightDay 1 the rest of the day. */
    static class IntervalPrice {
        long id, parkId; int type, nightDay, unitMinute, priceRangeFrom, priceRangeTo, cappedAmount; String from, to;
    }

    private final List<Floor> floors = new ArrayList<>();
    private final List<IntervalPrice> intervalPrices = new ArrayList<>();
    /** busy days of the week (1 Monday .. 7 Sunday); the others are idle */
    private final List<Integer> busyDays = List.of(1, 2, 3, 4, 5);
    private long nextListingId = 5001;

    ShareRoutes(StubServer s) {
        this.s = s;
        s.share = this;
        s.route("app/park/all", this::parks);
        s.route("app/space/floorList", this::floorList);
        s.route("app/space/addVersion2", this::addSpace);
        s.route("app/space/getParkPrice", this::parkPrices);
        s.route("app/listing/addVersion2", this::addListing);
        s.route("app/space/newShares", this::mySpaces);
        s.route("app/space/detail", this::detail);
        s.route("app/listing/dateEditVersion2", this::editDates);
        s.route("app/listing/timeEdit", this::editTimes);
        s.route("app/listing/weekEdit", this::editWeeks);
        s.route("app/listing/excludeEdit", this::editExcludes);
        s.route("app/listing/priceEdit", this::editPrices);
        s.route("app/listing/cancel", this::cancelListing);
        s.route("app/space/postponed", this::postpone);
        s.route("app/v3/space/delete", this::deleteSpace);
    }

    /** The park, with its two floors and its interval prices (bounds around the park's own unit price) made at first use. */
    private StubServer.Park park(long id) {
        StubServer.Park p = s.park(id);
        if (floors.stream().noneMatch(f -> f.parkId == p.id)) seed(p);
        return p;
    }

    private void seed(StubServer.Park p) {
        for (int i = 1; i <= 2; i++) {
            Floor f = new Floor();
            f.id = p.id * 10 + i; f.parkId = p.id; f.name = "B" + i;
            floors.add(f);
        }
        StubServer.Price base = p.prices.isEmpty() ? null : p.prices.get(0);
        int unit = base == null ? 60 : base.unitMinutes, price = base == null ? 500 : base.unitPrice;
        int n = 1;
        for (int type = 1; type >= 0; type--) {
            for (int night = 0; night <= 1; night++) {
                IntervalPrice ip = new IntervalPrice();
                ip.id = p.id * 100 + n++; ip.parkId = p.id; ip.type = type; ip.nightDay = night; ip.unitMinute = unit;
                int top = type == 1 && night == 0 ? price : price / 2;
                ip.priceRangeFrom = top / 2; ip.priceRangeTo = top;
                ip.cappedAmount = night == 0 ? (base == null ? 0 : base.highestPrice) : top * 4;
                ip.from = night == 0 ? "08:00" : "18:00";
                ip.to = night == 0 ? "18:00" : "08:00";
                intervalPrices.add(ip);
            }
        }
    }

    // ---------------------------------------------------------------- parks

    /** The parks of a city (all of them for city 0), as the park picker reads them. */
    private Object parks(StubServer.Call c) {
        long cityId = c.getLong("cityId", 0);
        return s.parks.stream().filter(p -> cityId <= 0 || p.cityId == cityId)
                .map(p -> map("id", String.valueOf(p.id), "name", p.name, "serviceStatus", p.serviceStatus))
                .collect(Collectors.toList());
    }

    private Object floorList(StubServer.Call c) {
        long parkId = park(c.getLong("parkId", 0)).id;
        return floors.stream().filter(f -> f.parkId == parkId).map(f -> map("id", f.id, "name", f.name))
                .collect(Collectors.toList());
    }

    private Object parkPrices(StubServer.Call c) {
        StubServer.Park p = park(c.getLong("id", 0));
        return map("busyDay", busyDays, "freeDay", idleDays(), "price", pricesOf(p.id, null));
    }

    private List<Integer> idleDays() {
        List<Integer> idle = new ArrayList<>();
        for (int d = 1; d <= 7; d++) if (!busyDays.contains(d)) idle.add(d);
        return idle;
    }

    /** The park's interval prices; with a space, what its listing asks for each (spacePrice, fen). */
    private List<Object> pricesOf(long parkId, StubServer.Space space) {
        List<Object> out = new ArrayList<>();
        for (IntervalPrice ip : intervalPrices) {
            if (ip.parkId != parkId) continue;
            long asked = space == null ? 0 : space.prices.getOrDefault(ip.id, 0L);
            out.add(map("id", ip.id, "parkId", ip.parkId, "validFrom", ip.from, "validTo", ip.to, "type", ip.type,
                    "nightDay", ip.nightDay, "priceRangeFrom", ip.priceRangeFrom, "priceRangeTo", ip.priceRangeTo,
                    "unitMinute", ip.unitMinute, "cappedAmount", ip.cappedAmount, "spacePrice", asked));
        }
        return out;
    }

    /** A published space's own interval prices as the booking screens read them (PriceInfo), its park's busy and idle
     * days and whether today is a busy one. */
    Map<String, Object> bookingPrices(StubServer.Space x) {
        List<Object> prices = new ArrayList<>();
        for (IntervalPrice ip : intervalPrices) {
            if (ip.parkId != x.parkId) continue;
            prices.add(map("id", ip.id, "type", ip.type, "nightDay", ip.nightDay, "unitMin", ip.unitMinute,
                    "unitPrice", x.prices.getOrDefault(ip.id, 0L), "cappedPrice", ip.cappedAmount,
                    "startTime", ip.from + ":00", "endTime", ip.to + ":00"));
        }
        return map("isBusyDayToday", busyToday(), "busyDays", busyDays, "freeDays", idleDays(), "prices", prices);
    }

    /** 1 when today is one of the busy days, else 0: the type of today's interval prices. */
    private int busyToday() {
        return busy(Calendar.getInstance());
    }

    /** 1 when the day is one of the busy days, else 0. */
    private int busy(Calendar day) {
        return busyDays.contains((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) ? 1 : 0;   // 1 Monday .. 7 Sunday
    }

    /** The fee (fen) for [from, to) on a published space: each unit at its listing's price for the interval (of its
     * day's busy or idle type) that it starts in, each stretch in one time slot capped at its cappedAmount. */
    long fee(StubServer.Space x, long from, long to) {
        Calendar at = Calendar.getInstance();
        IntervalPrice last = null;
        long total = 0, run = 0;
        for (long t = from; t < to; t += last.unitMinute * StubServer.MINUTE) {
            at.setTimeInMillis(t);
            int type = busy(at);
            int m = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            IntervalPrice ip = intervalPrices.stream().filter(p -> {
                int f = minutes(p.from), e = minutes(p.to);
                return p.parkId == x.parkId && p.type == type && (f < e ? f <= m && m < e : f <= m || m < e);
            }).findFirst().get();
            if (last == null || !ip.from.equals(last.from)) run = 0;   // another time slot; not a midnight type change
            last = ip;
            long unit = x.prices.getOrDefault(ip.id, 0L);
            unit = ip.cappedAmount > 0 ? Math.min(unit, ip.cappedAmount - run) : unit;
            run += unit;
            total += unit;
        }
        return total;
    }

    // ---------------------------------------------------------------- spaces

    /** Adds the user's space: a floor of that park, a code no other space of the park has; a renter's lease not over. */
    private Object addSpace(StubServer.Call c) {
        StubServer.User u = c.user();
        StubServer.Park p = park(c.getLong("parkId", 0));
        long floorId = c.getLong("floorId", 0);
        Floor floor = floors.stream().filter(f -> f.id == floorId && f.parkId == p.id).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择车位所在楼层"));
        String code = c.get("spaceCode") == null ? "" : c.get("spaceCode").trim();
        if (code.isEmpty()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入车位号");
        for (StubServer.Space x : s.spaces) {
            if (x.parkId == p.id && code.equalsIgnoreCase(x.spaceCode)) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该车位已被添加");
            }
        }
        int userType = (int) c.getLong("userType", 0);
        long now = System.currentTimeMillis();
        long expire = c.getLong("expireDate", 0);
        if (userType == 1 && expire <= now) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入正确的租赁期限");
        StubServer.Space space = new StubServer.Space();
        space.id = s.spaces.stream().mapToLong(x -> x.id).max().orElse(3000) + 1;
        space.parkId = p.id; space.ownerId = u.id; space.spaceCode = code; space.floor = floor.name;
        space.floorId = floor.id; space.userType = userType; space.expireDate = userType == 1 ? expire : 0;
        space.mobile = c.get("userMobile"); space.createdDate = now; space.flags = TO_PUBLISH;
        s.spaces.add(space);
        return map("id", space.id);
    }

    /** The user's own space; a renter's whose lease is over is expired and no longer listed. */
    private StubServer.Space mine(StubServer.Call c, long id) {
        StubServer.User u = c.user();
        StubServer.Space space = s.spaces.stream().filter(x -> x.id == id && x.ownerId == u.id).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(StubServer.NOT_FOUND, "车位不存在"));
        if (space.userType == 1 && space.expireDate > 0 && space.expireDate < System.currentTimeMillis()) {
            space.flags = EXPIRED;
            space.listed = false;
        }
        return space;
    }

    private Object mySpaces(StubServer.Call c) {
        StubServer.User u = c.user();
        List<StubServer.Space> list = new ArrayList<>();
        for (StubServer.Space x : s.spaces) {
            if (x.ownerId == u.id) list.add(mine(c, x.id));
        }
        list.sort(Comparator.comparingLong((StubServer.Space x) -> -x.createdDate));
        return s.page(c, list, x -> map("id", x.id, "ownerId", x.ownerId, "postId", x.postId, "parkId", x.parkId,
                "parkName", s.park(x.parkId).name, "expireDate", x.userType == 1 ? dateTime(x.expireDate) : "",
                "spaceType", x.userType + 1, "userType", x.userType, "isContinue", x.flags == EXPIRED ? -1 : 1,
                "code", x.spaceCode, "flags", x.flags));
    }

    private Object detail(StubServer.Call c) {
        StubServer.Space x = mine(c, c.getLong("id", 0));
        StubServer.Park p = park(x.parkId);
        Map<String, Object> m = map("id", x.id, "parkId", x.parkId, "postId", x.postId, "ownerId", x.ownerId,
                "createdDate", dateTime(x.createdDate), "flags", x.flags, "code", x.spaceCode,
                "latitude", p.lat, "longitude", p.lng, "parkName", p.name, "floor", x.floor, "floorId", x.floorId,
                "description", "", "ownerMobile", x.mobile, "busyDay", busyDays, "freeDay", idleDays(),
                "parkDistribution", List.of(map("id", 1, "parkId", p.id, "ownerRadio", 70, "parkRadio", 30, "type", 1),
                        map("id", 2, "parkId", p.id, "ownerRadio", 50, "parkRadio", 50, "type", 2)),
                "spaceType", x.userType + 1, "userType", x.userType, "serviceStatus", p.serviceStatus,
                "isChangedPrice", 0, "expireDate", x.userType == 1 ? dateTime(x.expireDate) : "",
                "spaceImages", x.images, "price", pricesOf(p.id, x.postId > 0 ? x : null));
        if (x.postId > 0) {
            List<Object> times = new ArrayList<>();
            for (String t : x.times) {
                String[] ft = t.split("-");
                times.add(map("id", x.postId, "startTimeStr", ft[0], "endTimeStr", ft[1]));
            }
            List<Object> excludes = new ArrayList<>();
            for (String d : x.excludes) excludes.add(map("id", x.postId, "excludeDay", d));
            m.put("spaceListing", map("id", x.postId, "spaceId", x.id, "listType", x.listType,
                    "startDate", dateTime(x.listStart), "endDate", dateTime(x.listEnd), "listingTimes", times,
                    "weekDays", x.weekDays, "listingExcludes", excludes));
        }
        return m;
    }

    /** A renter asks for a later end of the lease; an expired space is then to be published again. */
    private Object postpone(StubServer.Call c) {
        StubServer.Space x = mine(c, c.getLong("id", 0));
        long time = c.getLong("time", 0);
        if (x.userType != 1) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "业主车位长期有效，无需延期");
        if (time <= System.currentTimeMillis() || time <= x.expireDate) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "延期时间必须晚于当前有效期");
        }
        x.expireDate = time;
        if (x.flags == EXPIRED) x.flags = x.postId > 0 ? PUBLISHED : TO_PUBLISH;
        x.listed = x.flags == PUBLISHED;
        return null;
    }

    /** A space is deleted only while it has no listing. */
    private Object deleteSpace(StubServer.Call c) {
        StubServer.Space x = mine(c, c.getLong("spaceId", 0));
        if (x.postId > 0 && x.flags != EXPIRED) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车位发布中，请先取消发布");
        s.spaces.remove(x);
        return null;
    }

    // ---------------------------------------------------------------- listings

    /** Publishes the space: the whole listing checked as the edits below check each part. */
    private Object addListing(StubServer.Call c) {
        StubServer.Space x = mine(c, c.getLong("spaceId", 0));
        if (x.flags == EXPIRED) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车位已过期，请先申请延期");
        if (x.postId > 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车位已发布");
        long[] period = period(x, c.get("startDate"), c.get("endDate"));
        int weekDays = weekDays(c.get("weekDays"));
        List<String> times = times(c.get("intervals"));
        List<String> excludes = excludes(c.get("excludeDays"), period[0], period[1]);
        Map<Long, Long> prices = prices(x, c.get("prices"));
        x.listStart = period[0]; x.listEnd = period[1]; x.weekDays = weekDays; x.times = times; x.excludes = excludes;
        x.prices = prices;
        x.listType = (int) c.getLong("listType", times.isEmpty() ? 4 : 2);
        x.postId = nextListingId++;
        x.flags = PUBLISHED;
        x.listed = true;
        return map("id", x.postId);
    }

    /** The user's space that holds this listing. */
    private StubServer.Space listing(StubServer.Call c) {
        long id = c.getLong("id", 0);
        StubServer.Space x = s.spaces.stream().filter(sp -> sp.postId > 0 && sp.postId == id).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(StubServer.NOT_FOUND, "发布记录不存在"));
        return mine(c, x.id);
    }

    private Object editDates(StubServer.Call c) {
        StubServer.Space x = listing(c);
        long[] period = period(x, c.get("startDate"), c.get("endDate"));
        excludes(String.join(",", x.excludes), period[0], period[1]);
        x.listStart = period[0]; x.listEnd = period[1];
        return null;
    }

    private Object editTimes(StubServer.Call c) {
        StubServer.Space x = listing(c);
        x.times = times(c.get("intervals"));
        return null;
    }

    private Object editWeeks(StubServer.Call c) {
        StubServer.Space x = listing(c);
        x.weekDays = weekDays(c.get("week"));
        return null;
    }

    private Object editExcludes(StubServer.Call c) {
        StubServer.Space x = listing(c);
        x.excludes = excludes(c.get("excludeDays"), x.listStart, x.listEnd);
        return null;
    }

    private Object editPrices(StubServer.Call c) {
        StubServer.Space x = mine(c, c.getLong("spaceId", 0));
        if (x.postId <= 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车位未发布");
        x.prices = prices(x, c.get("prices"));
        return null;
    }

    /** Takes the space off: not while someone has booked it or is parked in it. */
    private Object cancelListing(StubServer.Call c) {
        StubServer.Space x = listing(c);
        for (StubServer.Order o : s.orders) {
            if (o.parkId == x.parkId && x.spaceCode.equals(o.spaceCode)
                    && (o.flags & (StubServer.BOOKED | StubServer.ENTERED)) != 0
                    && (o.flags & (StubServer.CANCELLED | StubServer.TO_PAY)) == 0) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "车位租用中，不能取消发布");
            }
        }
        x.postId = 0; x.listType = 0; x.listStart = 0; x.listEnd = 0; x.weekDays = 0;
        x.times = new ArrayList<>(); x.excludes = new ArrayList<>(); x.prices = new LinkedHashMap<>();
        x.flags = TO_PUBLISH;
        x.listed = false;
        return null;
    }

    // ---------------------------------------------------------------- rules

    /** start before end, end still to come, and for a renter not past the end of the lease. */
    private static long[] period(StubServer.Space x, String start, String end) {
        long from = parse(start), to = parse(end);
        if (from < 0 || to < 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择开始和结束时间");
        if (to <= from) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "结束时间必须晚于开始时间");
        if (to <= System.currentTimeMillis()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "结束时间必须晚于当前时间");
        if (x.userType == 1 && to > x.expireDate) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "放租时间不能晚于车位有效期");
        }
        return new long[]{from, to};
    }

    private static int weekDays(String value) {
        int w;
        try {
            w = Integer.parseInt(value.trim());
        } catch (Exception e) {
            w = 0;
        }
        if (w <= 0 || w > 127) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请选择重复时间");
        return w;
    }

    /** "HH:mm-HH:mm,..." (empty: all day): at most three, each ending after it starts, none overlapping. */
    private static List<String> times(String value) {
        List<String> out = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) return out;
        List<int[]> ranges = new ArrayList<>();
        for (String part : value.split(",")) {
            String[] ft = part.trim().split("-");
            int from = ft.length == 2 ? minutes(ft[0]) : -1, to = ft.length == 2 ? minutes(ft[1]) : -1;
            if (from < 0 || to <= from) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "共享时段的结束时间必须晚于开始时间");
            for (int[] r : ranges) {
                if (from < r[1] && r[0] < to) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "共享时段不能重叠");
            }
            ranges.add(new int[]{from, to});
            out.add(ft[0].trim() + "-" + ft[1].trim());
        }
        if (out.size() > 3) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "最多添加三个时段");
        return out;
    }

    /** "yyyy-MM-dd,..." (empty: none): days of the period, each once. */
    private static List<String> excludes(String value, long start, long end) {
        Set<String> out = new LinkedHashSet<>();
        if (value == null || value.trim().isEmpty()) return new ArrayList<>();
        String first = day(start), last = day(end);
        for (String part : value.split(",")) {
            String d = part.trim();
            if (d.length() > 10) d = d.substring(0, 10);
            if (parse(d) < 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "日期格式错误");
            if (d.compareTo(first) < 0 || d.compareTo(last) > 0) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "不分享日期必须在放租时间内");
            }
            if (!out.add(d)) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "不能选择重复的日期");
        }
        return new ArrayList<>(out);
    }

    /** [{parkPriceId, price}] in fen: one for each interval price of the park, each within its bounds. */
    private Map<Long, Long> prices(StubServer.Space x, String value) {
        Map<Long, Long> asked = new HashMap<>();
        try {
            JsonArray array = JsonParser.parseString(value).getAsJsonArray();
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                asked.put(o.get("parkPriceId").getAsLong(), o.get("price").getAsLong());
            }
        } catch (Exception e) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请设置价格");
        }
        Map<Long, Long> out = new LinkedHashMap<>();
        for (IntervalPrice ip : intervalPrices) {
            if (ip.parkId != x.parkId) continue;
            Long price = asked.remove(ip.id);
            if (price == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请设置价格");
            if (price < ip.priceRangeFrom || price > ip.priceRangeTo) {
                throw new StubServer.ApiError(StubServer.BAD_REQUEST, "设置价格必须在指定价格范围内");
            }
            out.put(ip.id, price);
        }
        if (!asked.isEmpty()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "价格不属于该车场");
        return out;
    }

    static int minutes(String hhmm) {
        try {
            String[] p = hhmm.trim().split(":");
            int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
            return h >= 0 && h <= 24 && m >= 0 && m < 60 && h * 60 + m <= 24 * 60 ? h * 60 + m : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** ms of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 when it is none of them. */
    private static long parse(String text) {
        if (text == null) return -1;
        String t = text.trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            if (t.length() != pattern.length()) continue;
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            try {
                return f.parse(t).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return -1;
    }

    static String dateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }
}
