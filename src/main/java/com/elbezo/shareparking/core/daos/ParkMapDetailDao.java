/*
 * Posts a detail query for one car park and checks the shape of the JSON reply. getParkMapDetail
 * queues a tagged POST to a URL built by jointUrl, with the body from setParams(jsonString). Its
 * success callback decrypts a non-JSON reply with the stored "sessionKey" and passes it to
 * parseData. cancel() drops queued requests with CANCEL_TAG and removes that tag from the
 * application's cancel list.
 */
package com.elbezo.shareparking.core.daos;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.ParkListBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *              描述：某个停车场详情
 * 
 */
public class ParkMapDetailDao extends BaseDao {
    private static final String TAG = LogUtils.makeLogTag(ParkMapDetailDao.class);
    private static final String CANCEL_TAG = "ParkMapDetailDao";

    String command = "";
    
    public void getParkMapDetail(final boolean needGetToken, final String jsonString, final ResponseListener<ParkListBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName = "YXPARK_APP_001_002_005_001"; //某个停车场详情
        MyStringRequest request = new MyStringRequest(CANCEL_TAG, Request.Method.POST, Config.jointUrl(serviceName, "appserver"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	// Plain JSON passes through unchanged; anything that fails to parse is decrypted
            	// with the "sessionKey" preference first.
            	try {
					new JSONObject(response);
				} catch (JSONException e) {
					response = KeySetUtil.decrypt(PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(), "sessionKey", ""), response);
				}
            	
                LogUtils.LOGW(TAG, "response:" + response);
                parseData(needGetToken, jsonString,response, errorBean, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.LOGW(TAG, "onErrorResponse_VolleyError");
                // Network errors report the generic errorBean.
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built from the caller's JSON string when the queue sends the
                // request.
                return setParams(jsonString);
            }
        };
        LogUtils.LOGW(TAG, "url:" + Config.jointUrl(serviceName, "appserver"));
        mRequestQueue.add(request);
    }

    protected void parseData(boolean needGetToken, String jsonString, String response, ErrorBean errorBean, ResponseListener<ParkListBean> listener) {
    	new ParkListBean();
        try {
            // A reply that is still not JSON after the decrypt attempt, or that lacks "result" or
            // "desc", is reported through onFailure with the shared errorBean.
            JSONObject object = new JSONObject(response);
            String result = object.getString("result");
            object.getString("desc");
            if ("000".equals(result)) {
            } else if ("111".equals(result)) {
            } else if ("001".equals(result)) {
            } else if ("011".equals(result)) {
            }
        } catch (JSONException e) {
            listener.onFailure(errorBean);
        }
    }

    @Override
    public void cancel() {
        // This removes only requests tagged "ParkMapDetailDao"; other DAOs' requests stay queued.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
        	SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
