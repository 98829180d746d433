/*
 * Posts a nearby-car-park query and turns the reply into a ParkListBean of parallel string lists.
 * getParkMapDetail queues a tagged POST whose body comes from setParams(jsonString). Its success
 * callback decrypts the reply when it is not plain JSON, then hands it to parseData, which reports
 * to the listener. The seven list fields are shared across calls: each "000" parse with a "parks"
 * array clears them and then points them at the new bean's lists. cancel() drops queued requests
 * carrying CANCEL_TAG and removes that tag from the application's cancel list.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *              描述：获取附近停车场
 * 
 */
public class ParkListDao extends BaseDao {
    private static final String TAG = LogUtils.makeLogTag(ParkListDao.class);
    /**
     * Attached to each request built here, so cancel() can find them in the queue.
     */
    private static final String CANCEL_TAG = "ParkSpaceDao";

    String command = "";
    
    /**
     * The lists are index-aligned, one entry per park: entry i of each list comes from element i
     * of the "parks" array.
     */
    List<String> parkId = new ArrayList<String>();
    List<String> available_spaces = new ArrayList<String>();
    List<String> address = new ArrayList<String>();
    List<String> name = new ArrayList<String>();
    List<String> longitude = new ArrayList<String>();
    List<String> latitude = new ArrayList<String>();
    List<String> tradeName = new ArrayList<String>();
    
    public void getParkMapDetail(final boolean needGetToken, final String jsonString, final ResponseListener<ParkListBean> listener) {
        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName = "YXPARK_APP_001_001_002_001"; //附近停车场查询
        MyStringRequest request = new MyStringRequest(CANCEL_TAG, Request.Method.POST, Config.jointUrlbyToken(serviceName, "appserver"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	// A body that already parses as JSON is used as is. Otherwise it is treated as
            	// ciphertext and decrypted with the "sessionKey" preference before parsing.
            	try {
					new JSONObject(response);
				} catch (JSONException e) {
					response = KeySetUtil.decrypt(PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(), "sessionKey", ""), response);
				}
            	
                LogUtils.LOGE(TAG, "response:" + response);
                parseData(needGetToken, jsonString,response, errorBean, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.LOGW(TAG, "onErrorResponse_VolleyError");
                // Transport errors report the same generic errorBean that parse failures use.
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The request body is built when the queue asks for it, from the caller's JSON
                // string.
                return setParams(jsonString);
            }
        };
        LogUtils.LOGE(TAG, "url:" + Config.jointUrlbyToken(serviceName, "appserver"));
        mRequestQueue.add(request);
    }

    /**
     * Only a reply whose "result" is "000" and that has a "parks" array fills the bean; other
     * result codes leave it empty but still report onSuccess. A reply missing "result" or "desc",
     * or missing "parks" under "000", is reported through onFailure and returns before onSuccess.
     */
    protected void parseData(boolean needGetToken, String jsonString, String response, ErrorBean errorBean, ResponseListener<ParkListBean> listener) {
    	ParkListBean parkListBean = new ParkListBean();
        try {
            JSONObject object = new JSONObject(response);
            String result = object.getString("result");
            // The value is unused, but getString throws when "desc" is absent, which sends the
            // reply to onFailure.
            object.getString("desc");
            if ("000".equals(result)) {
                 if (object.getJSONArray("parks") != null){
                	 
                	 //每次刷新前必须先清空
                	 parkId.clear();
                	 available_spaces.clear();
                	 address.clear();
                	 name.clear();
                	 longitude.clear();
                	 latitude.clear();
                	 tradeName.clear();
                	 
                	 JSONArray jsonArray = object.optJSONArray("parks");
                	 // After these assignments the fields refer to whatever lists the new bean's
                	 // getters return, so the next call's clear() acts on those lists.
                	 parkId = parkListBean.getParkId();
                	 available_spaces = parkListBean.getAvailable_spaces();
                	 address = parkListBean.getAddress();
                	 name = parkListBean.getName();
                	 longitude = parkListBean.getLongitude();
                	 latitude = parkListBean.getLatitude(); 
                	 tradeName = parkListBean.getTradeName();
                		 
                	 // For example, two parks give two entries in every list. optString stores ""
                	 // for a missing key, which keeps the lists aligned, while a non-object
                	 // element makes getJSONObject throw.
                	 for (int i=0; i<jsonArray.length(); i++){
                		 JSONObject childObject = jsonArray.getJSONObject(i);
                		 parkId.add(childObject.optString("id"));
                		 available_spaces.add(childObject.optString("available_spaces"));
                		 address.add(childObject.optString("address"));
                		 name.add(childObject.optString("name"));
                		 longitude.add(childObject.optString("longitude"));
                		 latitude.add(childObject.optString("latitude"));
                		 tradeName.add(childObject.optString("tradeName"));
                	 }
                	 
                	 parkListBean.setParkId(parkId);
                	 parkListBean.setAvailable_spaces(available_spaces);
                	 parkListBean.setAddress(address);
                	 parkListBean.setName(name);
                	 parkListBean.setLongitude(longitude);
                	 parkListBean.setLatitude(latitude);
                	 parkListBean.setTradeName(tradeName);
                 }
            } else if ("111".equals(result)) {
            	
            } else if ("001".equals(result)) {
            	
            } else if ("011".equals(result)) {
            }
        } catch (JSONException e) {
            listener.onFailure(errorBean);
            return;
        }
        
        // Reached for every result code once the JSON reads succeed.
        listener.onSuccess(parkListBean);
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
        	SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
