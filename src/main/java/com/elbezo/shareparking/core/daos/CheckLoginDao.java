/*
 * Posts the login-check JSON to the appserver endpoint built by Config.jointUrl, decrypts the
 * reply with the application key and turns it into a CheckLoginBean. On result 000 the listener
 * receives mobile, token and sessionKey, and the token and session key are then saved through
 * TokenUtil and PreferenceUtils. Any other result, a malformed reply or a network error hands the
 * listener the same ErrorBean. cancel removes requests tagged CANCEL_TAG from the shared queue.
 */
package com.elbezo.shareparking.core.daos;

import static com.elbezo.shareparking.utils.LogUtils.LOGE;
import static com.elbezo.shareparking.utils.LogUtils.makeLogTag;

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
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.TokenUtil;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginDao extends BaseDao {

    private static final String TAG = makeLogTag(CheckLoginDao.class);
    /**
     * The same string tags the MyStringRequest and names this DAO in the application's cancel
     * list.
     */
    private static final String CANCEL_TAG = "CheckLoginDao";

    String command = "";

    public CheckLoginDao() {
        super();
    }

    @Override
    public void cancel() {
        // Cancels every request in the shared queue tagged CANCEL_TAG, then drops the tag from the
        // application's cancel list if it is there.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }

    public void checkLogin(final boolean needGetToken, final String jsonString,
            final ResponseListener<CheckLoginBean> listener) {

        // One ErrorBean with a fixed message serves every failure path of this call.
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";

        String url = "YXPARK_APP_000_000_000_001";
        LOGE(TAG, "url:" + Config.jointUrl(url, "appserver"));
        MyStringRequest myStringRequest = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
                Config.jointUrl(url, "appserver"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply is always decrypted with the application key; unlike the
                        // version and note requests, no plain-JSON attempt is made first.
                        String finalResponse = KeySetUtil.decrypt(SpsApplication.getInstance()
                                .getKEY(), response);
                        // 响应中含有token和sessionKey，不输出内容
                        LOGE(TAG, "response received");
                        parseLoginData(needGetToken, jsonString, finalResponse, errorBean, listener);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailure(errorBean);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it sends the request; an empty jsonString yields a null
                // body through setParams.
                return setParams(jsonString);
            }
        };

        mRequestQueue.add(myStringRequest);
    }

    public void parseLoginData(boolean needGetToken, String jsonString, String response,
            ErrorBean errorBean, final ResponseListener<CheckLoginBean> listener) {

        CheckLoginBean infoBean = new CheckLoginBean();
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            String result = json.getString("result");
            // Read only so that a reply missing desc throws and takes the failure path.
            json.getString("desc");

            if ("000".equals(result)) {
                JSONObject jsonO = json.getJSONObject("data");
                infoBean.setMobile(jsonO.getString("mobile"));
                infoBean.setToken(jsonO.getString("token"));
                infoBean.setSessionKey(jsonO.getString("sessionKey"));
                // The listener runs before the token and session key are saved, so anything it
                // reads from storage during onSuccess still holds the previous values.
                listener.onSuccess(infoBean);

                TokenUtil.saveToken(SpsApplication.getInstance(), jsonO.getString("token"));
                PreferenceUtils.putString(SpsApplication.getInstance(), "sessionKey",
                        jsonO.getString("sessionKey"));

            } else if ("111".equals(result)) {
                listener.onFailure(errorBean);
            } else if ("001".equals(result)) {
                listener.onFailure(errorBean);
            } else {
                listener.onFailure(errorBean);
            }
        } catch (JSONException e) {
            // Reached for a reply that is not JSON or that lacks result, desc, data or any of the
            // three data fields.
            listener.onFailure(errorBean);
        }
    }
}
