// Stand-in for the ad server that the bundled ad SDK (com.weltalin.ad.sdk) calls; not the vendor's code.
// Mounted by StubServer on its HttpServer (only these path prefixes):
//   GET  /api/ssp/media?mediaId=      the media's app id per ad platform        (net.api.AdApi)
//   GET  /api/ssp/adPlace?adPlaceId=  a placement's sources, grouped, with request time
//   POST /api/ssp/adPlace/call        one ad event report (request, fail, exposure, ...)
//   POST /api/track/userBehavior      one behaviour report (e.g. daily app open)
//   POST /api/check, /api/ad/{id}, /api/resource/{id}, PATCH /api/resource/{id}   (net.api.AuditApi)
//   POST /api/api/check, /api/api/submit/{source}/{hash}                            (audit.ContentAuditor)
// Config answers are built from the in-memory media and placement tables below; reports are kept and
// counted. Envelope: {code, message, data}; code 200 is success (ErrorEnum.ERR_SUCCESS).
package com.elbezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AdServer {
    /** The media id of this app on the ad server; the app's XCAdSDKConfig uses it. */
    public static final long MEDIA_ID = 1001L;

    static final int OK = 200, NOT_FOUND = 4004, BAD_REQUEST = 4000;

    /** One ad source of a placement: which platform serves it, under which of its position ids. */
    static final class Source {
        long adSourceId; String platformSign, positionId, measureSign, type = "normal"; int weight;

        Source(long adSourceId, String platformSign, String positionId, int weight) {
            this.adSourceId = adSourceId; this.platformSign = platformSign; this.positionId = positionId;
            this.weight = weight;
        }
    }

    static final class Placement {
        final long id; final String adTypeSign; final float requestTime; final List<List<Source>> groups;

        Placement(long id, String adTypeSign, float requestTime, List<List<Source>> groups) {
            this.id = id; this.adTypeSign = adTypeSign; this.requestTime = requestTime; this.groups = groups;
        }
    }

    private static volatile AdServer current;

    private final Gson gson = new Gson();
    /** mediaId -> platform sign -> {appId, appKey} */
    final Map<Long, Map<String, String[]>> media = new ConcurrentHashMap<>();
    final Map<Long, Placement> placements = new ConcurrentHashMap<>();
    final List<JsonObject> adEvents = new CopyOnWriteArrayList<>();
    final List<JsonObject> behaviors = new CopyOnWriteArrayList<>();
    final List<String> configRequests = new CopyOnWriteArrayList<>();
    /** audit records: key (source + ad id, or source + content hash) -> {id, state} */
    final Map<String, long[]> audits = new ConcurrentHashMap<>();
    private final AtomicLong auditIds = new AtomicLong(1);

    private AdServer() {
        Map<String, String[]> apps = new LinkedHashMap<>();
        apps.put("csjplatform", new String[]{"5001121", null});
        apps.put("qqadnet", new String[]{"1110021", null});
        apps.put("kuaishou", new String[]{"521300", null});
        media.put(MEDIA_ID, apps);

        long source = 300;
        // the splash placement SplashActivity loads, then one placement per other ad format
        addPlacement(12184, "splash", 3, Arrays.asList(
                Arrays.asList(new Source(++source, "csjplatform", "887001", 1), new Source(++source, "qqadnet", "4001", 2)),
                Collections.singletonList(new Source(++source, "kuaishou", "7001", 3))));
        String[] formats = {"banner", "feed", "interstitial", "rewarded", "fullScreen"};
        for (int i = 0; i < formats.length; i++) {
            addPlacement(12185 + i, formats[i], 3, Collections.singletonList(Arrays.asList(
                    new Source(++source, "csjplatform", "8871" + i, 1),
                    new Source(++source, "qqadnet", "4101" + i, 2),
                    new Source(++source, "kuaishou", "7101" + i, 3))));
        }
    }

    private void addPlacement(long id, String adTypeSign, float requestTime, List<List<Source>> groups) {
        placements.put(id, new Placement(id, adTypeSign, requestTime, groups));
    }

    public static void register(HttpServer server) {
        AdServer ads = new AdServer();
        current = ads;
        server.createContext("/api/ssp/", ex -> ads.handle(ex, ads::ssp));
        server.createContext("/api/track/", ex -> ads.handle(ex, ads::track));
        server.createContext("/api/check", ex -> ads.handle(ex, ads::audit));
        server.createContext("/api/ad/", ex -> ads.handle(ex, ads::audit));
        server.createContext("/api/resource/", ex -> ads.handle(ex, ads::audit));
        server.createContext("/api/api/", ex -> ads.handle(ex, ads::contentAudit));
    }

    /** The ad server mounted by the latest register call (tests read what it holds). */
    public static AdServer current() {
        return current;
    }

    /** Ad event reports received for a placement with the given call type (e.g. "AD_REQUEST"). */
    public int countAdEvents(long adPlaceId, String callType) {
        int n = 0;
        for (JsonObject e : adEvents) {
            if (e.get("adPlaceId").getAsLong() == adPlaceId && callType.equals(e.get("callType").getAsString())) n++;
        }
        return n;
    }

    /** Behaviour reports received with the given behaviour sign (e.g. "daily_open_app"). */
    public int countBehaviors(String behaviorSign) {
        int n = 0;
        for (JsonObject e : behaviors) {
            if (behaviorSign.equals(e.get("behaviorSign").getAsString())) n++;
        }
        return n;
    }

    /** Config requests served so far, as "media:ID" or "adPlace:ID". */
    public List<String> configRequests() {
        return new ArrayList<>(configRequests);
    }

    interface Route {
        Object answer(String method, String path, Map<String, String> query, byte[] body);
    }

    private void handle(HttpExchange ex, Route route) throws IOException {
        byte[] out;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Object answer = route.answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), query, readAll(ex.getRequestBody()));
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            out = gson.toJson(envelope(BAD_REQUEST, "bad request: " + e.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private JsonObject json(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private Object ssp(String method, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case "/api/ssp/media": {
                long id = Long.parseLong(query.get("mediaId"));
                configRequests.add("media:" + id);
                Map<String, String[]> apps = media.get(id);
                if (apps == null) return envelope(NOT_FOUND, "媒体不存在：" + id, null);
                List<Map<String, String>> configures = new ArrayList<>();
                for (Map.Entry<String, String[]> app : apps.entrySet()) {
                    Map<String, String> c = new LinkedHashMap<>();
                    c.put("platformSign", app.getKey());
                    c.put("appId", app.getValue()[0]);
                    c.put("appKey", app.getValue()[1]);
                    configures.add(c);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("mediaId", id);
                data.put("configures", configures);
                return envelope(OK, "SUCCESS", data);
            }
            case "/api/ssp/adPlace": {
                long id = Long.parseLong(query.get("adPlaceId"));
                configRequests.add("adPlace:" + id);
                Placement p = placements.get(id);
                if (p == null) return envelope(NOT_FOUND, "广告位不存在：" + id, null);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("adPlaceId", String.valueOf(p.id));
                data.put("adTypeSign", p.adTypeSign);
                data.put("minPrice", 0);
                data.put("requestType", "parallel");
                data.put("requestTime", p.requestTime);
                data.put("parallelRequestTime", p.requestTime);
                int count = 0;
                for (List<Source> g : p.groups) count += g.size();
                data.put("requestNum", count);
                data.put("configures", p.groups);
                return envelope(OK, "SUCCESS", data);
            }
            case "/api/ssp/adPlace/call": {
                JsonObject report = json(body);
                if (!report.has("adPlaceId") || !report.has("callType")) return envelope(BAD_REQUEST, "缺少参数", null);
                adEvents.add(report);
                return envelope(OK, "SUCCESS", Collections.singletonMap("result", true));
            }
            default:
                return envelope(NOT_FOUND, "not found: " + path, null);
        }
    }

    private Object track(String method, String path, Map<String, String> query, byte[] body) {
        if (!"/api/track/userBehavior".equals(path)) return envelope(NOT_FOUND, "not found: " + path, null);
        JsonObject report = json(body);
        if (!report.has("behaviorSign")) return envelope(BAD_REQUEST, "缺少参数", null);
        behaviors.add(report);
        return envelope(OK, "SUCCESS", Collections.singletonMap("result", true));
    }

    private static Map<String, Object> state(long[] record) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", (int) record[1]);
        m.put("id", record[0]);
        return m;
    }

    private long[] auditById(long id) {
        for (long[] r : audits.values()) if (r[0] == id) return r;
        throw new IllegalArgumentException("no audit " + id);
    }

    /** AuditApi: check creates a record in state 0 (to submit); meta moves it to 1 (pending); a
     *  resource upload moves it to 5; PATCH answers the record's state. */
    private Object audit(String method, String path, Map<String, String> query, byte[] body) {
        if (path.equals("/api/check")) {
            JsonObject req = json(body);
            String key = req.get("source").getAsString() + "/" + req.get("ad_id").getAsString();
            return state(audits.computeIfAbsent(key, k -> new long[]{auditIds.getAndIncrement(), 0}));
        }
        long[] record = auditById(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
        if (path.startsWith("/api/ad/")) record[1] = 1;
        else if ("POST".equals(method)) record[1] = 5;
        return state(record);
    }

    /** ContentAuditor: check by (source, content hash) answers {state}; a submitted capture marks it pending. */
    private Object contentAudit(String method, String path, Map<String, String> query, byte[] body) {
        if (path.equals("/api/api/check")) {
            JsonObject req = json(body);
            String key = req.get("source").getAsString() + "#" + req.get("hash").getAsString();
            return Collections.singletonMap("state", (int) audits.computeIfAbsent(key, k -> new long[]{auditIds.getAndIncrement(), 0})[1]);
        }
        if (path.startsWith("/api/api/submit/")) {
            String[] parts = path.substring("/api/api/submit/".length()).split("/");
            long[] record = audits.get(parts[0] + "#" + parts[1]);
            if (record == null || body.length == 0) return Collections.singletonMap("state", -1);
            record[1] = 1;
            return Collections.singletonMap("state", 1);
        }
        return Collections.singletonMap("state", -1);
    }
}
