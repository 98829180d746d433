/*
 * Logs the user out with a token-joined POST and reports the outcome to a ResponseListener.
 * getLogout queues a MyStringRequest under CANCEL_TAG, probes the reply as JSON and decrypts it
 * with the stored session key when needed. parseData then calls exactly one listener method:
 * onSuccess with the server's desc for result "000", or onFailure otherwise. cancel removes queued
 * requests under CANCEL_TAG and clears that tag from the application's cancel list.
 */
package com.elbezo.shareparking.core.daos;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.LogoutBean;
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

public class LogoutDao extends BaseDao{
    private static final String CANCEL_TAG = "LogoutDao";
    private static final String TAG = LogUtils.makeLogTag(LogoutDao.class);
    String command = "";
    
    public void getLogout(final boolean needGetToken, final String jsonString, 
    final ResponseListener<LogoutBean> listener) {
    	final ErrorBean errorBean = new ErrorBean();
	// This message is shared by the network, JSON and non-"000" failure paths.
	errorBean.message = "加载失败,请稍候再试!"; 
	String serviceName= "YXPARK_APP_000_000_000_004";
	LogUtils.LOGE(TAG, "url:" + Config.jointUrlbyToken(serviceName,"appserver"));
	MyStringRequest req = new MyStringRequest(CANCEL_TAG,Request.Method.POST,
			Config.jointUrlbyToken(serviceName,"appserver"),new Response.Listener<String>(){
	    
		@Override
		public void onResponse(String response) {
			
			try {
                    // The object is discarded because the parse only decides whether decryption is
                    // needed.
                    new JSONObject(response);
                } catch (JSONException ex) {
                    // not plain JSON: the response is encrypted with the session key
                    String key = PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
                            "sessionKey", "");
                    response = KeySetUtil.decrypt(key, response);
                }
            LogUtils.LOGW(TAG, "response:" + response);
          // parseData makes every listener call itself, so nothing follows it here.
          parseData(needGetToken, jsonString, response, errorBean,listener);
        }
    }, new Response.ErrorListener() {

	@Override
	public void onErrorResponse(VolleyError error){
		LogUtils.LOGW(TAG, "onErrorResponse_VolleyError");
		listener.onFailure(errorBean);
	}
}){

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The request body is whatever setParams builds from jsonString.
		return setParams(jsonString);
    }
};
		mRequestQueue.add(req);	
}
    protected void parseData(boolean needGetToken, String jsonString, String jsonRes, 
    		ErrorBean errorBean,ResponseListener<LogoutBean> listener) {
        LogoutBean bean = new LogoutBean();
        try {						
            JSONObject jsonObject = new JSONObject(jsonRes);
            final String result = jsonObject.getString("result");
            final String desc = jsonObject.getString("desc");
            // desc is required for every result and is copied into the bean before the result
            // check.
            bean.setDesc(desc);
            // Any other result code reports failure.
            if ("000".equals(result)) {  
            	
            	listener.onSuccess(bean);
			} else {
				listener.onFailure(errorBean);
			}
            
        	 }catch (JSONException e) {
        		 // A missing "result" or "desc", or a reply that is not JSON even after
        		 // decryption, ends here.
        		 listener.onFailure(errorBean);
        	}
    }
    @Override
    public void cancel() {
        // After cancelAll drops pending logout requests, the tag is removed from the application's
        // cancel list.
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
