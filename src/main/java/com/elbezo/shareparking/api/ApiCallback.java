package com.elbezo.shareparking.api;

/**
 * Answer to a request made through UrlHelper.request, delivered on the main thread. url is the
 * endpoint as passed to request, params the extra arguments passed after the callback.
 */
public interface ApiCallback {

    /** The server answered with code 0; content is the envelope's result. */
    void onSuccess(String url, String content, Object... params);

    /**
     * The request failed: errcode is the envelope's code (or the HTTP status, or -1 when no
     * answer came), msg its desc, content its result or the raw body.
     */
    void onFailure(String url, int errcode, String msg, String content, Object... params);
}
