// Part of the stand-in for the app's backend (see StubServer): messages and activity notices, the web
// pages, shares reported from WeChat, and the latest app version with its file.
// Pages: any GET under /ad/, /parkingapp/weixin/, /h5app/ or /h5/ is answered with a plain HTML page titled for the
// file (the account-closing and promotion pages with a script for the app's bridge). The version's file is served at
// /download/shareparking-<versionName>.apk.
package com.elbezo.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class OtherRoutes {
    /** An activity notice, shown to every user. */
    static class Notice { long id, createdAt; String title, summary, outLink, imageLink, shareLink; }

    /** The served pages' titles, by file name. */
    private static final Map<String, String> TITLES = Map.ofEntries(Map.entry("activity", "邀请有礼"),
            Map.entry("xnh", "喜牛汇商城"), Map.entry("otherspayShare", "好友帮你支付了停车费"), Map.entry("invoice", "电子发票"),
            Map.entry("join", "联系加盟"), Map.entry("abetment", "推荐有奖"), Map.entry("loadAPP", "下载APP"),
            Map.entry("AccountCancellationInstructions", "注销须知"), Map.entry("AppAccountCancellationInstructions", "账户注销"),
            Map.entry("CostDescription", "收费说明"), Map.entry("OwnerShareSpecification", "业主共享规范"),
            Map.entry("ShareParkingSpaceGuide", "共享车位指南"), Map.entry("UserGuide", "帮助中心"),
            Map.entry("softwareLicenseAgreement", "服务条款"), Map.entry("privacy", "隐私政策"),
            Map.entry("additionalCharge", "停车超时额外服务费"), Map.entry("wash", "洗车"), Map.entry("violation", "违章查询"),
            Map.entry("fuel", "加油"), Map.entry("driver", "代驾"), Map.entry("inspect", "年检"));

    private final StubServer s;
    private final List<Notice> notices = new ArrayList<>();
    /** Shares of an order reported back from WeChat: "tradeNo_activityId". */
    final List<String> shares = new ArrayList<>();
    private int versionCode = 2;
    private String versionName = "1.1";

    OtherRoutes(StubServer s) {
        this.s = s;
        long now = System.currentTimeMillis();
        notices.add(notice(1, now - 2 * StubServer.DAY, "周末停车半价", "周末共享车位预约半价"));
        notices.add(notice(2, now - StubServer.HOUR, "新用户礼包", "注册即送停车券"));

        s.route("app/message/list", this::messageList);
        s.route("app/message/set/read", this::setRead);
        s.route("app/message/all/read", this::allRead);
        s.route("app/notify/list", this::noticeList);
        s.route("app/share/newShared", this::newShared);
        s.route("app/version/update", c -> versionInfo());
        for (String prefix : new String[]{"/ad/", "/parkingapp/weixin/", "/h5app/", "/h5/"}) {
            s.httpServer.createContext(prefix, this::page);
        }
        s.httpServer.createContext("/download/", this::download);
    }

    /** Puts a new version on the server (what a release does). */
    public synchronized void publishVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    /** How many of the user's messages are unread. */
    public int unread(String mobile) {
        synchronized (s) {
            return (int) s.messages.stream().filter(m -> !m.read && s.users.get(m.userId).mobile.equals(mobile)).count();
        }
    }

    /** Whether WeChat reported a share of the order for the activity ("tradeNo_activityId"). */
    public boolean shared(String orderAndActivity) {
        synchronized (s) {
            return shares.contains(orderAndActivity);
        }
    }

    private Notice notice(long id, long createdAt, String title, String summary) {
        Notice n = new Notice();
        n.id = id; n.createdAt = createdAt; n.title = title; n.summary = summary;
        n.outLink = "https://www.parkingapp.example/h5app/views/h5/activity/activity.html?promotionId=" + id;
        n.shareLink = n.outLink;
        n.imageLink = "";
        return n;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private List<StubServer.Message> messages(StubServer.User u, int type) {
        return s.messages.stream().filter(m -> m.userId == u.id && m.type == type)
                .sorted((a, b) -> Long.compare(b.createdAt, a.createdAt)).collect(Collectors.toList());
    }

    /** The user's messages of the type, newest first, one page. */
    private Object messageList(StubServer.Call c) {
        List<StubServer.Message> mine = messages(c.user(), (int) c.getLong("type", 0));
        return s.page(c, mine, m -> StubServer.map("id", m.id, "type", m.type, "title", m.title,
                "content", m.content, "createdDate", date(m.createdAt), "link", m.link == null ? "" : m.link,
                "isRead", m.read ? 1 : 0));
    }

    private Object setRead(StubServer.Call c) {
        StubServer.User u = c.user();
        long id = c.getLong("id", -1);
        StubServer.Message m = s.messages.stream().filter(x -> x.userId == u.id && x.id == id).findFirst()
                .orElseThrow(() -> new StubServer.ApiError(StubServer.NOT_FOUND, "消息不存在"));
        m.read = true;
        return null;
    }

    private Object allRead(StubServer.Call c) {
        for (StubServer.Message m : messages(c.user(), (int) c.getLong("type", 0))) m.read = true;
        return null;
    }

    /** Activity notices published after cutOffTime (all of them for 0), newest first, one page. */
    private Object noticeList(StubServer.Call c) {
        long cutOff = c.getLong("cutOffTime", 0);
        List<Notice> found = notices.stream().filter(n -> n.createdAt > cutOff)
                .sorted((a, b) -> Long.compare(b.createdAt, a.createdAt)).collect(Collectors.toList());
        Map<String, Object> page = s.page(c, found, n -> StubServer.map("id", n.id, "title", n.title,
                "summary", n.summary, "outLink", n.outLink, "imageLink", n.imageLink, "shareLink", n.shareLink,
                "createdDate", date(n.createdAt)));
        page.put("data", page.remove("list"));
        return page;
    }

    private Object newShared(StubServer.Call c) {
        c.user();
        String tradeNo = c.get("tradeNo");
        if (tradeNo == null || tradeNo.isEmpty()) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "缺少订单号");
        shares.add(tradeNo + "_" + c.get("activityId"));
        return null;
    }

    private synchronized Object versionInfo() {
        return StubServer.map("versionCode", versionCode, "versionName", versionName, "force", 0,
                "description", "修复已知问题", "downloadurl", s.url() + "/download/shareparking-" + versionName + ".apk");
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.html$", "");
        String title = TITLES.getOrDefault(name, "共享停车");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + path + "</p>" + bridge(name, ex.getRequestURI().getQuery())
                + "</body></html>";
        StubServer.send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * What a page does through the app's script bridge ("android"): the account-closing page's button goes on to
     * closing the account; a promotion page's shareTxtFn (what the app's share menu calls) hands the share of its
     * notice (of none: the page itself, its link without the user's token) to the app.
     */
    private String bridge(String name, String query) {
        if (name.equals("AppAccountCancellationInstructions")) return "<button onclick=\"android.TTTNB()\">申请注销</button>";
        Matcher id = Pattern.compile("(?:^|&)promotionId=(\\d+)").matcher(query == null ? "" : query);
        if (!id.find()) return "";
        Notice n;
        synchronized (s) {
            n = notices.stream().filter(x -> String.valueOf(x.id).equals(id.group(1))).findFirst().orElse(null);
        }
        Gson gson = new Gson();
        String link = Arrays.stream(query.split("&")).filter(p -> !p.startsWith("token=")).collect(Collectors.joining("&"));
        String args = n == null ? "document.title,'','',location.origin+location.pathname+" + gson.toJson("?" + link)
                : gson.toJson(n.title) + "," + gson.toJson(n.summary) + "," + gson.toJson(n.imageLink) + "," + gson.toJson(n.shareLink);
        return "<script>function shareTxtFn(){android.share(" + args + ")}</script>";
    }

    /** The published version's package file (its bytes are the version's name, repeated to 64 KiB). */
    private void download(HttpExchange ex) throws IOException {
        String file;
        synchronized (this) {
            file = "shareparking-" + versionName + ".apk";
        }
        if (!ex.getRequestURI().getPath().endsWith("/" + file)) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] name = file.getBytes(StandardCharsets.UTF_8), data = new byte[64 * 1024];
        for (int i = 0; i < data.length; i++) data[i] = name[i % name.length];
        // The body is only the file name's bytes repeated, with no ZIP structure, so although it
        // is labelled as an Android package, an installer given this download cannot install it.
        StubServer.send(ex, 200, "application/vnd.android.package-archive", data);
    }
}
