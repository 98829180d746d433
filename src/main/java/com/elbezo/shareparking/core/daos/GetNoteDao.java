/*
 * Posts the request JSON to an appserver endpoint built by Config.jointUrl, takes the reply as
 * plain JSON or decrypts it with the application key, and reports the outcome through a toast and
 * the listener. On result 000 the server's desc is shown and onSuccess receives a new UserInfoBean
 * with no fields set. Codes 111 and 001 only show desc, while unknown codes, malformed replies and
 * network errors call onFailure with one shared ErrorBean. cancel removes requests tagged
 * CANCEL_TAG from the shared queue.
 */
package com.elbezo.shareparking.core.daos;

import static com.elbezo.shareparking.utils.LogUtils.LOGE;
import static com.elbezo.shareparking.utils.LogUtils.makeLogTag;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.UserInfoBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.util.ToastUtil;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoteDao extends BaseDao {

    private static final String TAG = makeLogTag(GetNoteDao.class);
    private static final String CANCEL_TAG = "GetNoteDao";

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

    public void getNote(final boolean needGetToken, final String jsonString,
            final ResponseListener<UserInfoBean> listener) {

        // Shared by all failure paths of this call, and always carries the same fixed message.
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";

        String url = "YXPARK_APP_000_000_000_003";
        LOGE(TAG, Config.jointUrl(url, "appserver"));
        MyStringRequest myStringRequest = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
                Config.jointUrl(url, "appserver"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String finalResponse;
                        // Text that parses as JSON is used directly; anything else is treated as
                        // ciphertext and decrypted with the application key.
                        try {
                            new JSONObject(response);
                            finalResponse = response;
                        } catch (JSONException e) {
                            finalResponse = KeySetUtil.decrypt(SpsApplication.getInstance()
                                    .getKEY(), response);
                        }
                        LOGE(TAG, "response:" + finalResponse);
                        parseNoteData(needGetToken, jsonString, finalResponse, errorBean, listener);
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

    public void parseNoteData(boolean needGetToken, String jsonString, String response,
            ErrorBean errorBean, final ResponseListener<UserInfoBean> listener) {

        // Never filled from the reply, so onSuccess signals only that the server answered 000.
        UserInfoBean infoBean = new UserInfoBean();
        JSONObject json = null;

        try {
            json = new JSONObject(response);
            String result = json.getString("result");
            // A reply without desc throws here and reaches onFailure, even when its result is 000.
            String desc = json.getString("desc");

            // 111 and 001 show the server's reason only; another result code reports failure.
            if ("000".equals(result)) {
                ToastUtil.showToastOfShort(desc);
                // The server's desc is shown as a toast before the listener is told of success.
                listener.onSuccess(infoBean);
            } else if ("111".equals(result)) {
                ToastUtil.showToastOfShort(desc);
            } else if ("001".equals(result)) {
                ToastUtil.showToastOfShort(desc);
            } else {
                // Unknown codes show no server text; the listener gets the fixed ErrorBean message
                // instead.
                listener.onFailure(errorBean);
            }
        } catch (JSONException e) {
            // Reached when the reply is not JSON or lacks result or desc.
            listener.onFailure(errorBean);
        }
    }
}
