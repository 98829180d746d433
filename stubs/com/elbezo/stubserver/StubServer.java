// Stand-in for the app's backend (www./pm.parkingapp.example); not the vendor's code.
// A small HTTP server on 127.0.0.1 holding users, sessions, cities, parks, orders, balances, coupons,
// banners and messages in memory. Each endpoint the start path and the four tabs call is computed from
// that data and answered in the app's envelope {code, desc, timestamp, result}; result carries the
// payload as a JSON text (a string), as model.BaseModel keeps it. code 0 is success.
// Requests: GET or POST to the endpoint's path (ApiEndpoints' "app/..." value); parameters from the query
// string and a form-encoded or JSON body; the session token from a "token" header or parameter.
// Endpoints: app/v3/domain/list, app/user/getLoginToken (4014 for a session it does not hold),
// app/index/cities, app/district/listByCityId, app/v3/banner/list/byType and app/banner/list (banner
// pictures drawn at /img/banner-N.png), app/v3/user/info, app/index/info, app/balance/get,
// app/user/newBalanceAndCoupon, app/month/rent/findOnlineMontherentPark, app/park/list,
// app/v3/park/filterList, app/v3/order/userList. AdServer mounts the ad server's paths (/api/...).
package com.elbezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int OK = 0;
    public static final int TOKEN_INVALID = 4014;
    public static final int BAD_REQUEST = 4000;
    public static final int NOT_FOUND = 4004;

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    // order flags, as the app's order screens read them
    static final int BOOKED = 1, CANCELLED = 2, ENTERED = 8, TO_PAY = 16;

    static class City { long id, parentId; String name, cityCde, adcode; double lat, lng; int level; }
    static class District { long id, cityId; String name; double lat, lng; }
    static class Price { int unitMinutes, unitPrice, isRest, highestPrice; }
    static class Park {
        long id, cityId, districtId; String name, shortAddress, tags; double lat, lng;
        int serviceStatus, sharedSpaces, popularity; boolean monthRentOnline; List<Price> prices = new ArrayList<>();
    }
    static class User {
        long id; String mobile; long cash; int gift;
        String password;
    }
    /** An owner's space in a park; once listed (shared) it can be booked. */
    static class Space { long id, parkId, ownerId; String spaceCode, floor; boolean listed;
        int flags; // as the app reads them: 257 approved and not published, 1 published, 129 expired
        int userType; // 0 owner, 1 renter (whose space expires at expireDate)
        long floorId;
        long expireDate;
        long createdDate;
        String mobile;
        List<Map<String, Object>> images = new ArrayList<>(); // its papers' photos: type (0 space, 1 id card, 2 property), url
        long postId; // its listing's id, 0 without one; the listing: period (ms), weekday bits (1 Monday .. 64 Sunday),
        int listType;
        long listStart;
        long listEnd;
        int weekDays;
        List<String> times = new ArrayList<>(); // daily "HH:mm-HH:mm" (none: all day), excluded "yyyy-MM-dd", fen by park price id
        List<String> excludes = new ArrayList<>();
        Map<Long, Long> prices = new LinkedHashMap<>();
    }
    static class Plate { long id, userId; String plateNo; }
    /** Something to pay, by its trade number: the area that makes it adds it, the pay routes settle it. */
    static class Payment { String tradeNo; long userId, amount; boolean paid; Runnable onPaid;
        String platform; // the pay platform whose notice settled it (wx, alipay, ccb); null: the balance or coins
    }
    static class Coupon { long id, userId; String name; int type, discountAmount, isUsed; long endAt; }
    static class Order {
        long id, userId, parkId, createdDate, startTime, availableStartTime, availableEndTime, actuallyStartTime,
                actuallyEndTime, cancelledDate, totalFee, bookFee, discountFee;
        String tradeNo, plateNo, spaceCode; int flags, bookType;
        long endTime;
        long spaceId;
    }
    static class MonthRent { long userId, parkId, endAt; String plateNo; }
    static class Banner { long id, cityId, validTo; int type; String title, jumpAddress; int color; }
    static class Message {
        long userId; boolean read;
        long id, createdAt; int type; String title, content, link;
    }

    final HttpServer httpServer;
    private final Gson gson = new Gson();
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();

    final List<String> domains = new ArrayList<>();
    final List<City> cities = new ArrayList<>();
    final List<District> districts = new ArrayList<>();
    final List<Park> parks = new ArrayList<>();
    final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<MonthRent> monthRents = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Plate> plates = new ArrayList<>();
    final List<Space> spaces = new ArrayList<>();
    final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** Wallet: adds a pending recharge of amount fen for the user (its Payment; paid, the cash rises). */
    java.util.function.BiFunction<User, Long, Payment> recharge;
    final List<String> requestLog = new ArrayList<>();
    AccountRoutes account;
    CouponRoutes coupon;
    ShareRoutes share;
    public final OtherRoutes other;

    /** One request: its path, parameters and session. */
    class Call {
        final String path;
        final Map<String, String> params;
        final String token;
        Call(String path, Map<String, String> params, String token) {
            this.path = path; this.params = params; this.token = token;
        }
        String get(String name) { return params.get(name); }
        long getLong(String name, long dflt) {
            try { return Long.parseLong(params.get(name).trim()); } catch (Exception e) { return dflt; }
        }
        double getDouble(String name, double dflt) {
            try { return Double.parseDouble(params.get(name).trim()); } catch (Exception e) { return dflt; }
        }
        User user() {
            Long id = token == null || token.isEmpty() ? null : sessions.get(token);
            if (id == null) throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
            return users.get(id);
        }
    }

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String desc) { super(desc); this.code = code; }
    }

    private StubServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        seed(System.currentTimeMillis());
        routes();
        // each area's routes and state, in a file of its own
        new AccountRoutes(this);
        new ParkRoutes(this);
        new PayRoutes(this);
        new OrderRoutes(this);
        new ImpromptuRoutes(this);
        new MonthRentRoutes(this);
        new ShareRoutes(this);
        new WalletRoutes(this);
        new CouponRoutes(this);
        other = new OtherRoutes(this);
        httpServer.createContext("/", this::handle);
        httpServer.createContext("/img/", this::image);
        AdServer.register(httpServer);
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.httpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** Opens a session for the user with this mobile number (what a login does) and returns its token. */
    public synchronized String openSession(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, u.id);
                return token;
            }
        }
        throw new IllegalArgumentException("no user " + mobile);
    }

    /** The SMS code last sent to this mobile number (what the user reads on the phone), or null. */
    public synchronized String smsCode(String mobile) {
        return account.code(mobile);
    }

    /** Adds a user with this mobile number and password (a test's own account). */
    public synchronized void addUser(String mobile, String password) {
        account.addUser(mobile, password);
    }

    /** Whether the server still holds this session. */
    public synchronized boolean hasSession(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** The endpoint paths requested so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    // ---------------------------------------------------------------- data

    private void seed(long now) {
        domains.add("https://pm.parkingapp.example/");

        cities.add(city(440300, 440000, "深圳", "0755", 22.543099, 114.057868));
        cities.add(city(440100, 440000, "广州", "020", 23.129110, 113.264385));
        districts.add(district(440305, 440300, "南山区", 22.531, 113.930));
        districts.add(district(440304, 440300, "福田区", 22.522, 114.055));
        districts.add(district(440106, 440100, "天河区", 23.125, 113.361));

        parks.add(park(26, 440300, 440305, "高新大厦", "科技园南区", 22.5405, 113.9530, 1, 12, 40, true, 15, 300));
        parks.add(park(27, 440300, 440304, "会展中心停车场", "福华三路", 22.5330, 114.0590, 1, 30, 90, true, 30, 500));
        parks.add(park(28, 440300, 440305, "海岸城地下车库", "文心五路", 22.5170, 113.9350, 0, 0, 10, false, 60, 800));
        parks.add(park(29, 440100, 440106, "天河城停车场", "天河路", 23.1320, 113.3240, 1, 20, 60, true, 30, 600));

        User u = new User();
        u.id = 16280; u.mobile = "13800000001"; u.cash = 12550; u.gift = 300;
        users.put(u.id, u);
        User v = new User();
        v.id = 16281; v.mobile = "13800000002"; v.cash = 0; v.gift = 0;
        users.put(v.id, v);
        u.password = v.password = "123456";
        Plate plate = new Plate();
        plate.id = 1; plate.userId = u.id; plate.plateNo = "粤B12345";
        plates.add(plate);

        coupons.add(coupon(1, u.id, "停车立减5元", 500, 0, now + 10 * DAY));
        coupons.add(coupon(2, u.id, "停车立减3元", 300, 0, now + 3 * DAY));
        coupons.add(coupon(3, u.id, "停车立减2元", 200, 1, now + 3 * DAY));
        coupons.add(coupon(4, u.id, "过期券", 800, 0, now - DAY));

        // u's current order: entered park 26 an hour ago, may stay two more hours
        Order current = order(1001, u.id, 26, "粤B12345", "17120108", ENTERED, now - 90 * MINUTE);
        current.availableStartTime = now - HOUR;
        current.availableEndTime = now + 2 * HOUR;
        current.actuallyStartTime = now - HOUR;
        current.bookFee = 500;
        orders.add(current);
        Order old = order(1000, u.id, 27, "粤B12345", "A-021", BOOKED | TO_PAY | 32, now - 3 * DAY);
        old.actuallyStartTime = now - 3 * DAY + 10 * MINUTE;
        old.actuallyEndTime = now - 3 * DAY + 3 * HOUR;
        old.totalFee = 1800;
        orders.add(old);
        Order cancelled = order(999, u.id, 27, "粤B12345", "A-007", CANCELLED, now - 5 * DAY);
        cancelled.cancelledDate = now - 5 * DAY + 5 * MINUTE;
        orders.add(cancelled);

        MonthRent mr = new MonthRent();
        mr.userId = u.id; mr.parkId = 27; mr.plateNo = "粤B12345"; mr.endAt = now + 3 * DAY;
        monthRents.add(mr);

        banners.add(banner(1, 0, 0, "共享停车 错峰出行", now + 30 * DAY, 0x2f80ed));
        banners.add(banner(2, 440300, 0, "深圳车位 限时优惠", now + 7 * DAY, 0xf2994a));
        banners.add(banner(3, 440100, 0, "广州车位 限时优惠", now + 7 * DAY, 0x27ae60));
        banners.add(banner(4, 440300, 0, "已结束的活动", now - DAY, 0x828282));
        banners.add(banner(5, 0, 1, "钱包页活动", now + 30 * DAY, 0x9b51e0));

        for (int i = 0; i < 3; i++) {
            Message m = new Message();
            m.userId = u.id; m.read = i == 0;
            m.id = i + 1; m.type = 1; m.createdAt = now - (3 - i) * HOUR;
            m.title = new String[]{"提现到账通知", "优惠券到账通知", "停车费到账通知"}[i];
            m.content = m.title + "：详情请在钱包中查看";
            messages.add(m);
        }
    }

    private static City city(long id, long parentId, String name, String code, double lat, double lng) {
        City c = new City();
        c.id = id; c.parentId = parentId; c.name = name; c.cityCde = code; c.adcode = String.valueOf(id);
        c.lat = lat; c.lng = lng; c.level = 2;
        return c;
    }

    private static District district(long id, long cityId, String name, double lat, double lng) {
        District d = new District();
        d.id = id; d.cityId = cityId; d.name = name; d.lat = lat; d.lng = lng;
        return d;
    }

    private static Park park(long id, long cityId, long districtId, String name, String addr, double lat, double lng,
                             int serviceStatus, int sharedSpaces, int popularity, boolean monthRent,
                             int unitMinutes, int unitPrice) {
        Park p = new Park();
        p.id = id; p.cityId = cityId; p.districtId = districtId; p.name = name; p.shortAddress = addr;
        p.lat = lat; p.lng = lng; p.serviceStatus = serviceStatus; p.sharedSpaces = sharedSpaces;
        p.popularity = popularity; p.monthRentOnline = monthRent; p.tags = monthRent ? "月租,共享" : "共享";
        Price price = new Price();
        price.unitMinutes = unitMinutes; price.unitPrice = unitPrice; price.highestPrice = unitPrice * 20;
        p.prices.add(price);
        return p;
    }

    private static Coupon coupon(long id, long userId, String name, int amount, int used, long endAt) {
        Coupon c = new Coupon();
        c.id = id; c.userId = userId; c.name = name; c.type = 2; c.discountAmount = amount; c.isUsed = used;
        c.endAt = endAt;
        return c;
    }

    private static Order order(long id, long userId, long parkId, String plate, String space, int flags, long created) {
        Order o = new Order();
        o.id = id; o.userId = userId; o.parkId = parkId; o.plateNo = plate; o.spaceCode = space; o.flags = flags;
        o.createdDate = created; o.startTime = created; o.bookType = 1;
        o.tradeNo = "A" + (20260000000L + id);
        return o;
    }

    private static Banner banner(long id, long cityId, int type, String title, long validTo, int color) {
        Banner b = new Banner();
        b.id = id; b.cityId = cityId; b.type = type; b.title = title; b.validTo = validTo; b.color = color;
        b.jumpAddress = "";
        return b;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        routes.put("app/v3/domain/list", c -> domains.stream().map(d -> map("domain", d)).collect(Collectors.toList()));
        routes.put("app/user/getLoginToken", this::loginToken);
        routes.put("app/index/cities", c -> cities.stream().map(this::cityJson).collect(Collectors.toList()));
        routes.put("app/district/listByCityId", this::districtList);
        routes.put("app/v3/banner/list/byType", this::bannerList);
        routes.put("app/banner/list", this::bannerList);
        routes.put("app/v3/user/info", this::userInfo);
        routes.put("app/index/info", this::indexInfo);
        routes.put("app/balance/get", c -> balance(c.user()));
        routes.put("app/user/newBalanceAndCoupon", c -> balance(c.user()));
        routes.put("app/month/rent/findOnlineMontherentPark", this::nearbyMonthRentParks);
        routes.put("app/park/list", this::parkList);
        routes.put("app/v3/park/filterList", this::districtParks);
        routes.put("app/v3/order/userList", this::orderList);
    }

    /** The session's token while it is valid; empty without one; 4014 for a token the server does not hold. */
    private Object loginToken(Call c) {
        if (c.token == null || c.token.isEmpty()) return "";
        c.user();
        return c.token;
    }

    private Object districtList(Call c) {
        long cityId = c.getLong("cityId", -1);
        List<Object> out = new ArrayList<>();
        for (District d : districts) {
            if (d.cityId != cityId) continue;
            long count = parks.stream().filter(p -> p.districtId == d.id).count();
            Map<String, Object> m = map("id", d.id, "parentId", d.cityId, "shortName", d.name, "latitude", d.lat,
                    "longitude", d.lng, "level", 3, "parkCount", count);
            out.add(m);
        }
        return out;
    }

    /** Banners of the type for the city (and those for every city) still valid now, newest first. */
    private Object bannerList(Call c) {
        long cityId = c.getLong("cityId", 0);
        int type = (int) c.getLong("type", 0);
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (int i = banners.size() - 1; i >= 0; i--) {
            Banner b = banners.get(i);
            if (b.type == type && b.validTo > now && (b.cityId == 0 || b.cityId == cityId)) {
                list.add(map("title", b.title, "image", url() + "/img/banner-" + b.id + ".png",
                        "jumpAddress", b.jumpAddress, "type", b.type, "validTo", b.validTo));
            }
        }
        return map("list", list);
    }

    /** What the home tab shows for the user: the current share order, flags, unread count, month-rent notices. */
    private Object userInfo(Call c) {
        User u = c.user();
        long now = System.currentTimeMillis();
        Order current = null;
        for (Order o : orders) {
            if (o.userId == u.id && (o.flags & (CANCELLED | 0x800)) == 0 && ((o.flags & (BOOKED | ENTERED)) != 0)
                    && ((o.flags & TO_PAY) == 0 || (o.flags & 32) == 0)
                    && (current == null || o.createdDate > current.createdDate)) {
                current = o;
            }
        }
        List<Object> notices = new ArrayList<>();
        int monthRentFlag = 0;
        for (MonthRent r : monthRents) {
            if (r.userId != u.id) continue;
            monthRentFlag = 1;
            int type = r.endAt < now ? 2 : r.endAt - now <= 7 * DAY ? 1 : 0;
            if (type > 0) notices.add(map("parkName", park(r.parkId).name, "plateNo", r.plateNo, "type", type));
        }
        Map<String, Object> m = map("spaceFlag", 0, "tempOrderFlag", 0, "monthRentFlag", monthRentFlag,
                "unreadMessageCount", unread(u), "monthRent", notices);
        if (current != null) m.put("shareOrder", orderJson(current));
        return m;
    }

    private Object indexInfo(Call c) {
        User u = c.user();
        return map("infoCount", unread(u), "balance", u.cash, "couponCount", usableCoupons(u),
                "parkCouponCount", coupon.parkCoupons.stream().filter(p -> p.userId == u.id && p.status != 1
                        && p.expiredDate > System.currentTimeMillis()).count());
    }

    private Object balance(User u) {
        // the app shows gift as its coins (金币)
        return map("cash", u.cash, "gift", u.gift, "amount", u.cash + u.gift,
                "couponCount", usableCoupons(u));
    }

    /** Parks that sell month rent online, nearest to userLat/userLng first (within 5 km when a position is given). */
    private Object nearbyMonthRentParks(Call c) {
        double lat = c.getDouble("userLat", c.getDouble("lat", Double.NaN));
        double lng = c.getDouble("userLng", c.getDouble("lng", Double.NaN));
        boolean near = "1".equals(c.get("isNear")) && !Double.isNaN(lat) && !Double.isNaN(lng);
        List<Object> out = new ArrayList<>();
        parks.stream().filter(p -> p.monthRentOnline)
                .filter(p -> !near || distance(p, lat, lng) <= 5000)
                .sorted(Comparator.comparingDouble(p -> Double.isNaN(lat) ? p.id : distance(p, lat, lng)))
                .forEach(p -> out.add(parkJson(p, lat, lng)));
        return out;
    }

    /** Parks of the city (and district), open ones only when serviceStatus=1, in the chosen order, one page. */
    private Object parkList(Call c) {
        long cityId = c.getLong("cityId", 0);
        long districtId = c.getLong("districtId", 0);
        boolean openOnly = "1".equals(c.get("serviceStatus"));
        double lat = c.getDouble("userLat", Double.NaN), lng = c.getDouble("userLng", Double.NaN);
        boolean near = "1".equals(c.get("isNear")) && !Double.isNaN(lat);
        int orderBy = (int) c.getLong("orderBy", 0);
        Comparator<Park> byDistance = Comparator.comparingDouble(p -> Double.isNaN(lat) ? 0 : distance(p, lat, lng));
        Comparator<Park> order = orderBy == 1 ? Comparator.comparingDouble(StubServer::pricePerHour)
                : orderBy == 2 ? byDistance
                : orderBy == 3 ? Comparator.comparingInt((Park p) -> -p.popularity)
                : Comparator.comparingInt((Park p) -> -p.serviceStatus).thenComparing(byDistance);
        List<Park> found = parks.stream()
                .filter(p -> cityId <= 0 || p.cityId == cityId)
                .filter(p -> districtId <= 0 || p.districtId == districtId)
                .filter(p -> !openOnly || p.serviceStatus == 1)
                .filter(p -> !near || distance(p, lat, lng) <= 3000)
                .sorted(order).collect(Collectors.toList());
        return page(c, found, p -> parkJson(p, lat, lng));
    }

    /** The parks of a district (of a city when no district is given), for the park filter menu. */
    private Object districtParks(Call c) {
        long districtId = c.getLong("districtId", 0), cityId = c.getLong("cityId", 0);
        List<Object> out = new ArrayList<>();
        for (Park p : parks) {
            if (districtId > 0 ? p.districtId == districtId : cityId <= 0 || p.cityId == cityId) {
                out.add(map("id", String.valueOf(p.id), "name", p.name, "serviceStatus", p.serviceStatus));
            }
        }
        return out;
    }

    /** The user's orders: type 2 the cancelled ones, otherwise the others; newest first, one page. */
    private Object orderList(Call c) {
        User u = c.user();
        boolean cancelled = "2".equals(c.get("type"));
        List<Order> mine = orders.stream()
                .filter(o -> o.userId == u.id && ((o.flags & CANCELLED) != 0) == cancelled)
                .sorted(Comparator.comparingLong((Order o) -> -o.createdDate)).collect(Collectors.toList());
        return page(c, mine, this::orderJson);
    }

    /** Registers an endpoint (ApiEndpoints' "app/..." path) of an area. */
    void route(String path, Function<Call, Object> fn) {
        routes.put(path, fn);
    }

    /** Adds something to pay under its trade number; onPaid runs when the pay routes settle it. */
    Payment addPayment(String tradeNo, long userId, long amount, Runnable onPaid) {
        Payment p = new Payment();
        p.tradeNo = tradeNo; p.userId = userId; p.amount = amount; p.onPaid = onPaid;
        payments.put(tradeNo, p);
        return p;
    }

    // ---------------------------------------------------------------- rules

    int availableSpaces(Park p) {
        long busy = orders.stream().filter(o -> o.parkId == p.id && (o.flags & (BOOKED | ENTERED)) != 0
                && (o.flags & (CANCELLED | TO_PAY)) == 0).count();
        return (int) Math.max(0, p.sharedSpaces - busy);
    }

    private int unread(User u) {
        return (int) messages.stream().filter(m -> m.userId == u.id && !m.read).count();
    }

    private long usableCoupons(User u) {
        long now = System.currentTimeMillis();
        return coupons.stream().filter(x -> x.userId == u.id && x.isUsed == 0 && x.endAt > now).count();
    }

    private static double pricePerHour(Park p) {
        return p.prices.isEmpty() ? 0 : p.prices.get(0).unitPrice * 60.0 / p.prices.get(0).unitMinutes;
    }

    /** Metres between the park and a position (haversine). */
    static double distance(Park p, double lat, double lng) {
        double r = 6371000, dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    Park park(long id) {
        return parks.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new ApiError(NOT_FOUND, "车场不存在"));
    }

    <T> Map<String, Object> page(Call c, List<T> all, Function<T, Object> json) {
        int page = (int) Math.max(1, c.getLong("page", 1));
        int size = (int) Math.max(1, c.getLong("size", c.getLong("count", 10)));
        List<Object> list = all.stream().skip((long) (page - 1) * size).limit(size).map(json).collect(Collectors.toList());
        return map("total", all.size(), "page", page, "size", size, "list", list);
    }

    private Map<String, Object> cityJson(City c) {
        return map("id", c.id, "parentId", c.parentId, "shortName", c.name, "latitude", c.lat, "longitude", c.lng,
                "cityCde", c.cityCde, "adcode", c.adcode, "level", c.level);
    }

    Map<String, Object> parkJson(Park p, double lat, double lng) {
        List<Object> prices = new ArrayList<>();
        for (Price pr : p.prices) {
            prices.add(map("unitMin", pr.unitMinutes, "unitPrice", pr.unitPrice, "isRest", pr.isRest,
                    "cappedPrice", pr.highestPrice));
        }
        Map<String, Object> m = map("id", p.id, "name", p.name, "shortAddress", p.shortAddress,
                "parkServiceStatus", p.serviceStatus, "serviceStatus", String.valueOf(p.serviceStatus),
                "gisLatitude", p.lat, "gisLongitude", p.lng, "availableSpaces", availableSpaces(p),
                "totalSpaces", String.valueOf(p.sharedSpaces), "tags", p.tags, "districtId", String.valueOf(p.districtId),
                "prices", prices);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) m.put("distance", distance(p, lat, lng));
        return m;
    }

    Map<String, Object> orderJson(Order o) {
        Park p = park(o.parkId);
        return map("id", o.id, "tradeNo", o.tradeNo, "userId", o.userId, "plateNo", o.plateNo, "flags", o.flags,
                "bookType", o.bookType, "createdDate", o.createdDate, "startTime", o.startTime,
                "availableStartTime", o.availableStartTime, "availableEndTime", o.availableEndTime,
                "actuallyStartTime", o.actuallyStartTime, "actuallyEndTime", o.actuallyEndTime,
                "cancelledDate", o.cancelledDate, "totalFee", o.totalFee, "bookFee", o.bookFee,
                "discountFee", o.discountFee, "parkName", p.name, "latitude", p.lat, "longitude", p.lng,
                "spaceInfo", map("spaceCode", o.spaceCode, "parkName", p.name, "parkId", p.id, "userId", o.userId));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(text, params);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null) token = params.get("token");

        Map<String, Object> envelope = new LinkedHashMap<>();
        synchronized (this) {
            requestLog.add(path);
            Function<Call, Object> route = routes.get(path);
            try {
                if (route == null) {
                    System.err.println("[stub server] no endpoint " + path);
                    throw new ApiError(NOT_FOUND, "接口不存在: " + path);
                }
                Object result = route.apply(new Call(path, params, token));
                envelope.put("code", OK);
                envelope.put("desc", "成功");
                envelope.put("timestamp", System.currentTimeMillis());
                envelope.put("result", result == null ? null : result instanceof String ? result : gson.toJson(result));
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("desc", e.getMessage());
                envelope.put("timestamp", System.currentTimeMillis());
                envelope.put("result", null);
            }
        }
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** Banner pictures: a PNG in the banner's colour (702x350, the ratio the home tab keeps). */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll(".*/banner-(\\d+)\\.png$", "$1");
        Banner banner = null;
        for (Banner b : banners) if (String.valueOf(b.id).equals(name)) banner = b;
        if (banner == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage img = new BufferedImage(702, 350, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(banner.color));
        g.fillRect(0, 0, 702, 350);
        g.setColor(Color.WHITE);
        g.fillRoundRect(60, 250, 582, 40, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ignored) {
                into.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
