/*
 * Fetches data for command "16003" from a fixed HTTPS endpoint, taking it from the current day's
 * cache when asked, and parses "#KP#"-joined key~value strings. getNetworkData joins the params
 * into one request value. If caching is requested and an entry exists, it returns a cached
 * ParseDataBean; otherwise it queues a POST and hands the reply to ParserUtils, decrypted when
 * decryption gives a result. parser splits such a string back into an ordered map. cancel() drops
 * queued requests tagged CANCEL_TAG.
 */
package com.elbezo.shareparking.core.daos;

import android.text.TextUtils;

import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.ParseDataBean;
import com.elbezo.shareparking.net.MyStringRequest;
import com.elbezo.shareparking.net.ResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.server.kingpoint.KeySetUtil;

import java.util.LinkedHashMap;

public class UserInfoBeanDao extends BaseDao {

    private static final String TAG = LogUtils.makeLogTag(UserInfoBeanDao.class);
    private static final String CANCEL_TAG = "UserInfoBeanDao";

    public void getNetworkData(boolean isGetCacheData, final String token, final ResponseListener<ParseDataBean> listener, String... params) {
        // With no params the method returns without calling the listener.
        if (params == null || params.length < 1) {
            return;
        }
        String url = "https://api.example/g3crm/kpcrminterfacebusiness?token=" + token;
        final StringBuffer value = new StringBuffer();
        String splitString = "#KP#";
        for (String key : params) {
            value.append(key);
            value.append(splitString);
        }

        // Trims the trailing separator. Params "a" and "b" build "a#KP#b#KP#", and removing the
        // last four characters leaves "a#KP#b".
        value.delete(value.length() - splitString.length(), value.length());
        if (isGetCacheData) {// 是否获取缓存数据
            final CacheDataDao cacheDataDao = CacheDataDao.getInstance();
            // The cache is keyed by command and joined value; only a non-empty hit skips the
            // network call.
            String cacheData = cacheDataDao.getDataToCurrentDay("16003", value.toString());
            if (!TextUtils.isEmpty(cacheData)) {
                ParseDataBean parseDataBean = new ParseDataBean();
                parseDataBean.ret = "0";
                parseDataBean.value = cacheData;
                parseDataBean.desc = "1010100";
                listener.onSuccess(parseDataBean);
                return;
            }
        }

        final ErrorBean errorBean = new ErrorBean();
        errorBean.message = "加载失败,请稍候再试!";
        MyStringRequest request = new MyStringRequest(CANCEL_TAG, Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, "response=" + response);
                // An empty reply body counts as a failure.
                if (TextUtils.isEmpty(response)) {
                    listener.onFailure(errorBean);
                } else {
                    LogUtils.LOGE(TAG, "自动识别解密");
                    // Decryption is tried on every non-empty reply with a fixed key. When it
                    // returns an empty result, the raw reply is parsed instead.
                    String newResponse = KeySetUtil.decrypt("YOUR_DECRYPT_KEY", response);
                    if (!TextUtils.isEmpty(newResponse)) {
                        response = newResponse;
                    }
                    // The parsed bean is tagged with the request value and command, so the
                    // listener can tell which query it answers.
                    listener.onSuccess(ParserUtils.parseResponse(response).setRequestValue(value.toString()).setRequestCommand("16003"));
                }
                LogUtils.LOGD(TAG, "response=" + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(errorBean);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built from the command and the joined value captured above.
                return setParams("16003", value.toString());
            }
        };
        mRequestQueue.add(request);
    }

    public LinkedHashMap<String, String> parser(String value) {
        // For example, "a~1#KP#b#KP#c~2~3" gives {a=1, b="", c=2}. Pieces after the second "~" are
        // dropped. A repeated key keeps its first position but takes the later value. An empty
        // input gives one entry with key "" and value "".
        String[] values = value.split("#KP#");
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
        for (String info : values) {
            String[] ss = info.split("~");
            if (ss.length > 1) {
                hashMap.put(ss[0], ss[1]);
            } else {
                hashMap.put(ss[0], "");
            }
        }
        return hashMap;
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(CANCEL_TAG);
        if (SpsApplication.getInstance().getCancelList().contains(CANCEL_TAG)) {
            SpsApplication.getInstance().getCancelList().remove(CANCEL_TAG);
        }
    }
}
