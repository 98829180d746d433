/*
 * Requests the home-screen banner list with a POST through the shared Volley queue and hands the
 * parsed banners to a ResponseListener. getHomeAdvertisement builds a MyStringRequest under
 * CANCEL_TAG, and its body comes from setParams(jsonString). A reply that does not parse as JSON
 * is decrypted with the stored session key, then passed to parseData, which makes every listener
 * call itself. Only result "000" with at least one banner reaches onSuccess. An empty banner list,
 * a JSON error or a network error calls onFailure, and the other result codes call neither.
 */
package com.elbezo.shareparking.core.daos;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.HomeAdvertisementBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.Request;
import com.android.volley.AuthFailureError;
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

public class HomeAdvertisementDao extends BaseDao{
    private static final String CANCEL_TAG = "HomeAdvertisementDao";
    private static final String TAG = LogUtils.makeLogTag(HomeAdvertisementDao.class);
    String command = "";
    
    public void getHomeAdvertisement(final boolean needGetToken, final String jsonString,
                          final ResponseListener<List<HomeAdvertisementBean>> listener) {
        final ErrorBean errorBean = new ErrorBean();
        // This one error bean is shared by every failure path of the request, so each path shows
        // the same message.
        errorBean.message = "加载失败,请稍候再试!";
        String serviceName= "YXPARK_APP_001_001_001_002";
        LogUtils.LOGE(TAG, "url:" + Config.jointUrlbyToken(serviceName,"appserver"));
        MyStringRequest req = new MyStringRequest(CANCEL_TAG, Request.Method.POST,
        		Config.jointUrlbyToken(serviceName,"appserver"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	try {
                    // The parse is only a probe and its object is discarded. If no session key is
                    // stored, the empty default is what gets passed to decrypt.
                    new JSONObject(response);
                } catch (JSONException ex) {
                    // not plain JSON: the response is encrypted with the session key
                    String key = PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
                            "sessionKey", "");
                    response = KeySetUtil.decrypt(key, response);
                }
                LogUtils.LOGE(TAG, "response:" + response);
                // The returned list is ignored because parseData has already called the listener.
                parseData(needGetToken, jsonString, response, errorBean,
                        listener);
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
                // The POST body is whatever setParams builds from the caller's jsonString.
                return setParams(jsonString);
            }

        };
        mRequestQueue.add(req);
    }

    protected List<HomeAdvertisementBean> parseData(boolean needGetToken, String jsonString,
            String jsonRes, ErrorBean errorBean, ResponseListener<List<HomeAdvertisementBean>> listener) {
    	 HomeAdvertisementBean bean;
    	 List<HomeAdvertisementBean> beanlist = new ArrayList<HomeAdvertisementBean>();
        try {
            JSONObject jsonObject = new JSONObject(jsonRes);
            // getString throws when "result" or "desc" is missing, which ends in onFailure. So
            // desc must be present even though it is never used.
            final String result = jsonObject.getString("result");
            final String desc = jsonObject.getString("desc");
            if ("000".equals(result)) {
            	if (jsonObject.has("banneres")) {
            		 JSONArray bannersArray = jsonObject.getJSONArray("banneres");
            		 
            		 // Each array element becomes one bean, so an array of three banners yields
            		 // three beans in server order.
            		 for (int i = 0 ;i < bannersArray.length();i++){
            			 bean = new HomeAdvertisementBean();
            			 JSONObject tempObject = bannersArray.getJSONObject(i);
            			
            			 bean.setId(tempObject.getString("id"));
            			 bean.setName(tempObject.getString("name"));
            			 bean.setImage(tempObject.getString("image"));
            			 // Only "link" is optional. A missing id, name or image throws and fails
            			 // the whole reply, which drops the banners already parsed.
            			 if(tempObject.has("link"))
            			 bean.setLink(tempObject.getString("link"));
            			
            			 beanlist.add(bean);
           
                  }
            	}
            	// A "000" reply with no "banneres" key or an empty array is reported as a failure,
            	// not as an empty success.
            	if(beanlist == null || beanlist.size() <= 0 ){
            		listener.onFailure(errorBean);
            		}
            	else listener.onSuccess(beanlist);	
            } else if ("111".equals(result)) {

            } else if ("001".equals(result)) {

            } else if ("011".equals(result)) {

            }
        } catch (JSONException e) {
            listener.onFailure(errorBean);
        }
        // After a JSONException this list may hold banners parsed before the error. The only
        // caller ignores it.
        return beanlist;
    }


    @Override
    public void cancel() {
    }
}
