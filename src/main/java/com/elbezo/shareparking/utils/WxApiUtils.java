/*
 * Creates the WeChat open SDK handle and checks whether the installed WeChat app supports payment.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiUtils {

    /**
     * @Description: 是否支持微信支付功能
     */
    public static boolean isPaySupported(IWXAPI wxapi) {
        // Payment needs the WeChat app's supported API level to be at least the SDK's
        // PAY_SUPPORTED_SDK_INT.
        int wxAppSupportAPI = wxapi.getWXAppSupportAPI();
        if (wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }

    }

    public static IWXAPI createWxApi(Context context) {
        // Registers the app with the same id the handle was created with.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        return api;
    }
}
