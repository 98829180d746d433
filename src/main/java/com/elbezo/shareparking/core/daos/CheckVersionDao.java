/*
 * Posts the version-check JSON to the endpoint from Config.jointUrlbyToken, accepts the reply
 * either as plain JSON or as text decrypted with the application key, and fills a
 * CheckVersionBean. The bean carries the result code; on 000 it also gets download link, notified
 * version, description, update mode and platform. Any reply that parses is reported through
 * onSuccess whatever its code, while network errors and malformed replies go to onFailure with one
 * shared ErrorBean.
 */
package com.elbezo.shareparking.core.daos;

import static com.elbezo.shareparking.utils.LogUtils.LOGE;
import static com.elbezo.shareparking.utils.LogUtils.makeLogTag;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.CheckVersionBean;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionDao extends BaseDao {

    private static final String TAG = makeLogTag(CheckVersionDao.class);
    private static final String CANCEL_TAG = "CheckVersionDao";

    String command = "";

    @Override
    public void cancel() {
        // Cancels every request in the shared queue tagged CANCEL_TAG and removes the tag from the
        // application's cancel list.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }

    public void checkVersion(final boolean needGetToken, final String jsonString,
            final ResponseListener<CheckVersionBean> listener) {

        // Shared by the network-error and parse-failure paths of this call.
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";

        String url = "YXPARK_APP_001_001_003_001";
        LOGE(TAG, Config.jointUrlbyToken(url, "appserver"));
        MyStringRequest myStringRequest = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
                Config.jointUrlbyToken(url, "appserver"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String finalResponse;
                        // Tells plain from encrypted replies by parsing: text that parses as JSON
                        // is used as is, anything else is decrypted with the application key
                        // before parseData sees it.
                        try {
                            new JSONObject(response);
                            finalResponse = response;
                        } catch (JSONException e) {
                            finalResponse = KeySetUtil.decrypt(SpsApplication.getInstance()
                                    .getKEY(), response);
                        }
                        LOGE(TAG, "response:" + finalResponse);
                        parseData(needGetToken, jsonString, finalResponse, errorBean, listener);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LOGE(TAG, "onErrorResponse_VolleyError");
                        listener.onFailure(errorBean);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when sending; an empty jsonString yields a null body.
                return setParams(jsonString);
            }
        };

        mRequestQueue.add(myStringRequest);
    }

    protected void parseData(boolean needGetToken, String jsonString, String response,
            ErrorBean errorBean, ResponseListener<CheckVersionBean> listener) {

        CheckVersionBean versionBean = new CheckVersionBean();
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            String result = json.getString("result");
            json.getString("desc");
            // Set before branching, so the caller gets the code for every parsed reply, including
            // 111, 001, 011 and unknown codes.
            versionBean.setResultNum(result);
            if ("000".equals(result)) {

                // org.json's getJSONObject throws instead of returning null, so a 000 reply with
                // no data object goes to the catch and onFailure.
                if (json.getJSONObject("data") != null) {
                    JSONObject jsondata = json.getJSONObject("data");
                    // A missing field among these five also throws, and the partly filled bean is
                    // discarded.
                    versionBean.setDownloadLink(jsondata.getString("downloadLink"));
                    versionBean.setNotifyVersion(jsondata.getString("notifyVersion"));
                    versionBean.setDescription(jsondata.getString("description"));
                    versionBean.setUpdateMode(jsondata.getString("updateMode"));
                    versionBean.setPlatform(jsondata.getString("platform"));
                }
            } else if ("111".equals(result)) {

            } else if ("001".equals(result)) {

            } else if ("011".equals(result)) {

            }
        } catch (JSONException e) {
            // The return keeps a failed parse from also reaching onSuccess below.
            listener.onFailure(errorBean);
            return;
        }
        // This call is outside the try block; the catch block returns after it has called
        // onFailure, so this call is skipped then.
        listener.onSuccess(versionBean);
    }
}
