/*
 * Receives WeChat SDK callbacks after a share or mini-program launch, tells the user the outcome
 * and then closes. onCreate and onNewIntent pass the incoming intent to the IWXAPI, which calls
 * back onReq or onResp on this activity. A successful share whose transaction is tagged as an
 * order is reported to the server. When that report succeeds, onRequestSuccess posts a
 * MessageEvent with code 10 on the default EventBus.
 */
package com.elbezo.shareparking.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
    /**
     * Set in onCreate; onNewIntent calls it without a null check, so it relies on onCreate having
     * run first.
     */
    private IWXAPI wxApi;
    private Context context;

    /**
     * Sends the order number and activity id from a share transaction to newSharedUrl through the
     * base class request helper; the reply comes back through onRequestSuccess, matched by that
     * URL.
     */
    private void reportOrderShare(String tradeNo, String activityId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeNo);
        params.put("activityId", activityId);
        sendRequestWithoutTip(ApiEndpoints.newSharedUrl, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
        try {
            Intent intent = getIntent();
            // handleIntent dispatches to onReq or onResp; any exception is only printed, so a bad
            // intent does not crash the launch.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one rather than
        // the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);

    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat only show a toast with the request text, and unlike onResp
        // this does not finish the activity.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                ToastUtils2.showToast(context,"COMMAND_GETMESSAGE_FROM_WX:"+ baseReq.toString());
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ToastUtils2.showToast(context,"COMMAND_SHOWMESSAGE_FROM_WX:"+ baseReq.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String transaction = resp.transaction;
        LogUtils.log("transaction==>" + transaction);
        LogUtils.log("wx====>"+resp.errCode+":"+resp.errStr + ", type=" + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_success));
                    // transaction format: order_<tradeNo>_<activityId>
                    if (transaction.startsWith("order")) {
                        // For example "order_12345_7" splits into "order", "12345" and "7", giving
                        // tradeNo 12345 and activityId 7; a transaction with fewer than three
                        // parts is not reported.
                        String[] sn = transaction.split("_");
                        if (sn != null && sn.length > 2) {
                            reportOrderShare(sn[1], sn[2]);
                        }
                    }
                    break;
                // Send failure, denied auth, unsupported, and any unlisted code all show the same
                // failure toast; only cancel gets its own message.
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_failed));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_failed));
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_failed));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_canceled));
                    break;
                default:
                    ToastUtils2.showToast(this, getString(R.string.toast_share_failed));
                    break;
            }
        }else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // A mini-program launch result is only logged; its extMsg holds the extra data
            // returned.
            LogUtils.log("extraData:" + ((WXLaunchMiniProgram.Resp) resp).extMsg);
        }
        // Runs for every response type, including ones matched by neither branch, so the activity
        // closes after any result.
        finish();
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onRequestSuccess(String url, String message, Object... obj) {
        super.onRequestSuccess(url, message, obj);
        // Only the share report posts event 10; replies for other URLs get just the base class
        // handling.
        if(ApiEndpoints.newSharedUrl.equals(url)){
            EventBus.getDefault().post(new MessageEvent(10));
        }
    }
}
