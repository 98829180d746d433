/*
 * Logs HTTP exchanges after the response arrives and can replace a text response body with an
 * in-memory copy. intercept sends the request first, then logResponse loads the whole response
 * body, reads a clone of it as UTF-8 and hands it to printLog. When SdkBuildConfig.enabled is set,
 * printLog has collectLogDetails gather request and response details into an insertion-ordered map
 * and turns them into JSON text. When bodyLogEnabled is set and the media type is readable, the
 * body is read out and rebuilt from the string. Exceptions while logging are printed, and the
 * original response is returned.
 */
package com.weltalin.ad.sdk.net.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltalin.ad.sdk.SdkBuildConfig;
import com.weltalin.ad.sdk.util.GsonUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {

    private static final String defaultTag = "b";
    private final String tag;
    private final boolean bodyLogEnabled;
    private static final Charset charset = StandardCharsets.UTF_8;

    public LoggingInterceptor(String tag) {
        // Body rewrapping is off with this constructor.
        this(tag, false);
    }

    public LoggingInterceptor(String tag, boolean bodyLogEnabled) {
        // A null or empty tag falls back to defaultTag.
        this.tag = TextUtils.isEmpty(tag) ? defaultTag : tag;
        this.bodyLogEnabled = bodyLogEnabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return logResponse(request, response);
    }

    /**
     * request body
     */
    private String readRequestBody(Request request) {
        // Writes the body into a fresh buffer and decodes it as UTF-8; an IOException yields a
        // fixed message instead of propagating.
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "something error when show requestBody.";
        }
    }

    /**
     * Fills the passed map in place and returns it; printLog passes a LinkedHashMap, so entries
     * keep the order in which they are put here. An exception stops the filling and leaves the
     * entries added so far.
     */
    private HashMap collectLogDetails(HashMap details, final Request request, final Response response) {
        try {
            String url = request.url().host();

            RequestBody requestBody = request.body();
            Charset charset = StandardCharsets.UTF_8;
            Gson gson = GsonUtils.getGson();
            JsonObject jsonObject = new JsonObject();
            Buffer body = new Buffer();
            if (requestBody != null) {
                requestBody.writeTo(body);
                MediaType contentType = requestBody.contentType();
                // The body object is serialized by Gson, and its encodedNames and encodedValues
                // arrays are paired by index into jsonObject; names are added through toString, so
                // they keep their JSON quotes, e.g. name a with value 1 becomes key "a" in quotes
                // mapped to "1".
                String out = gson.toJson(requestBody);
                if (!TextUtils.isEmpty(out)) {
                    JsonObject jsonFromObj = gson.fromJson(out, JsonObject.class);
                    JsonArray encodedNames = (JsonArray) jsonFromObj.get("encodedNames");
                    JsonArray encodedValues = (JsonArray) jsonFromObj.get("encodedValues");
                    int encodedValuesLength = encodedNames.size();
                    for (int i = 0; i < encodedValuesLength; ++i) {
                        JsonElement encodedName = encodedNames.get(i);
                        JsonElement encodedValue = encodedValues.get(i);
                        jsonObject.add(encodedName.toString(), encodedValue);
                    }
                }
            }
            // Only the host is kept, so fullUrl is the host, a question mark and the raw body
            // text, e.g. host?a=1; with no body the buffer is empty and the result ends in the
            // question mark.
            String fullUrl = url + "?" + body.readString(charset);

            details.put("RequestStart", "[]------------RequestStart----------");
            details.put("请求协议：", request.toString());
            details.put("基本地址：", url);
            details.put("请求报头：", request.headers());
            details.put("请求报文：", jsonObject);
            // Without a body this entry holds a placeholder string.
            details.put("请求格式：", requestBody != null ? requestBody.contentType() : "获取失败");
            details.put("拼接地址：", fullUrl);
            details.put("RequestEnd", "[]------------RequestEnd----------");

            String responseInfo = response.toString();
            Response networkResponse = response.networkResponse();

            details.put("ResponseStart", "[]------------ResponseStart----------");
            details.put("响应协议：", responseInfo);
            details.put("响应报文：", networkResponse);
            details.put("响应格式：", response.body().contentType());
            details.put("ResponseEnd", "[]------------ResponseEnd----------");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }


    /**
     * response
     */

    private Response logResponse(Request request, Response response) {
        try {
            final Response copy = response.newBuilder().build();
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = LoggingInterceptor.charset;
            // Unknown length is reported as -1, which is not 0, so such bodies are still logged;
            // only a body declared empty is skipped.
            if (responseBody.contentLength() != 0) {
                // Reading a clone leaves the buffered bytes in place, so the body can still be
                // read in full afterwards.
                String msg = buffer.clone().readString(charset);
                String result = msg;
                if (msg.startsWith("int")) {

                }
                printLog(tag, request, response, result);
            }
            // Rewraps only when bodyLogEnabled is set and the status message is not empty;
            // body.string() reads the body to the end, so a new body with the same text is placed
            // on a rebuilt response.
            if (!TextUtils.isEmpty(copy.message()) && bodyLogEnabled) {
                ResponseBody body = copy.body();
                if (null != body) {
                    MediaType mediaType = body.contentType();
                    if (null != mediaType) {
                        if (isReadableType(mediaType)) {
                            String message = body.string();
                            ResponseBody wrapBody = ResponseBody.create(mediaType, message);
                            return response.newBuilder()
                                    .body(wrapBody)
                                    .build();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void printLog(String tag, Request request, Response response, String result) {
        // Only when SdkBuildConfig.enabled is set are the details collected and turned into JSON,
        // together with a line holding the response text.
        if (SdkBuildConfig.enabled) {
            LinkedHashMap message = new LinkedHashMap();
            HashMap details = collectLogDetails(message, request, response);
            String logStart = "报文 : ";
            String logFinish = "数据 : " + result;
            logStart += GsonUtils.gsonString(details);
        }
    }

    /**
     * Any text type and the json, xml, html and webviewhtml subtypes count as readable, e.g.
     * application/json is readable and image/png is not.
     */
    private boolean isReadableType(MediaType contentType) {
        if (contentType.type() != null && contentType.type().equals("text")) {
            return true;
        }
        if (contentType.subtype() != null) {
            if (contentType.subtype().equals("json") || contentType.subtype().equals("xml") || contentType.subtype().equals("html") || contentType.subtype().equals("webviewhtml")) {
                return true;
            }
        }
        return false;
    }
}
