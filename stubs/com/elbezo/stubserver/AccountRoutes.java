// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// Account: SMS codes (generated here and kept, five minutes, one use), log in by code or by password,
// register, set and reset the password, change the mobile number, log out, feedback, the user's plates
// (shared s.plates) and the plates of others the user parks for, the plate region codes, and the account's
// deactivation request. Mobile numbers in log-in requests and answers travel encrypted with the app's
// transport cipher (KeySetUtil, key of protocol 1.0); passwords arrive as the MD5 the app sends.
package com.elbezo.stubserver;

import com.server.kingpoint.KeySetUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {
    private static final String KEY = KeySetUtil.getKey("1.0");
    private static final long CODE_LIFETIME = 5 * StubServer.MINUTE;
    // deactivation request states, as LogoutDetailActivity reads them
    static final int REVOKED = 0, IN_REVIEW = 1;
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    static class SmsCode { String purpose, code; long expiresAt; }
    static class Deactivation { long userId, createdDate; String mobile; int status; }
    static class Feedback { long userId, createdDate; String content; }
    static class PlateCode { int id, parentId; String name; }

    private final StubServer s;
    private final Random random = new Random();
    /** The last code sent to each mobile number. */
    private final Map<String, SmsCode> codes = new HashMap<>();
    /** MD5 of each password set, reset or registered here (the app sends no plain password). */
    private final Map<Long, String> passwords = new HashMap<>();
    /** The users who checked their deactivation code, able to submit the request. */
    private final Map<Long, Boolean> deactivationChecked = new HashMap<>();
    private final List<Deactivation> deactivations = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    /** Plates of others that a user parks for (plate/list, plate/add, plate/del). */
    private final List<StubServer.Plate> otherPlates = new ArrayList<>();
    private final List<PlateCode> plateCodes = new ArrayList<>();
    private final long plateCodesUpdated = System.currentTimeMillis();
    private long nextPlateId = 1000;

    AccountRoutes(StubServer s) {
        this.s = s;
        s.account = this;
        seedPlateCodes();
        s.route("app/sms/login", c -> sendCode(c, "login"));
        s.route("app/sms/signup", c -> sendCode(c, "signup"));
        s.route("app/sms/passwd", c -> sendCode(c, "passwd"));
        s.route("app/sms/mobileChange", c -> sendCode(c, "mobileChange"));
        s.route("app/sms/accountDeactivate", c -> sendCode(c, "accountDeactivate"));
        s.route("app/user/login2", this::login);
        s.route("app/user/unifiedLogin", this::unifiedLogin);
        s.route("app/user/reg", this::register);
        s.route("app/user/addPassword", this::addPassword);
        s.route("app/user/passwd", this::resetPassword);
        s.route("app/user/mobileChange", this::changeMobile);
        s.route("app/user/logout", this::logout);
        s.route("app/devtoken/remove", this::removeDevToken);
        s.route("app/feedback/add", this::addFeedback);
        s.route("app/v3/user/plate", c -> myPlates(c.user()));
        s.route("app/v3/user/plate/add", this::addMyPlate);
        s.route("app/v3/user/plate/edit", this::editMyPlate);
        s.route("app/v3/user/plate/del", this::deleteMyPlate);
        s.route("app/plate/list", this::otherPlateList);
        s.route("app/plate/add", this::addOtherPlate);
        s.route("app/plate/del", this::deleteOtherPlate);
        s.route("app/platecode/list", this::plateCodeList);
        s.route("app/v3/account/deactivate/check", this::deactivateCheck);
        s.route("app/v3/account/deactivate", this::deactivate);
        s.route("app/v3/account/deactivate/detail", this::deactivateDetail);
        s.route("app/v3/account/activate", this::activate);
    }

    /** The code last sent to this mobile number, or null (the SMS a test reads). */
    String code(String mobile) {
        SmsCode code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    /** A new user with this mobile number and password (none when null); its id. */
    long addUser(String mobile, String password) {
        if (findUser(mobile) != null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "该手机号已注册");
        StubServer.User u = new StubServer.User();
        u.id = s.users.keySet().stream().mapToLong(Long::longValue).max().orElse(16279) + 1;
        u.mobile = mobile;
        u.password = password;
        s.users.put(u.id, u);
        return u.id;
    }

    // ---------------------------------------------------------------- SMS codes

    private Object sendCode(StubServer.Call c, String purpose) {
        String mobile = mobile(c.get("mobile"));
        StubServer.User owner = findUser(mobile);
        if ("signup".equals(purpose) && owner != null) throw bad("该手机号已注册");
        if ("passwd".equals(purpose) && owner == null) throw bad("该手机号未注册");
        if ("mobileChange".equals(purpose)) {
            c.user();
            if (owner != null) throw bad("该手机号已被使用");
        }
        if ("accountDeactivate".equals(purpose) && !c.user().mobile.equals(mobile)) throw bad("手机号与当前账号不符");
        SmsCode code = new SmsCode();
        code.purpose = purpose;
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.expiresAt = System.currentTimeMillis() + CODE_LIFETIME;
        // No text message is ever sent here: the code is only kept in codes, and a test reads it
        // through code(mobile).
        codes.put(mobile, code);
        return null; // the code goes by SMS, not in the answer
    }

    /** Takes the code sent to mobile for purpose; refuses a wrong, expired or used one. */
    private void useCode(String mobile, String purpose, String given) {
        SmsCode code = codes.get(mobile);
        if (code == null || !code.purpose.equals(purpose) || code.expiresAt < System.currentTimeMillis()) {
            throw bad("请先获取验证码");
        }
        if (!code.code.equals(given)) throw bad("验证码错误");
        codes.remove(mobile);
    }

    // ---------------------------------------------------------------- log in, register, password, mobile

    /** user/login2: mobile (encrypted) with smsCode, or with password (MD5). A new number logs in by code. */
    private Object login(StubServer.Call c) {
        String mobile = mobile(KeySetUtil.decrypt(KEY, c.get("mobile")));
        StubServer.User u = findUser(mobile);
        String smsCode = c.get("smsCode");
        if (smsCode != null && !smsCode.isEmpty()) {
            useCode(mobile, "login", smsCode);
            if (u == null) u = s.users.get(addUser(mobile, null));
        } else {
            if (u == null) throw bad("该手机号未注册");
            String hash = passwordHash(u);
            if (hash == null) throw bad("该账号未设置密码，请使用验证码登录");
            if (!hash.equals(c.get("password"))) throw bad("密码错误");
        }
        return loginInfo(u);
    }

    /** The one-click sign-in service's token; no such service issues tokens here. */
    private Object unifiedLogin(StubServer.Call c) {
        throw bad("一键登录失败，请选择其它登录方式");
    }

    private Object register(StubServer.Call c) {
        String mobile = mobile(c.get("mobile"));
        String password = required(c, "password");
        if (findUser(mobile) != null) throw bad("该手机号已注册");
        useCode(mobile, "signup", c.get("smsCode"));
        StubServer.User u = s.users.get(addUser(mobile, null));
        passwords.put(u.id, password);
        return loginInfo(u);
    }

    private Object addPassword(StubServer.Call c) {
        StubServer.User u = c.user();
        passwords.put(u.id, required(c, "password"));
        return null;
    }

    private Object resetPassword(StubServer.Call c) {
        String mobile = mobile(c.get("mobile"));
        String password = required(c, "password");
        StubServer.User u = findUser(mobile);
        if (u == null) throw bad("该手机号未注册");
        useCode(mobile, "passwd", c.get("smsCode"));
        passwords.put(u.id, password);
        return loginInfo(u);
    }

    /** The signed-in user's number becomes mobile; the user's sessions end (the app signs in again). */
    private Object changeMobile(StubServer.Call c) {
        StubServer.User u = c.user();
        String mobile = mobile(c.get("mobile"));
        if (findUser(mobile) != null) throw bad("该手机号已被使用");
        useCode(mobile, "mobileChange", c.get("smsCode"));
        u.mobile = mobile;
        s.sessions.values().removeIf(id -> id == u.id);
        return null;
    }

    private Object logout(StubServer.Call c) {
        c.user();
        s.sessions.remove(c.token);
        return null;
    }

    /** Forgets the signed-in user's push device token: the app registers none (it never calls devtoken/add). */
    private Object removeDevToken(StubServer.Call c) {
        c.user();
        return null;
    }

    private Object addFeedback(StubServer.Call c) {
        Feedback f = new Feedback();
        f.userId = c.user().id;
        f.content = required(c, "content");
        f.createdDate = System.currentTimeMillis();
        feedbacks.add(f);
        return null;
    }

    private Map<String, Object> loginInfo(StubServer.User u) {
        String token = s.openSession(u.mobile);
        return StubServer.map("mobile", KeySetUtil.encrypt(KEY, u.mobile), "token", token, "userId", u.id,
                "noPassword", passwordHash(u) == null ? 1 : 0);
    }

    /** The MD5 set through these routes, else that of the user's seeded password; null for none. */
    private String passwordHash(StubServer.User u) {
        String hash = passwords.get(u.id);
        return hash != null || u.password == null ? hash : md5(u.password);
    }

    // ---------------------------------------------------------------- plates

    private List<Object> myPlates(StubServer.User u) {
        List<Object> out = new ArrayList<>();
        for (StubServer.Plate p : s.plates) {
            if (p.userId == u.id) out.add(plateJson(p, out.isEmpty()));
        }
        return out;
    }

    private Object addMyPlate(StubServer.Call c) {
        StubServer.User u = c.user();
        String plateNo = plateNo(c);
        if (s.plates.stream().anyMatch(p -> p.userId == u.id && p.plateNo.equals(plateNo))) throw bad("该车牌已添加");
        StubServer.Plate p = new StubServer.Plate();
        p.id = nextPlateId++;
        p.userId = u.id;
        p.plateNo = plateNo;
        s.plates.add(p);
        return plateJson(p, false);
    }

    private Object editMyPlate(StubServer.Call c) {
        StubServer.User u = c.user();
        StubServer.Plate p = plate(s.plates, u, c.getLong("plateId", -1));
        String plateNo = plateNo(c);
        if (s.plates.stream().anyMatch(x -> x != p && x.userId == u.id && x.plateNo.equals(plateNo))) {
            throw bad("该车牌已添加");
        }
        p.plateNo = plateNo;
        return plateJson(p, false);
    }

    private Object deleteMyPlate(StubServer.Call c) {
        s.plates.remove(plate(s.plates, c.user(), c.getLong("plateId", -1)));
        return null;
    }

    private Object otherPlateList(StubServer.Call c) {
        StubServer.User u = c.user();
        List<StubServer.Plate> mine = new ArrayList<>();
        for (StubServer.Plate p : otherPlates) if (p.userId == u.id) mine.add(p);
        return s.page(c, mine, p -> plateJson(p, false));
    }

    private Object addOtherPlate(StubServer.Call c) {
        StubServer.User u = c.user();
        String plateNo = plateNo(c);
        if (otherPlates.stream().anyMatch(p -> p.userId == u.id && p.plateNo.equals(plateNo))) throw bad("该车牌已添加");
        StubServer.Plate p = new StubServer.Plate();
        p.id = nextPlateId++;
        p.userId = u.id;
        p.plateNo = plateNo;
        otherPlates.add(p);
        return plateJson(p, false);
    }

    private Object deleteOtherPlate(StubServer.Call c) {
        otherPlates.remove(plate(otherPlates, c.user(), c.getLong("id", -1)));
        return null;
    }

    /** The plate region codes (provinces, then their letters); "" when none changed since laTimestamp. */
    private Object plateCodeList(StubServer.Call c) {
        if (c.getLong("laTimestamp", 0) >= plateCodesUpdated) return "";
        List<Object> out = new ArrayList<>();
        for (PlateCode pc : plateCodes) out.add(StubServer.map("id", pc.id, "name", pc.name, "parentId", pc.parentId));
        return out;
    }

    private void seedPlateCodes() {
        int id = 1;
        for (int i = 0; i < PROVINCES.length(); i++) {
            int province = id;
            plateCodes.add(plateCode(id++, PROVINCES.substring(i, i + 1), 0));
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                if (letter != 'I' && letter != 'O') plateCodes.add(plateCode(id++, String.valueOf(letter), province));
            }
        }
    }

    private static PlateCode plateCode(int id, String name, int parentId) {
        PlateCode pc = new PlateCode();
        pc.id = id; pc.name = name; pc.parentId = parentId;
        return pc;
    }

    private static StubServer.Plate plate(List<StubServer.Plate> in, StubServer.User u, long id) {
        for (StubServer.Plate p : in) if (p.id == id && p.userId == u.id) return p;
        throw new StubServer.ApiError(StubServer.NOT_FOUND, "车牌不存在");
    }

    private static Map<String, Object> plateJson(StubServer.Plate p, boolean isDefault) {
        return StubServer.map("id", String.valueOf(p.id), "plateNo", p.plateNo, "bookPlateId", p.id,
                "isDefault", isDefault ? "1" : "0");
    }

    private static String plateNo(StubServer.Call c) {
        String plateNo = c.get("plateNo") == null ? "" : c.get("plateNo").trim().toUpperCase();
        if (plateNo.isEmpty()) throw bad("请输入车牌号");
        return plateNo;
    }

    // ---------------------------------------------------------------- deactivation

    /** With the code sent for it: what stands in the way of closing the account (money, orders, spaces). */
    private Object deactivateCheck(StubServer.Call c) {
        StubServer.User u = c.user();
        useCode(u.mobile, "accountDeactivate", c.get("smsCode"));
        deactivationChecked.put(u.id, true);
        return StubServer.map("userId", u.id, "cash", u.cash, "gift", u.gift,
                "incompleteOrderCount", incompleteOrders(u), "releaseSpaceCount", listedSpaces(u));
    }

    private Object deactivate(StubServer.Call c) {
        StubServer.User u = c.user();
        if (!u.mobile.equals(c.get("mobile"))) throw bad("手机号与当前账号不符");
        if (deactivationChecked.remove(u.id) == null) throw bad("请先完成验证");
        if (pendingDeactivation(u) != null) return null; // the request under review stands
        if (u.cash > 0 || incompleteOrders(u) > 0 || listedSpaces(u) > 0) throw bad("请先处理账户余额、未完成订单和共享车位");
        Deactivation d = new Deactivation();
        d.userId = u.id;
        d.mobile = u.mobile;
        d.createdDate = System.currentTimeMillis();
        d.status = IN_REVIEW;
        deactivations.add(d);
        return null;
    }

    private Object deactivateDetail(StubServer.Call c) {
        StubServer.User u = c.user();
        Deactivation last = null;
        for (Deactivation d : deactivations) if (d.userId == u.id) last = d;
        if (last == null) throw new StubServer.ApiError(StubServer.NOT_FOUND, "没有注销申请");
        return StubServer.map("userId", last.userId, "mobile", last.mobile, "createdDate", last.createdDate,
                "status", last.status);
    }

    /** Withdraws the request under review: the account goes on as before. */
    private Object activate(StubServer.Call c) {
        Deactivation d = pendingDeactivation(c.user());
        if (d == null) throw bad("没有审核中的注销申请");
        d.status = REVOKED;
        return null;
    }

    private Deactivation pendingDeactivation(StubServer.User u) {
        for (Deactivation d : deactivations) if (d.userId == u.id && d.status == IN_REVIEW) return d;
        return null;
    }

    /** Orders not cancelled that are booked or under way (those the home tab takes for current). */
    private long incompleteOrders(StubServer.User u) {
        return s.orders.stream().filter(o -> o.userId == u.id && (o.flags & StubServer.CANCELLED) == 0
                && (o.flags & (StubServer.BOOKED | StubServer.ENTERED)) != 0
                && ((o.flags & StubServer.TO_PAY) == 0 || (o.flags & 32) == 0)).count();
    }

    private long listedSpaces(StubServer.User u) {
        return s.spaces.stream().filter(sp -> sp.ownerId == u.id && sp.listed).count();
    }

    // ---------------------------------------------------------------- helpers

    private StubServer.User findUser(String mobile) {
        for (StubServer.User u : s.users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private static String mobile(String mobile) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) throw bad("请输入正确的手机号");
        return mobile.trim();
    }

    private static String required(StubServer.Call c, String name) {
        String v = c.get(name);
        if (v == null || v.trim().isEmpty()) throw bad("缺少参数" + name);
        return v.trim();
    }

    private static StubServer.ApiError bad(String message) {
        return new StubServer.ApiError(StubServer.BAD_REQUEST, message);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
