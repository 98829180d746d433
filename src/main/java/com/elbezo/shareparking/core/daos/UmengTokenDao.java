/*
 * Registers or deletes a token with the app server and reports a pass or fail outcome.
 * provideToken and deleteToken each queue a tagged POST to a token-bearing URL, decrypt a non-JSON
 * reply with the stored "sessionKey", and pass the result to parseNoteData, which gives the
 * listener "desc" on success. provideToken2 wraps provideToken with a listener that only logs
 * success and ignores failure. Both requests share CANCEL_TAG, so cancel() drops pending provide
 * and delete calls together.
 */
package com.elbezo.shareparking.core.daos;

import android.text.TextUtils;

import com.elbezo.shareparking.Config;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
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

public class UmengTokenDao extends BaseDao {

	private static final String TAG = LogUtils.makeLogTag(UmengTokenDao.class);
	private static final String CANCEL_TAG = "UmengTokenDao";

	String command = "";

	/**
	 * @note 提供token，只记录返回结果
	 */

	public void provideToken2(String jsonString) {
		// The caller gets no result back; a failure is dropped without any log.
		provideToken(jsonString, new ResponseListener<String>() {

			@Override
			public void onSuccess(String value) {
				LogUtils.LOGD("tracelog", "provideToken2(String jsonString)  resule"
						+ value);

			}

			@Override
			public void onFailure(ErrorBean errorBean) {

			}
		});

	}

	public void provideToken(final String jsonString, final ResponseListener<String> listener) {
		final ErrorBean errorBean = new ErrorBean();
		errorBean.message = "加载失败,请稍候再试!";
		// This final copy is what getBody reads when the queue builds the request body.
		final String jsonString_t = jsonString;
		String serviceName = "YXPARK_APP_001_001_005_001"; // 提供token
		LogUtils.LOGE(TAG, Config.jointUrl(serviceName, "appserver"));
		MyStringRequest request = new MyStringRequest(CANCEL_TAG,
				Request.Method.POST, Config.jointUrlbyToken(serviceName, "appserver"), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A reply that parses as JSON is kept; otherwise it is decrypted with the
				// "sessionKey" preference.
				try {
					new JSONObject(response);
				} catch (JSONException e) {
					response = KeySetUtil.decrypt(PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
							"sessionKey", ""), response);
				}

				LogUtils.LOGE(TAG, "response:" + response);
				LogUtils.LOGD("tracelog", response);
				// Both token calls go through parseNoteData, so they follow the same success and
				// failure rules.
				parseNoteData(jsonString, response, errorBean, listener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogUtils.LOGE(TAG, "onErrorResponse_VolleyError");
				// Network errors go straight to the listener; unlike parseNoteData's success path,
				// this path has no null check.
				listener.onFailure(errorBean);
			}
		}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return setParams(jsonString_t);
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * @note 删除token
	 */
	public void deleteToken(final String jsonString, final ResponseListener<String> listener) {
		final ErrorBean errorBean = new ErrorBean();
		errorBean.message = "加载失败,请稍候再试!";
		final String jsonString_t = jsonString;
		String serviceName = "YXPARK_APP_001_001_005_002"; // 删除token
		
		LogUtils.LOGE(TAG, Config.jointUrl(serviceName, "appserver"));
		// This works like provideToken and differs only in the service name. It shares CANCEL_TAG,
		// so cancel() stops it too.
		MyStringRequest request = new MyStringRequest(CANCEL_TAG,
				Request.Method.POST,  Config.jointUrlbyToken(serviceName, "appserver"), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					new JSONObject(response);
				} catch (JSONException e) {
					response = KeySetUtil.decrypt(PreferenceUtils.getStringOrDefault(SpsApplication.getInstance(),
							"sessionKey", ""), response);
				}

				LogUtils.LOGE(TAG, "response:" + response);
				LogUtils.LOGD("tracelog", response);
				parseNoteData(jsonString, response, errorBean, listener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LogUtils.LOGE(TAG, "onErrorResponse_VolleyError");
				listener.onFailure(errorBean);
			}
		}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return setParams(jsonString_t);
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Success is "000" in "result" (or in "desc"); any other reply reports failure. A null
	 * listener is not guarded on a parse error, so a parse error with a null listener throws.
	 */
	public void parseNoteData(String jsonString,
			String response, ErrorBean errorBean,
			ResponseListener<String> listener) {
		try {
			JSONObject object = new JSONObject(response);
			String result = object.getString("result");
			String desc = object.getString("desc");
			// For example, {"result":"111","desc":"000"} counts as success and delivers "000", and
			// {"result":"000","desc":"ok"} delivers "ok".
			if (TextUtils.equals("000", result) || TextUtils.equals("000", desc)) {
				if(listener!=null){
					listener.onSuccess(desc);
				}
				
			} else if (listener != null) {
				listener.onFailure(errorBean);
			}

		} catch (JSONException e) {
			listener.onFailure(errorBean);
		}

	}

	@Override
	public void cancel() {
		// Cancels every queued provide or delete request, because both carry this tag.
		mRequestQueue.cancelAll(CANCEL_TAG);
		if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
			SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
		}

	}

}
