/*
 * Turns endpoint paths into full URLs and sends form POSTs through one shared OkHttpClient, then
 * unpacks the JSON envelope and hands the result to an ApiCallback. A path goes through buildUrl
 * (joined to the saved domain or the default one), then normalize (sent to the backend.url system
 * property when its host is one of NAMED_HOSTS). Each parsed response also updates MyApplication's
 * server clock offset, on OkHttp's worker thread. Both outcomes are posted to the main looper, so
 * callbacks may touch views directly.
 */
package com.elbezo.shareparking.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.model.BaseModel;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the addresses of the backend and its pages, and sends the app's requests.
 * <p>
 * A request is an HTTP POST of the parameters as a form (application/x-www-form-urlencoded,
 * UTF-8) to the endpoint; a signed-in user's token goes in the "token" header. The answer is the
 * envelope {@link BaseModel} (code, desc, timestamp, result): code 0 is success and result is
 * handed on as text; any other code is a failure with desc as its message.
 */
public class UrlHelper {

    /** Java system property naming the backend that replaces the hosts named in the code. */
    public static final String BACKEND_PROPERTY = "backend.url";

    /** The hosts named in the code that the backend.url setting replaces. */
    private static final List<String> NAMED_HOSTS = Arrays.asList(
            "www.parkingapp.example", "pm.parkingapp.example", "api.service-host.example");

    public static final int CODE_SUCCESS = 0;

    /**
     * Created once, lazily, and shared by all requests, so connections and threads are reused.
     */
    private static OkHttpClient client;

    /**
     * synchronized, so two threads calling at once never build two clients.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * The domain the API is served from: the one saved from the domain list, else the default
     * host.
     */
    private static String getDomain() {
        String domain = PreferenceUtils.getString2(MyApplication.getAppContext(), "domain");
        // A missing or empty saved domain falls back to ApiEndpoints.pmBaseUrl.
        return TextUtils.isEmpty(domain) ? ApiEndpoints.pmBaseUrl : domain;
    }

    /** A relative path (an endpoint or a page) joined to the domain; absolute URLs stay. */
    public static String buildUrl(String path) {
        // Absolute URLs skip the domain, but resolve still passes them through normalize.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String domain = getDomain();
        if (domain.endsWith("/") && path.startsWith("/")) {
            return domain + path.substring(1);
        }
        if (!domain.endsWith("/") && !path.startsWith("/")) {
            return domain + "/" + path;
        }
        return domain + path;
    }

    /** The full address to reach: built from the domain when relative, then normalized. */
    public static String resolve(String path) {
        return normalize(buildUrl(path));
    }

    /**
     * When backend.url is set, a URL on one of the named hosts is sent to it instead (scheme,
     * host and port replaced; path and query kept). Other URLs are returned unchanged.
     */
    public static String normalize(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || TextUtils.isEmpty(url)) {
            return url;
        }
        // If either URL fails to parse, or the host is not one of NAMED_HOSTS, the input is
        // returned unchanged.
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl target = HttpUrl.parse(backend);
        if (parsed == null || target == null || !NAMED_HOSTS.contains(parsed.host())) {
            return url;
        }
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }

    /** An OSS endpoint as the code names it (a host): the backend's address when backend.url is set. */
    public static String ossEndpoint(String endpoint) {
        // Unlike normalize, this ignores the host list and returns the whole backend.url string in
        // place of the endpoint.
        String backend = System.getProperty(BACKEND_PROPERTY);
        return TextUtils.isEmpty(backend) ? endpoint : backend;
    }

    /**
     * Posts params to the endpoint api and answers through callback on the main thread; args are
     * handed back to the callback unchanged.
     */
    public static void request(Context context, final String api, Map<String, String> params,
                               final ApiCallback callback, final Object... args) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, not sent as empty fields.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        final String url = resolve(api);
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        // The token is read on every request, so a sign-in or sign-out applies from the next call
        // on.
        String token = LoginUtils.getToken(context.getApplicationContext());
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        LogUtils.log("request ==> " + url + " " + params);

        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No answer came (a connection failure or timeout): the code is -1 and the content
                // is the exception's message.
                deliverFailure(callback, api, -1, "网络连接失败", e.getMessage(), args);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it is read exactly once here and reused
                // for logging and parsing.
                String body = response.body() == null ? "" : response.body().string();
                LogUtils.log("response <== " + url + " " + response.code() + " " + body);
                // A non-2xx status is reported with the HTTP code and reason phrase, and the
                // envelope is never parsed.
                if (!response.isSuccessful()) {
                    deliverFailure(callback, api, response.code(), response.message(), body, args);
                    return;
                }
                BaseModel model = parseEnvelope(body);
                if (model == null) {
                    // A 2xx body that is not a JSON envelope also reports -1, with the raw body as
                    // content.
                    deliverFailure(callback, api, -1, "数据解析失败", body, args);
                    return;
                }
                // This runs before the callback is posted, so the handlers already see the
                // corrected clock.
                MyApplication.getInstance().setServerTime(model.timestamp);
                if (model.code == CODE_SUCCESS) {
                    deliverSuccess(callback, api, model.result, args);
                } else {
                    deliverFailure(callback, api, model.code, model.desc, model.result, args);
                }
            }
        });
    }

    /**
     * Reads the envelope. result may be sent as a string or as any JSON value; either way it is
     * kept as text (a string as itself, an object or array as its JSON). Null when the body is no
     * JSON object.
     */
    static BaseModel parseEnvelope(String body) {
        try {
            // getAsJsonObject throws for arrays, primitives and bad JSON, and the catch turns that
            // into null. A missing "code" becomes -1, so such an envelope counts as a failure.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            BaseModel model = new BaseModel();
            model.code = json.has("code") ? json.get("code").getAsInt() : -1;
            model.desc = stringOf(json.get("desc"));
            model.timestamp = json.has("timestamp") && !json.get("timestamp").isJsonNull()
                    ? json.get("timestamp").getAsLong() : 0;
            model.result = stringOf(json.get("result"));
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    private static String stringOf(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A primitive gives its plain text and anything else its JSON: "abc" gives abc, 5 gives
        // "5", and {"a":1} stays {"a":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static void deliverSuccess(final ApiCallback callback, final String api,
                                       final String result, final Object[] args) {
        // The callback is posted whether or not its owner is still alive; BaseFragment checks
        // isAdded itself, while BaseActivity does not.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(api, result, args);
            }
        });
    }

    private static void deliverFailure(final ApiCallback callback, final String api, final int code,
                                       final String msg, final String content, final Object[] args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(api, code, msg, content, args);
            }
        });
    }
}
