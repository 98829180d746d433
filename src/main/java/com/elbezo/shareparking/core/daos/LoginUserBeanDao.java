/*
 * Logs the user in with a POST to a URL built without a token. It decrypts the reply with the
 * application key and, on success, stores the token and the session key. The "sessionKey"
 * preference written here is the key the other DAOs read to decrypt their replies, so they rely on
 * a successful login having stored it. parseLoginData turns the result code into exactly one
 * listener call, except for "111" when needGetSession is true. cancel drops queued requests under
 * CANCEL_TAG and clears that tag from the application's cancel list.
 */
package com.elbezo.shareparking.core.daos;

import android.util.Log;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.CheckLoginBean;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.TokenUtil;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserBeanDao extends BaseDao {
    private static final String TAG = LogUtils.makeLogTag(LoginUserBeanDao.class);
    private static final String CANCEL_TAG = "LoginUserBeanDao";
    String command = "";

    public void login(final boolean needGetSession, final String jsonString,
            final ResponseListener<CheckLoginBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName = "YXPARK_APP_000_000_000_002";
        // Only the URL is logged for this request, never the reply.
        LogUtils.LOGE(TAG, Config.jointUrl(serviceName, "appserver"));
        MyStringRequest req = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
                Config.jointUrl(serviceName, "appserver"), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Unlike the other DAOs, this one does no JSON probe: every reply is
                        // decrypted with the application key, not the session key.
                        String result = KeySetUtil.decrypt(SpsApplication.getInstance().getKEY(),
                                response);
                        // the decrypted response carries the token and session key, so it is not logged
                        LogUtils.LOGE(TAG, "resopne received");
                        parseLoginData(needGetSession, jsonString, result, errorBean, listener);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailure(errorBean);
                        Log.w("login", "onResponse_error");
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The login body comes from setParams applied to the caller's jsonString.
                return setParams(jsonString);
            }

        };
        mRequestQueue.add(req);
    }

    private void parseLoginData(boolean needGetSession, String jsonString, String jsonRes,
            ErrorBean errorBean, ResponseListener<CheckLoginBean> listener) {
        CheckLoginBean bean = new CheckLoginBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonRes);
            final String result = jsonObject.getString("result");
            final String desc = jsonObject.getString("desc");
            if ("000".equals(result)) {
                // On "000" the "data" object and both its keys are required, and a missing one
                // reports onFailure.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                bean.setToken(dataObject.getString("token"));
                TokenUtil.saveToken(SpsApplication.getInstance(), dataObject.getString("token"));
                // The token and session key are saved before onSuccess, so the listener can
                // already rely on them.
                PreferenceUtils.putString(SpsApplication.getInstance(), "sessionKey", dataObject.getString("sessionKey"));
                listener.onSuccess(bean);
            } else if ("111".equals(result)) {
                // When needGetSession is true, a "111" result produces no callback at all.
                if (!needGetSession) {
                    listener.onFailure(errorBean);
                }
            } else if ("001".equals(result)) {
                // For "001" the server's desc replaces the default message shown to the listener.
                errorBean.message = desc;
                listener.onFailure(errorBean);
            } else {
                // Any other code, including "011", falls back to the default message.
                listener.onFailure(errorBean);
            }
        } catch (JSONException e) {
            listener.onFailure(errorBean);
        }
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
