/*
 * Starts a WeChat payment from a JSON request sent by a web page. setJsonData shows a progress
 * dialog and, only for service "SPSJS_100_002_000", passes reqData to parsePay, which reads
 * payType, amount, orderId and activityPage and asks WXPayDao for signed pay parameters. The
 * shared listener copies the returned WXPayBean into the single reused PayReq and sends it through
 * the IWXAPI, but only while isDismiss is still true. After that send, isSelectResult lets
 * getPayResult query the server with the request's prepayId. Callers can read mUrl and mPayType
 * afterwards, and call destroy to cancel the DAO.
 */
package com.elbezo.shareparking.ui.web;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.WXPayBean;
import com.elbezo.shareparking.core.daos.WXPayDao;
import com.elbezo.shareparking.net.ResponseListener;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.server.kingpoint.KeySetUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXpay {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private Context mContext = null;
    private WXPayDao mWxPayDao = null;
    private PayReq mReq = null;
    private IWXAPI mSgApi = null;
    private Dialog mDialog = null;
    /**
     * Set to true by setJsonData and cleared by either dismiss method, so a server reply that
     * arrives after the user closed the dialog is dropped instead of launching payment.
     */
    private boolean isDismiss = true;
    private String mPayType = null;
    /**
     * Holds either "" or "activity/" plus the activityPage value; parsePay resets it on every
     * request.
     */
    private String mUrl = "";// 需要更新的界面
    private boolean isSelectResult = false;
    /**
     * Only stored for callers through getmCode and setmCode; it starts at "-1".
     */
    private String mCode = "-1";

    public WXpay(Context context) {
        this.mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("wXPayEntryActivity_response");
        mWxPayDao = new WXPayDao();
        // The API is created with a null second argument and registered with WX_APP_ID; the
        // listener registers again before each send.
        mSgApi = WXAPIFactory.createWXAPI(mContext, null);
        mReq = new PayReq();
        mSgApi.registerApp(WX_APP_ID);
    }

    //设置微信支付单据信息
    public void setJsonData(JSONObject data) {
        isDismiss = true;
        // ProgressDialog.show both creates and displays the dialog, and each call replaces mDialog
        // with the new one.
        mDialog = ProgressDialog.show(mContext, null, "加载中...");
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1,
                                 KeyEvent arg2) {
                // Any key event, back included, dismisses the dialog and clears isDismiss;
                // returning false leaves the event unhandled, so default handling still runs.
                dismissDialog();
                return false;
            }
        });

        // With null data or another service name, no request is sent and the progress dialog stays
        // open.
        if (data != null) {
            String mServiceName = data.optString("servicename");
            JSONObject dataObj = data.optJSONObject("reqData");

            if (TextUtils.equals("SPSJS_100_002_000", mServiceName)) {
                parsePay(dataObj);
            }
        }


    }

    //组合网络请求的参数值
    private String mReqParam(String values, String key) {
        // The local map shadows the PayReq field of the same name. For example, key "amount" with
        // value "10" gives a one-entry map that ParserUtils.map2Json serialises and
        // KeySetUtil.encrypt encrypts with the "sessionKey" preference, whose default is "".
        Map<String, Object> mReq = new HashMap<String, Object>();
        mReq.put(key, values);

        LogUtils.LOGD("wxpay", "mReq=  " + ParserUtils.map2Json(mReq));

        return KeySetUtil.encrypt(PreferenceUtils.getStringOrDefault(mContext,
                "sessionKey", ""), ParserUtils.map2Json(mReq));
    }

    // 解析充值的数据包
    private void parsePay(final JSONObject jsonData) {

        String mOrderId = null;
        String mPayMount = null;
        // Each key is optional, and a missing one leaves its variable null; a JSONException skips
        // the remaining keys, but the request below still goes out with whatever was read.
        try {
            if (jsonData.has("payType")) {
                mPayType = jsonData.getString("payType");
            }

            if (jsonData.has("amount")) {
                mPayMount = jsonData.getString("amount");
            }

            if (jsonData.has("orderId")) {
                mOrderId = jsonData.getString("orderId");
            }

            if (jsonData.has("activityPage")) {
                String mTemUrl = jsonData.getString("activityPage");
                // activityPage "home" gives mUrl "activity/home"; a value of three characters or
                // fewer, or no key at all, gives "".
                if (mTemUrl.length() > 3) {
                    mUrl = "activity/";
                    mUrl += mTemUrl;
                } else {
                    mUrl = "";
                }
            } else {
                mUrl = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // payType "1" sends orderId under key leaseId to getHomeInfo, and "2" sends amount to
        // getPayInfo; both share one listener. Any other value sends nothing.
        if (TextUtils.equals(mPayType, "1")) {
            mWxPayDao.getHomeInfo(true, mReqParam(mOrderId, "leaseId"), listener);
        } else if (TextUtils.equals(mPayType, "2")) {
            mWxPayDao.getPayInfo(true, mReqParam(mPayMount, "amount"), listener);
        }
    }

    private ResponseListener<WXPayBean> listener = new ResponseListener<WXPayBean>() {

        @Override
        public void onSuccess(final WXPayBean result) {
            // new Handler() binds to the Looper of the thread that delivers this callback.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is not closed here; that is left to successDismissDialog
                    // or a key press.
                    if (isDismiss) {
                        genPayReq(result);
                        LogUtils.LOGD("wxpay", "onSuccess(WXPayBean result) {");
                        mSgApi.registerApp(WX_APP_ID);
                        mSgApi.sendReq(mReq);
                        // Set only after sendReq, so getPayResult always has a prepayId to query.
                        isSelectResult = true;
                    }
                }
            });
        }

        @Override
        public void onFailure(ErrorBean error) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    };

    // 设置微信支付
    private void genPayReq(WXPayBean data) {

        // Fills the shared PayReq in place; the timestamp is converted with String.valueOf because
        // the PayReq field is a String.
        mReq.appId = WX_APP_ID;
        mReq.partnerId = data.getPartnerid();
        mReq.prepayId = data.getPrepayid();
        mReq.packageValue = data.getPackagedata();
        mReq.nonceStr = data.getNoncestr();
        mReq.timeStamp = String.valueOf(data.getTimetamp());
        mReq.sign = data.getSign();
    }

    /**
     * Nulling mDialog makes repeated calls no-ops.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            isDismiss = false;
            mDialog = null;
        }
    }

    /**
     * Same steps as dismissDialog; because it also clears isDismiss, an onSuccess that arrives
     * later will not send.
     */
    public void successDismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            isDismiss = false;
            mDialog = null;
        }
    }

    // 获取微信支付结果
    public void getPayResult(ResponseListener<String> listener) {
        // Until a pay request has been sent, this does nothing and the listener is never called;
        // setSelectResult can reset the flag.
        if (isSelectResult) {
            System.out.println("mReq.prepayId" + mReq.prepayId);
            mWxPayDao.getPayResult(mReqParam(mReq.prepayId, "prepayid"), listener);
        }
    }

    public String getmCode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    public void setSelectResult(boolean isSelectResult) {
        this.isSelectResult = isSelectResult;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmPayType() {
        return mPayType;
    }

    public void destroy() {
        // Only cancels DAO requests; an open progress dialog is left showing.
        mWxPayDao.cancel();
    }

}
