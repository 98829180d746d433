/*
 * Fetches the user's coupon, balance and mobile number with a token-joined POST and delivers them
 * in a HomeUserInfoBean. The response path matches the other home DAOs: probe for JSON, decrypt
 * with the stored session key if needed, then parseData. parseData calls onFailure and returns
 * null on a JSON error, and any non-null bean goes to onSuccess. countBalance is a separate helper
 * that adds three numeric strings.
 */
package com.elbezo.shareparking.core.daos;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.HomeUserInfoBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.server.kingpoint.KeySetUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUserInfoDao extends BaseDao{
    /**
     * This tag equals HomeInfoDao's, so cancelling either DAO cancels both DAOs' queued requests
     * and clears the shared entry in the cancel list.
     */
    private static final String CANCEL_TAG = "HomeInfoDao";
    private static final String TAG = LogUtils.makeLogTag(HomeUserInfoDao.class);
    String command = "";
    
    public void getHomeUserInfo(final boolean needGetToken, final String jsonString,
                          final ResponseListener<HomeUserInfoBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName= "YXPARK_APP_001_001_001_003";
        LogUtils.LOGE(TAG, "url:" + Config.jointUrlbyToken(serviceName,"appserver"));
        MyStringRequest req = new MyStringRequest(CANCEL_TAG, Request.Method.POST, 
        		Config.jointUrlbyToken(serviceName,"appserver"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	 try {
                     // The parse only tests whether the reply is plain JSON, and its result is
                     // discarded.
                     new JSONObject(response);
                 } catch (JSONException ex) {
                     // not plain JSON: the response is encrypted with the session key
                     String key = PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
                             "sessionKey", "");
                     response = KeySetUtil.decrypt(key, response);
                 }
                LogUtils.LOGE(TAG, "response:" + response);
                HomeUserInfoBean bean = parseData(needGetToken, jsonString, response, errorBean,
                        listener);
                // The bean is null when parseData has already reported onFailure.
                if (bean != null) {
                    listener.onSuccess(bean);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, "onErrorResponse_VolleyError");
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The POST body is produced by setParams from the caller's jsonString.
                return setParams(jsonString);
            }

        };
        mRequestQueue.add(req);
    }

    protected HomeUserInfoBean parseData(boolean needGetToken, String jsonString, String jsonRes, ErrorBean errorBean,
                              ResponseListener<HomeUserInfoBean> listener) {
        HomeUserInfoBean bean =new HomeUserInfoBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonRes);
            final String result = jsonObject.getString("result");
            final String desc = jsonObject.getString("desc");
            // The coupon is read before the result check, so its absence fails the reply for every
            // result code.
            bean.setCoupon(jsonObject.getString("coupon"));
                if ("000".equals(result)) {
                // getJSONObject throws instead of returning null, so a missing "customer" ends in
                // the catch and onFailure rather than skipping this block.
                if(jsonObject.getJSONObject("customer")!=null){
                JSONObject customerObject = jsonObject.getJSONObject("customer");
                
                //对数据进行格式化
            	
            	float temp = Float.parseFloat(customerObject.getString("balance"));
            	// The pattern "##0.00" keeps at least one integer digit and exactly two decimals,
            	// so 7 becomes "7.00" and 0.5 becomes "0.50".
            	DecimalFormat format = new DecimalFormat("##0.00");
            	String temp2 = format.format(temp);
                bean.setBalance(temp2);
                
                
                
            	// The mobile number is required whenever "customer" is present.
            	bean.setMobile(customerObject.getString("mobile"));
                }
            }else if ("111".equals(result)) {
            } else if ("001".equals(result)) {
           } else if ("011".equals(result)) {
            }
        } catch (JSONException e) {
             listener.onFailure(errorBean);
             return null;
        }
        
        
        
        return bean;
    }
    /**
     * The helper parses each argument as a double and returns the sum via Double.toString, so
     * "1.5", "2" and "0.25" give "3.75". A null argument throws NullPointerException and a
     * non-numeric one throws NumberFormatException.
     */
    public String countBalance(String a , String b , String c  ){
    	 
    	 String result = "";
    	Double temp = Double.valueOf(a)+Double.valueOf(b)+Double.valueOf(c);
    	result = Double.toString(temp);
    	return result;
    }


    @Override
    public void cancel() {
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
