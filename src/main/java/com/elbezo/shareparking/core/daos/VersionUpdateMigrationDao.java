/*
 * Asks the server whether an app update exists and reports a VersionUpdateBean. checkUpdate queues
 * a tagged POST to a "webserver" URL and decrypts a non-JSON reply with Config.getSessionKey(). It
 * then branches on "result", and for "000" lets parseData read the "version" object into the bean.
 * cancel() drops queued requests with CANCEL_TAG.
 */
package com.elbezo.shareparking.core.daos;

import android.text.TextUtils;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.VersionUpdateBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateMigrationDao extends BaseDao {

    private static final String TAG = LogUtils.makeLogTag(VersionUpdateMigrationDao.class);
    private static final String CANCEL_TAG = "VersionUpdateMigrationDao";

    public void checkUpdate(final boolean needGetSession, final String paramString, final ResponseListener<VersionUpdateBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        LogUtils.LOGD("gmcchh", "paramString=" + paramString);
        errorBean.message = "加载失败,请稍候再试!22222";
        String url = Config.jointUrl("GMCCAPP_403_009_001_001", "webserver");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	try {
					new JSONObject(response);
				} catch (JSONException e) {
					// A reply that is not JSON is taken as ciphertext under the current session
					// key.
					response = KeySetUtil.decrypt(Config.getSessionKey(), response);
				}
                 
                LogUtils.LOGD(TAG, "response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    String desc = jsonObject.getString("desc");
                    // For "000" the bean is built and delivered. For "010" a failure is reported
                    // only when needGetSession is false; when it is true the listener gets no
                    // callback. Any other code puts the server's "desc" into the error message
                    // before failing.
                    if (TextUtils.equals("000", result)) {
                        VersionUpdateBean bean = parseData(response);
                        if (bean != null) {
                            listener.onSuccess(bean);
                        } else {
                            listener.onFailure(errorBean);
                        }
                    } else if (TextUtils.equals("010", result)) {
                        if (!needGetSession) {
                            listener.onFailure(errorBean);
                        }
                    } else {
                        errorBean.message = desc;
                        listener.onFailure(errorBean);
                    }
                } catch (JSONException e) {
                    // A reply missing "result" or "desc", or still not JSON, is reported here with
                    // the default message.
                    listener.onFailure(errorBean);
                }
            }
        };

        MyStringRequest request = new MyStringRequest(CANCEL_TAG, Request.Method.POST, url, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built from paramString when the queue sends the request.
                return setParams(paramString);
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * All four values are read before any is stored, so a missing "version" object or key leaves
     * the bean with none of them set. The exception is printed and the bean is still returned.
     */
    private VersionUpdateBean parseData(String response) {
        VersionUpdateBean bean = new VersionUpdateBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject childJsonObject = jsonObject.getJSONObject("version");
            String updateVersion = childJsonObject.getString("updateVersion");
            int updateType = childJsonObject.getInt("updateType");
            String markdWords = childJsonObject.getString("markdWords");
            String appDownloadUrl = childJsonObject.getString("appDownloadUrl");
            bean.url = appDownloadUrl;
            bean.version = updateVersion;
            // An updateType of 1 clears isForce and 2 sets it; any other value leaves isForce
            // unchanged.
            switch (updateType) {
                case 1:
                    bean.isForce = false;// 非强制更新
                    break;

                case 2:
                    bean.isForce = true;// 强制更新
                    break;
            }
            bean.name = markdWords;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    public void cancel() {
        // Cancels only requests tagged "VersionUpdateMigrationDao" and then removes that tag from
        // the application's cancel list.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
