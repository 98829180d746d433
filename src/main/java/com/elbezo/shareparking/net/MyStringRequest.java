/*
 * Volley string request that sends text/xml headers, skips the cache, and uses a 30-second timeout
 * with no retries; it also records its tag in the application's cancel list. Before delivery, the
 * body is checked twice for an expired session. The first check runs after an attempt to decrypt
 * the body with a transport key. The second runs after decrypting the body with the session key
 * when it is not JSON. Either check sends the login-timeout broadcast carrying this request's tag,
 * and the listener always receives the undecrypted UTF-8 body.
 */
package com.elbezo.shareparking.net;

import android.content.Intent;
import android.text.TextUtils;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ParseDataBean;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.server.kingpoint.KeySetUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStringRequest extends StringRequest {

    private static final String TAG = LogUtils.makeLogTag(MyStringRequest.class);
    /** The default socket timeout in milliseconds */
    private static final int DEFAULT_TIME_OUT = 30000;
    /** The default number of retries */
    private static final int DEFAULT_MAX_NUM_RETRIES = 0;
    /** The default backoff multiplier */
    private static final float DEFAULT_BACK_OFFMULTIPLIER = 1f;
    protected static final String DEFAULT_CHARSET = "UTF-8";

    public MyStringRequest(String tag, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // Defaults to POST; the other constructor takes the method explicitly.
        super(Request.Method.POST, url, listener, errorListener);
        init(tag);


    }

    public MyStringRequest(String tag, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        init(tag);
    }

    /**
     * Shared by both constructors: the same tag goes into the application's cancel list, becomes
     * the Volley tag, and later names the sender in timeout broadcasts.
     */
    private void init(String tag) {
        SpsApplication.getInstance().getCancelList().add(tag);
        setShouldCache(false);
        setTag(tag);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIME_OUT, DEFAULT_MAX_NUM_RETRIES,
                DEFAULT_BACK_OFFMULTIPLIER));
    }

    /**
     * Builds a new map on each call holding only these two headers, so no other request headers
     * come from this class.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content-type", "text/xml");
        map.put("Charset", DEFAULT_CHARSET);
        return map;

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;

        try {
            parsed = new String(response.data, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        String responseData = parsed;
        String temp = KeySetUtil.decrypt("<TRANSPORT_KEY>", parsed);

        // Only a non-empty decryption result replaces the text used for the session check;
        // otherwise the undecrypted body is parsed as is.
        if (!TextUtils.isEmpty(temp))
            responseData = temp;

        /**
         * 如果是直接抛出异常的接口，在这里判断session无效
         */
        ParseDataBean pb = ParserUtils.parseResponse(responseData);
        // A ret of "1" whose desc contains the login-timeout message triggers the broadcast, with
        // this request's tag sent as the sender extra.
        if (pb != null && "1".equals(pb.ret) && pb.desc.contains("登录超时")) {
            Intent intent = new Intent("com.kingpoint.gmcchh_LOGIN_TIMEOUT");
            intent.putExtra("login_or_logout", true);
            intent.putExtra("broadcast_sender", String.valueOf(getTag()));
            SpsApplication.getAppContext().sendBroadcast(intent);
        }

        // The second check starts again from the raw body, not from the transport-decrypted text.
        String jsonString = parsed;

        try {
            JSONObject json = new JSONObject(jsonString);
        } catch (JSONException e) {// 不符合json格式,解密数据
            // A body that does not parse as JSON is decrypted with the current session key and
            // parsed again below.
            jsonString = KeySetUtil.decrypt(Config.getSessionKey(), jsonString);
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            String result = json.optString("result");
            // A result field of "100" is the second expiry signal and sends the same broadcast as
            // the first check.
            if (TextUtils.equals("100", result)) {
                Intent intent = new Intent("com.kingpoint.gmcchh_LOGIN_TIMEOUT");
                intent.putExtra("login_or_logout", true);
                intent.putExtra("broadcast_sender", String.valueOf(getTag()));
                SpsApplication.getAppContext().sendBroadcast(intent);
            }
        } catch (JSONException e) {
            // Text that is still not JSON is only printed; it does not fail the request.
            e.printStackTrace();
        }
        // Success is returned on every path, always with the undecrypted body rather than either
        // decrypted form.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only errors that carry an HTTP response, such as a 500, are logged with their status
        // code; timeouts and connection failures pass through without a log line.
        if (volleyError.networkResponse != null) {
            LogUtils.LOGE(TAG, "Unexpected response code " + volleyError.networkResponse.statusCode
                    + " for " + getUrl());
        }
        return super.parseNetworkError(volleyError);
    }

    /**
     * Returns a fresh policy with the same values on each call; with zero retries, the first
     * timeout or failure ends the request.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIME_OUT, DEFAULT_MAX_NUM_RETRIES,
                DEFAULT_BACK_OFFMULTIPLIER);
    }

}
