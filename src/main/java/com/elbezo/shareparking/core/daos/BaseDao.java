/*
 * Provides the shared plumbing for the request classes: the one Volley RequestQueue taken from
 * VolleySingleton, three ways to turn request text into a UTF-8 POST body, a token-appending URL
 * helper and a network check. Subclasses build a MyStringRequest, return a setParams result from
 * its getBody, add it to mRequestQueue, and implement cancel to drop their own requests from that
 * queue.
 */
package com.elbezo.shareparking.core.daos;

import static com.elbezo.shareparking.utils.LogUtils.LOGD;
import static com.elbezo.shareparking.utils.LogUtils.makeLogTag;

import android.text.TextUtils;

import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.net.VolleySingleton;
import com.elbezo.shareparking.persistance.SpsDatabase;
import com.android.volley.RequestQueue;
import com.elbezo.shareparking.util.ToastUtil;
import com.server.kingpoint.KeySetUtil;

import java.io.UnsupportedEncodingException;

public abstract class BaseDao {

    /**
     * Subclasses declare their own private TAG, which hides this one inside their code, so the
     * setParams methods here still log under this tag.
     */
    protected static final String TAG = makeLogTag("http");

    /**
     * Filled from the singleton in the constructor, so every DAO instance adds to and cancels from
     * the same queue.
     */
    protected RequestQueue mRequestQueue;
    private SpsDatabase mHelper;

    protected BaseDao() {
        mRequestQueue = VolleySingleton.getInstance().getRequestQueue();
    }

    /**
     * Each subclass drops whatever it has queued; a DAO that queues nothing may do nothing here.
     */
    public abstract void cancel();

    /**
     * Returns null rather than a zero-length array when the JSON text is null or empty, so an
     * empty string produces no body at all.
     */
    protected byte[] setParams(String jsontext) {
        byte[] postData = null;

        LOGD(TAG, "request=" + jsontext);
        if (TextUtils.isEmpty(jsontext)) {
            postData = null;
        } else {
            try {
                postData = jsontext.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                postData = jsontext.getBytes();
            }
        }
        return postData;
    }

    /**
     * Inserts command and datatrants verbatim into the XML envelope, so callers must escape &, <
     * and > themselves; the whole document is then encrypted and the ciphertext sent as UTF-8.
     */
    protected byte[] setParams(String command, String datatrants) {
        byte[] postData = null;
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request>" + "<command>"
                + command + "</command>" + "<datatrants>" + datatrants + "</datatrants>"
                + "</request>";
        LOGD(TAG, "request=" + request);
        String base = "ENCRYPTION_KEY_PLACEHOLDER";

        String temp = KeySetUtil.encrypt(base, request);

        try {
            postData = temp.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postData = temp.getBytes();
        }

        return postData;
    }
    
    /**
     * Builds the same envelope as the encrypted variant but sends the readable XML itself.
     */
    protected byte[] setParamsNoNncryption(String command, String datatrants) {
        byte[] postData = null;
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request>" + "<command>"
                + command + "</command>" + "<datatrants>" + datatrants + "</datatrants>"
                + "</request>";
        LOGD(TAG, "request=" + request);

        try {
            postData = request.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postData = request.getBytes();
        }

        return postData;
    }

    /**
     * Always appends "?token=", so the url must not already carry a query string; for example
     * "a/b" with token T gives "a/b?token=T", and a null url becomes "null?token=T".
     */
    protected String urlWithToken(String url) {
        StringBuilder builder = new StringBuilder(String.valueOf(url));
        builder.append("?token=").append(SpsApplication.getInstance().getToken());
        return builder.toString();
    }

    /**
     * 判断网络状态
     */
    protected void isNetworkConnected() {
        // Only shows a toast; nothing is returned, so a caller carries on with its request either
        // way.
        if (!SpsApplication.isLinkedNetwork()) {
            ToastUtil.showToastOfShort(SpsApplication.getAppContext(), "网络不给力");
        }
    }
}
