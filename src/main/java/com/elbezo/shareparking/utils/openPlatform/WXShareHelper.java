/*
 * Sends WeChat login and web-page share requests through a single lazily created helper. init
 * stores the activity and creates the SDK API object, so it must run before any other instance
 * method. sendLoginRequest sends an auth request, and shareWebpage does the same for a share.
 * Before sending a share, shareWebpage runs checkWeChatAvailable, builds a web-page message with a
 * 100×100 PNG thumbnail from compressThumbnail, and tags it with a transaction id from
 * buildTransaction. When the client is missing or too old, the user sees a toast instead and
 * nothing is sent.
 */
package com.elbezo.shareparking.utils.openPlatform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXShareHelper {

    /**
     * 微信api对象
     */
    private IWXAPI wxApi;

    /**
     * Set by init and kept for the life of the shared instance; used for toasts and to load the
     * fallback thumbnail resource.
     */
    private Activity activity;

    /**
     * 用于单例模式
     */
    private static WXShareHelper instance;

    /**
     * 图片缩放大小
     */
    private static final int THUMB_SIZE = 100;


    /**
     * Created on the first call; later calls return the same object, so a later init from another
     * screen replaces the activity and API for every caller.
     */
    public static WXShareHelper getInstance() {
        if (instance == null) {
            instance = new WXShareHelper();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.wxApi = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID", false);
    }

    /**
     * 微信登录
     */
    public void sendLoginRequest() {
        // Requires init to have run; otherwise wxApi is null and this call throws.
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Every login request carries the same fixed state tag.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            wxApi.sendReq(req);
        } else {
            // 提醒用户没有按照微信客户端
            Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 分享，信息以网页链接的方式转发
     *
     * @param isTimeline 是否是分享到朋友圈
     * @param title      标题
     * @param desc       描述
     * @param url        网页链接
     * @param thumbImg   缩略图
     */
    public void shareWebpage(boolean isTimeline, String title, String desc, String url, Bitmap thumbImg, String type, String code) {



        // The check shows its own toast on failure, so this simply returns without sending.
        if (!checkWeChatAvailable(isTimeline)) {
            return;
        }

        // 创建网页链接对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        // 初始化WXMediaMessage对象
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = desc;
        // 设置缩略图
        if (thumbImg == null) {
            // With no thumbnail given, the app icon is used instead.
            thumbImg = BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.icon);
        }
        LogUtils.log("Bit===>" + thumbImg);
        // With recycle true, compressThumbnail recycles the scaled 100×100 bitmap once it is
        // encoded.
        byte[] bytes = compressThumbnail(thumbImg, true);
        mediaMessage.thumbData = bytes;

        // 构建发送请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // An empty type falls back to "webpage", so type null with code "A7" gives
        // "webpage_A7_<current millis>".
        req.transaction = buildTransaction(TextUtils.isEmpty(type) ? "webpage" : type, code);
        req.message = mediaMessage;
        // 设置分享的场景为朋友圈
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;


        this.wxApi.sendReq(req);



    }

    /**
     * 压缩缩略图
     */
    public static byte[] compressThumbnail(Bitmap src, boolean recycle) {
        // Scales to exactly THUMB_SIZE on both sides, ignoring aspect ratio, so a 400×200 image is
        // stretched to 100×100 before PNG encoding.
        Bitmap thumb = Bitmap.createScaledBitmap(src, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            thumb.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * 构建事务
     */
    private String buildTransaction(final String type, String code) {
        // Each non-empty part is followed by "_", and the current time in milliseconds always ends
        // the id; ("webpage", null) gives "webpage_<millis>".
        StringBuffer transaction = new StringBuffer();
        if (!TextUtils.isEmpty(type)) {
            transaction.append(type).append("_");
        }

        if (!TextUtils.isEmpty(code)) {
            transaction.append(code).append("_");
        }


        transaction.append(System.currentTimeMillis());
        return transaction.toString();
    }

    /**
     * 检查微信可以用
     *
     * @param isTimeline 是否是分享到朋友圈
     */
    private boolean checkWeChatAvailable(boolean isTimeline) {
        // Installation is checked first. Only timeline shares also compare the client's supported
        // API level with the SDK's timeline minimum, and each failure shows a long toast.
        if (!this.wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "您还没有安装微信,请安装微信后才能使用分享功能!",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // 判断是否支持分享到朋友圈
        if (isTimeline
                && this.wxApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            Toast.makeText(activity, "您微信微信版本过低,请升级微信!",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


}
