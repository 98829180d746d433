/*
 * Fetches the home-screen summary, which holds space and share counts plus an optional current
 * lease, with a token-joined POST. getHomeInfo probes the reply as JSON and decrypts it with the
 * stored session key if needed. parseData then fills a HomeInfoBean, calling onFailure and
 * returning null on a JSON error. Any non-null bean, whatever the result code, is passed to
 * onSuccess by the response handler. cancel drops queued requests under CANCEL_TAG and removes
 * that tag from the application's cancel list.
 */
package com.elbezo.shareparking.core.daos;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.HomeInfoBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.server.kingpoint.KeySetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoDao extends BaseDao{
    private static final String CANCEL_TAG = "HomeInfoDao";
    private static final String TAG = LogUtils.makeLogTag(HomeInfoDao.class);
    String command = "";
    
    public void getHomeInfo(final boolean needGetToken, final String jsonString,
                          final ResponseListener<HomeInfoBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        // The same error bean goes to onFailure for both network errors and unparseable replies.
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName="YXPARK_APP_001_001_001_001";
        LogUtils.LOGE(TAG, "url:" + Config.jointUrlbyToken(serviceName,"appserver"));
        MyStringRequest req = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
        		Config.jointUrlbyToken(serviceName,"appserver"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	try {
                    // The parsed object is thrown away, because this parse only decides whether
                    // the reply needs decrypting.
                    new JSONObject(response);
                } catch (JSONException ex) {
                    // not plain JSON: the response is encrypted with the session key
                    String key = PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
                            "sessionKey", "");
                    response = KeySetUtil.decrypt(key, response);
                }
                LogUtils.LOGE(TAG, "response:" + response);
                // parseData returns null after it has called onFailure; otherwise onSuccess runs,
                // for non-"000" results too.
                HomeInfoBean bean = parseData(needGetToken, jsonString, response, errorBean,
                        listener);
                if (bean != null) {
                    listener.onSuccess(bean);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, "onErrorResponse_VolleyError");
                // Network failures do not pass through parseData, so onSuccess cannot follow them.
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The request body comes from setParams applied to the caller's jsonString.
                return setParams(jsonString);
            }

        };
        mRequestQueue.add(req);
    }

    protected HomeInfoBean parseData(boolean needGetToken, String jsonString, String jsonRes, ErrorBean errorBean,
                              ResponseListener<HomeInfoBean> listener) {
        HomeInfoBean bean =new HomeInfoBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonRes);
            final String result = jsonObject.getString("result");
            final String desc = jsonObject.getString("desc");
            // Both counts are read before the result check, so a reply missing either one fails
            // even when result is not "000".
            bean.setHaveSpacesCount(jsonObject.getString("haveSpacesCount"));
            bean.setSharePostCount(jsonObject.getString("sharePostCount"));
            if ("000".equals(result)) {
            	// The unpaid lease count is optional. When it is absent, the bean keeps whatever
            	// default HomeInfoBean has.
            	if(jsonObject.has("unPaidleaseCount"))
            	bean.setUnPaidleaseCount(jsonObject.optString("unPaidleaseCount"));
            	// optJSONObject returns null when "leaseInfo" is absent or not an object, so the
            	// lease fields are set only when a lease is present.
            	if(jsonObject.optJSONObject("leaseInfo")!=null){
                JSONObject leaseInfoObject = jsonObject.getJSONObject("leaseInfo");  
                String timestr = leaseInfoObject.getString("realTimeStartDate"); 
                // This keeps characters 8 to 11 as "HH:mm", so a value whose characters at those
                // positions are 0830 becomes "08:30". A string shorter than 12 characters throws
                // StringIndexOutOfBoundsException, which the JSONException catch does not handle.
                timestr = timestr.substring(8,10) + ":" + timestr.substring(10,12);
                bean.setRealTimeStartDate(timestr);
                // Every leaseInfo field below is required, and a missing one sends the whole reply
                // to onFailure.
                bean.setParkId(leaseInfoObject.getString("parkId"));                
                bean.setPlateNo(leaseInfoObject.getString("plateNo"));
                bean.setParkname(leaseInfoObject.getString("parkname"));
                bean.setSpacecode(leaseInfoObject.getString("spacecode"));
                bean.setParkGis_x(leaseInfoObject.getString("parkGis_x"));
                bean.setParkGis_y(leaseInfoObject.getString("parkGis_y"));
                bean.setParkPrecision(leaseInfoObject.getString("parkPrecision"));
                bean.setFloorRank(leaseInfoObject.getString("floorRank"));
                bean.setLeaseid(leaseInfoObject.getString("leaseid"));
                bean.setAvailableSpaces(leaseInfoObject.getString("availableSpaces"));
                bean.setFloorName(leaseInfoObject.getString("floorName"));
                bean.setAddress(leaseInfoObject.getString("address"));
            	}
                } else if ("111".equals(result)) {
                } else if ("001".equals(result)) {
                } else if ("011".equals(result)) {
                }
            } catch (JSONException e) {
                // Null is returned so the caller does not follow this failure with onSuccess.
                listener.onFailure(errorBean);      
                return null;
            }
        return bean;
    }


    @Override
    public void cancel() {
        // cancelAll removes this DAO's pending requests from the queue. The tag is then removed
        // from the application's cancel list so it is not tracked any longer.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
