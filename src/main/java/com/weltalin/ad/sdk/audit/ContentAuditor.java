/*
 * Audits ad content shown in WebViews against a remote service and reports the outcome to an
 * IAuditResultListener. For CSJ and YLH pages, injectAuditScript polls the page with JavaScript
 * until its text and fully loaded image URLs are available. The result is normalized and hashed,
 * then posted to the check endpoint. The returned state decides whether a screenshot is uploaded
 * and which listener callback fires. A static entry point instead reads AdTemplate fields by
 * reflection and defers to AuditService for KS ads. Every request carries the static bearer token
 * set through setToken, which all instances share.
 */
package com.weltalin.ad.sdk.audit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.weltalin.ad.sdk.core.interfaces.IAct;
import com.weltalin.ad.sdk.core.interfaces.IAuditResultListener;
import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.net.api.AuditService;
import com.weltalin.ad.sdk.net.payloads.AuditResultWithState;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;
import com.weltalin.ad.sdk.util.ViewUtils;
import com.tachikoma.core.utility.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentAuditor {
    /**
     * Default base used when the backend.url system property is absent.
     */
    private static final String BASE_URL = "http://192.168.31.116/api";
    private static final boolean DEBUG = false;

    private List<WebView> webViews = null;
    private IAuditResultListener listener;
    private Supplier<View> viewSupplier;
    private ViewGroup rootView;
    private View contentView;
    /**
     * Static, so one setToken call applies to requests from every auditor instance.
     */
    private static String authToken = "";

    public void injectAuditScript(WebView webView, AdPlatformEnum platform) {
        // Held in an AtomicReference so the branches below can fill it while the anonymous
        // TimerTask still captures an effectively final variable.
        AtomicReference<String> script = new AtomicReference<>();
        if (platform == AdPlatformEnum.PLATFORM_CSJ) {
            Log.dp("Auditor: injecting to CSJ webview " + webView.getUrl() + " ...");
            // The script yields nothing until a .renderer element exists and at least one image
            // has finished loading with a non-empty src; it then returns a JSON array whose first
            // entry is the collapsed page text and the rest are image URLs.
            script.set("(() => {" +
                    "  var renderer = document.querySelector('.renderer');" +
                    "  if (!renderer) return;" +
                    "  var images = [...document.querySelectorAll('img')];" +
                    "  if (images.length < 1) return null;" +
                    "  if (!images.reduce((p, i) => p && i.complete && i.src, true)) return null;" +
                    "  var data = images.map(e => e.src);" +
                    "  data.unshift(renderer.innerText.replaceAll(/(\\s)+/g, '$1'));" +
                    "  return JSON.stringify(data);" +
                    "})()");
        } else if (platform == AdPlatformEnum.PLATFORM_YLH) {
            Log.dp("Auditor: injecting to YLH webview " + webView.getUrl() + " ...");
            // Same array shape as the CSJ script, but it needs at least two loaded images and
            // takes the text from every top-level div under body.
            script.set("(() => {" +
                    "  var images = [...document.querySelectorAll('img')];" +
                    "  if (images.length < 2) return null;" +
                    "  if (!images.reduce((p, i) => p && i.complete && i.src, true)) return null;" +
                    "  var data = images.map(e => e.src);" +
                    "  data.unshift(" +
                    "      [...document.querySelectorAll('body>div')]" +
                    "          .map(e => e.innerText)" +
                    "          .join('\\n')" +
                    "          .replaceAll(/(\\s)+/g, '$1'));" +
                    "  return JSON.stringify(data);" +
                    "})()");
        }

        // Platforms other than CSJ and YLH get no script, so no polling starts.
        if (null == script.get()) return;
        // A daemon timer, so a WebView that never finishes loading leaves no thread keeping the
        // process alive.
        final Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            private void onScriptResult(final WebView view, final String rootDomain, String result) {
                // A page that is not ready yet yields nothing here, and the timer keeps polling.
                if (null == result || result.equals("null")) return;
                // evaluateJavascript hands back the script's return value encoded as JSON, so the
                // returned string arrives quoted and escaped; it is decoded to the raw string
                // first, then parsed as the array.
                final String unescaped = new Gson().fromJson(result, String.class);
                final List<String> list = GsonUtils.gsonToList(unescaped, String.class);
                if (null == list) {
                    return;
                }
                // The audit makes blocking network calls, so it runs on a fresh thread instead of
                // the UI thread that delivers this callback.
                Thread thread = new Thread(() -> {
                    auditContents(view, rootDomain, list);
                });
                thread.start();
                // Polling stops once one usable result has arrived.
                this.cancel();
                timer.cancel();
            }

            private void auditContents(WebView view, String rootDomain, List<String> list) {
                String[] array = list.toArray(new String[0]);
                handleAuditResult(view, rootDomain, array);
            }

            private void evaluateScript(final WebView view, AtomicReference<String> script) {
                try {
                    // A page with no URL or an unparseable one is logged and this tick skipped;
                    // the timer keeps trying.
                    URL url = new URL(view.getUrl());
                    String rootDomain = getRootDomain(url);
                    view.evaluateJavascript(
                            script.get(),
                            (result) -> onScriptResult(view, rootDomain, result)
                    );
                } catch (MalformedURLException e) {
                    Log.e(e);
                }
            }

            @Override
            public void run() {
                // WebView methods must be called on its UI thread, so the timer thread only posts
                // the evaluation.
                webView.post(() -> evaluateScript(webView, script));
            }
        };
        long delay = 100, period = 1000;
        // First poll after 100 ms, then one every 1000 ms until a result cancels the timer.
        timer.schedule(task, delay, period);
    }

    private class PortMessageTask extends TimerTask {
        private final WebView webView;
        private final WebMessagePort port;

        public PortMessageTask(WebView webView, WebMessagePort port) {
            this.webView = webView;
            this.port = port;
        }

        private void postMessage() {
            // Posts an empty message carrying the port to the page, with Uri.EMPTY as the target
            // origin.
            webView.postWebMessage(new WebMessage("", new WebMessagePort[]{port}), Uri.EMPTY);
        }

        @Override
        public void run() {
            webView.post(this::postMessage);
        }
    }


    public static class Builder {
        private ViewGroup container;
        private IAuditResultListener listener;
        private Supplier<View> viewSupplier;

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setListener(IAuditResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Wraps the listener so action runs before the listener's onAuditReleased; the other
         * callbacks pass straight through. A later setListener call replaces this wrapper.
         */
        public Builder setListenerWithAction(IAuditResultListener listener, IAct action) {
            this.listener = new IAuditResultListener() {
                @Override
                public void onAuditCreated() {
                    listener.onAuditCreated();
                }

                @Override
                public void onAuditFailed() {
                    listener.onAuditFailed();
                }

                @Override
                public void onAuditReleased() {
                    action.apply();
                    listener.onAuditReleased();
                }

                @Override
                public void onAuditRevoked() {
                    listener.onAuditRevoked();
                }
            };
            return this;
        }

        public Builder setViewSupplier(Supplier<View> viewSupplier) {
            this.viewSupplier = viewSupplier;
            return this;
        }

        public ContentAuditor build() throws MalformedURLException {
            return new ContentAuditor(container, viewSupplier, listener);
        }

        /**
         * Audits the activity's root view instead of a container set on the builder.
         */
        public ContentAuditor buildForActivity(Activity activity) throws MalformedURLException {
            return new ContentAuditor(activity, viewSupplier, listener);
        }
    }

    private void onInitialized() {

    }

    /**
     * Keeps the last two labels of the host when the final one has 2 or 3 word characters: for
     * "ads.example.com" the match is "example.com". A host such as "localhost" has no match and is
     * returned whole.
     */
    private String getRootDomain(URL url) {
        String host = url.getHost();
        Pattern pattern = Pattern.compile("\\b\\w+\\.\\w{2,3}$");
        Matcher matcher = pattern.matcher(host);
        if (matcher.find()) return matcher.group();
        else return host;
    }

    private int readResponseState(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        // A non-200 reply becomes a RuntimeException, which handleAuditResult catches and reports
        // as a failed audit.
        if (HttpURLConnection.HTTP_OK != responseCode) throw new RuntimeException("Server error: " + responseCode);
        InputStream stream = connection.getInputStream();
        String response = readStreamAsString(stream);
        Log.dp("Auditor: got response " + response);
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(response, JsonObject.class);
        // Only the integer "state" field of the JSON reply is used.
        return json.get("state").getAsInt();
    }

    public void onPlatformReleased(AdPlatformEnum platform) {}

    private File captureToFile(WebView webView) {
        File file = null;
        try {
            Context context = webView.getContext();
            // createTempFile adds its own random part to the name, so two captures in the same
            // millisecond still get distinct files.
            file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png",
                    context.getCacheDir());
            // The bitmap matches the WebView's current size; a view with zero width or height
            // makes createBitmap throw, which reaches handleAuditResult's catch.
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            try (OutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            Log.dp("Auditor: captured to file: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(e);
            // A partly written file is removed and null returned, so the caller skips the upload.
            if (null != file) file.delete();
            file = null;
            listener.onAuditFailed();
        }
        return file;
    }

    private String readStreamAsString(InputStream stream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        // Bytes are decoded only after the whole stream is read, so a multi-byte UTF-8 character
        // split across two 64-byte reads stays intact.
        return outputStream.toString(StandardCharsets.UTF_8.name());
    }

    private String buildJsonPayload(String creativeId, String hash, String[] extra)
        throws MalformedURLException {
        Map<String, Object> map = new HashMap<>();
        map.put("hash", hash);
        map.put("source", creativeId);
        List<String> extraList = new ArrayList<>();
        for (String string : extra) {
            string = normalizeSource(string, false);
            if (null == string) continue;
            extraList.add(string);
        }
        map.put("extra", extraList);
        return GsonUtils.gsonString(map);
    }

    private String normalizeSource(String source, boolean includeUrl)
            throws MalformedURLException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            if (!includeUrl) return null;
            URL url = new URL(source);
            String rootDomain = getRootDomain(url);
            if (null != rootDomain) return rootDomain + url.getPath();
            else return source;
        }
        else return source.replaceAll("\\s+", "");
    }

    private String computeHash(String[] content)
            throws NoSuchAlgorithmException, MalformedURLException {
        // 准备数据
        String[] normalized =  new String[content.length];
        for (int i = 0; i < content.length; i++) {
            String source = normalizeSource(content[i], true);
            normalized[i] = source;
            Log.dp(String.format(Locale.US,"Auditor: content[%d] %s", i, source));
        }
        // Entries are joined with no separator, so the hash depends on the order the script
        // returned them in.
        String hash = String.join("", normalized);

        // 计算哈希值
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest(hash.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and single digits are
            // zero-padded, so byte 0x0A becomes "0a" and the result is always 64 lowercase hex
            // characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) builder.append('0');
            builder.append(hex);
        }
        hash = builder.toString();
        Log.dp("Auditor: hash " + hash);

        return hash;
    }

    private HttpURLConnection openPostConnection(String path, String contentType)
            throws IOException {
        String url = buildApiUrl(path);
        URL serverUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + authToken);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    /**
     * WebViews are collected once here, so any added to the root view later are not in webViews.
     */
    private void init(ViewGroup container, Supplier<View> viewSupplier,
                      IAuditResultListener listener) {
        Log.dp("Auditor: initializing...");
        this.viewSupplier = viewSupplier;
        this.listener = listener;
        this.rootView = container;

        onInitialized();
        findWebViews();
    }

    /**
     * The given id and the hash form the upload path. Only a reply state of 1 counts as success.
     */
    private boolean submitImage(String creativeId, String hash, File image) throws IOException {
        // Create connection
        HttpURLConnection connection = openPostConnection("/submit/" + creativeId + "/" + hash,
                "image/png");
        // The declared length is the file size, so the file must not change between this line and
        // the copy.
        connection.setRequestProperty("Content-Length", String.valueOf(image.length()));

        // Write payload
        try (FileInputStream readStream = new FileInputStream(image)) {
            OutputStream writeStream = connection.getOutputStream();
            IOUtils.copy(readStream, writeStream);
        }

        int state = readResponseState(connection);
        return 1 == state;
    }

    /**
     * Returns the raw server state that handleAuditResult switches on.
     */
    private int checkState(String creativeId, String hash, String[] extra) throws IOException {
        // Create connection
        HttpURLConnection connection = openPostConnection("/check",
                "application/json; charset=UTF-8");

        // Write payload
        String json = buildJsonPayload(creativeId, hash, extra);
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(json.getBytes(StandardCharsets.UTF_8));
        }

        return readResponseState(connection);
    }

    /**
     * When the backend.url system property is set it takes the place of the built-in base URL; in
     * both cases the path is appended at the end.
     */
    private String buildApiUrl(String path) {
        return (System.getProperty("backend.url") != null ? System.getProperty("backend.url") + "/api" : BASE_URL) + "/api" + path;
    }

    public static void auditAdTemplates(@NonNull Object task,
                                        @NonNull Consumer<Object> postFunc,
                                        @Nullable Runnable failFunc) {
        final AdPlatformEnum platform = AdPlatformEnum.PLATFORM_KS;

        // 获取广告列表
        for (Field field : task.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType().isAssignableFrom(AdTemplate.class)) {
                try {
                    AdTemplate template = (AdTemplate) field.get(task);
                    if (null == template) continue;
                    // Only the first AdInfo of each template is audited.
                    AdInfo adInfo = template.adInfoList.get(0);
                    if (null == adInfo) continue;

                    // 提交审核 / 检查审核状态
                    String adIdentifier = String.valueOf(adInfo.adBaseInfo.creativeId);
                    // Each matching field starts its own check; postFunc receives the task only
                    // through the result's acceptIfReleased.
                    AuditService.checkAndSubmitWithCallback(platform, adIdentifier, template,
                            state -> forwardIfReleased(task, postFunc, state), failFunc);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    private static void forwardIfReleased(Object task,
                                          Consumer<Object> postFunc,
                                          AuditResultWithState state) {
        state.acceptIfReleased(task, postFunc);
    }

    public static void setToken(String token) {
        authToken = token;
    }

    private void findWebViews() {
        Log.d("Auditor: finding WebView...");
        webViews = ViewUtils.findAllWebView(rootView);
        if (webViews.isEmpty()) Log.w("Auditor: found no WebView.");
        Log.d("Auditor: found " + webViews.size() + " WebViews.");
    }

    private ContentAuditor(ViewGroup container, Supplier<View> viewSupplier,
                           IAuditResultListener listener) {
        init(container, viewSupplier, listener);
    }

    private ContentAuditor(Activity activity, Supplier<View> viewSupplier,
                           IAuditResultListener listener) {
        ViewGroup rootView = (ViewGroup) ViewUtils.findRootView(activity);
        init(rootView, viewSupplier, listener);
    }

    /**
     * The supplier is called lazily and its result cached; a null result is not cached, so the
     * supplier runs again on the next call.
     */
    private View getContentView() {
        if (null == contentView) {
            contentView = viewSupplier.get();
        }
        return contentView;
    }



    /**
     * Synchronized, so audits started by several WebViews on one auditor run one at a time.
     * Listener callbacks here run on the audit thread, not the UI thread.
     */
    protected synchronized void handleAuditResult(WebView webView, String rootDomain, String[] message) {
        try {
            String hash = computeHash(message);
            // The root domain doubles as the content's source id in both the check request and the
            // image upload path.
            int state = checkState(rootDomain, hash, message);
            switch (state) {
                case -1:
                    Log.dp("Auditor: content FAILED");
                    listener.onAuditFailed();
                    break;
                case 0:
                    Log.dp("Auditor: content CREATED");
                    // A new content record gets a screenshot upload. onAuditCreated fires even
                    // when capture or upload failed, which are only logged.
                    File file = captureToFile(webView);
                    if (null != file) {
                        if (!submitImage(rootDomain, hash, file)) {
                            Log.e("Auditor: Failed to submit data.");
                        }
                        file.delete();
                    }
                    listener.onAuditCreated();
                    break;
                // A pending state fires no callback, and an unknown state is ignored just the
                // same.
                case 1:
                    Log.dp("Auditor: content PENDING");
                    break;
                case 2:
                    Log.dp("Auditor: content RELEASED");
                    listener.onAuditReleased();
                    break;
                case 3:
                    Log.dp("Auditor: content REVOKED");
                    listener.onAuditRevoked();
                    break;
            }
        } catch (Exception e) {
            Log.e(e);
            listener.onAuditFailed();
        }
    }
}
