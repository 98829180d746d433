/*
 * Connects the app to the Umeng push service and turns incoming pushes into app behaviour.
 * initPush registers the device and attaches messageHandler and clickHandler to one shared
 * PushAgent. messageHandler posts a MessageEvent to EventBus for pushes that arrive while the app
 * is in the foreground with a login token. clickHandler opens MainActivity carrying the push type
 * and tradeNo, and handlePushIntent maps such an intent's type to a target screen.
 */
package com.elbezo.shareparking.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elbezo.shareparking.AppConfig;
import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.ui.MainActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailRentActivity;
import com.elbezo.shareparking.ui.myorder.MyOrderDetailShareActivity;
import com.elbezo.shareparking.ui.share.ShareListActivity;
import com.elbezo.shareparking.ui.wallet.CashActivity;
import com.elbezo.shareparking.ui.wallet.CouponListActivity;
import com.elbezo.shareparking.ui.wallet.ReflectRecordActivity;
import com.elbezo.shareparking.ui.wallet.WalletActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class PushManager {
    private PushAgent pushAgent;
    /**
     * Created on the first getInstance call and kept for the life of the process. pushAgent is
     * shared by all methods and fetched lazily, so enablePush and getDeviceToken work even before
     * initPush has run.
     */
    private static PushManager instance;


    public static PushManager getInstance(){
        if (instance==null){
            instance=new PushManager();
        }
        return instance;
    }

    public void enablePush(IUmengCallback callback){
        if (pushAgent==null){
            pushAgent = PushAgent.getInstance(MyApplication.getContext());
        }
        pushAgent.enable(callback);
    }

    public String getDeviceToken(){
        if (pushAgent==null){
            pushAgent = PushAgent.getInstance(MyApplication.getContext());
        }
        return pushAgent.getRegistrationId();
    }

    /**
     * Must run before pushes arrive, because only here are the two handlers attached to the agent.
     * The field initializers for messageHandler and clickHandler have already run by the time any
     * instance method is called, so neither is null here.
     */
    public void initPush() {
        pushAgent = PushAgent.getInstance(MyApplication.getContext());
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.setNotificationClickHandler(clickHandler);
        LogUtils.d("mpushAgent================================>"+pushAgent);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.log("deviceToken==>"+deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
        pushAgent.setPushCheck(true);
    }
     UmengMessageHandler messageHandler = new UmengMessageHandler() {

        @Override
        public Notification getNotification(Context context, UMessage msg) {
            LogUtils.print("getNotification==>"+msg.getRaw().toString());
            return super.getNotification(context, msg);
        }

        @Override
        public void handleMessage(final Context context, UMessage msg) {
            // super.handleMessage runs first, so the library's default handling is kept and the
            // event posting below is added on top of it.
            super.handleMessage(context, msg);
            LogUtils.print("handleMessage==>"+msg.getRaw().toString());
            Map<String, String> extra = msg.extra;
            // The type extra defaults to 0 when it is absent or not a number:
            // Integer.valueOf(null) and non-numeric text both throw and are caught, and a null
            // extra map also fails inside the same try.
            int push = 0;
            try {
                push = Integer.valueOf(extra.get("type"));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Events are posted only when the app is in the foreground and a login token exists.
            // Example: type 7 posts MessageEvent(3), type 4 posts MessageEvent(2), and a missing
            // or unlisted type such as 0 or 6 posts MessageEvent(4).
            if(AppConfig.isForeground(context)&&!TextUtils.isEmpty(LoginUtils.getToken(context))){
                if (push==2 ||push==3 ||push==10 ||push==11 ||push==12 ||push==16
                        ||push==4 || push==5){
                    EventBus.getDefault().post(new MessageEvent(2));
                }else if (push==1||push==7||push==8||push==13||push==17){
                    EventBus.getDefault().post(new MessageEvent(3));
                }else {
                    EventBus.getDefault().post(new MessageEvent(4));
                }
            }
        }

    };


    UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
        @Override
        public void handleMessage(Context context, UMessage uMessage) {
            super.handleMessage(context, uMessage);
            LogUtils.info("UmengNotificationClickHandler==>handleMessage==>"+uMessage.after_open);
            LogUtils.info("UmengNotificationClickHandler==>handleMessage==>"+uMessage.extra);
        }

        // The custom-action and launch-app click paths both end in handleExtras, so either kind of
        // notification tap opens MainActivity with the push details.
        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            super.dealWithCustomAction(context, uMessage);
            LogUtils.info("dealWithCustomAction==>"+uMessage.extra);
            handleExtras(uMessage);
        }

        @Override
        public void launchApp(Context context, UMessage uMessage) {
            super.launchApp(context, uMessage);
            handleExtras(uMessage);
        }

        private void handleExtras(UMessage uMessage){
            Map<String, String> extra = uMessage.extra;
            // tradeNo may be absent and is then passed on as null; handlePushIntent forwards it
            // unchecked to the order screens.
            String orderId = extra.get("tradeNo");
            int push = 0;
            try {
                push = Integer.valueOf(extra.get("type"));
            }catch (Exception e){
                e.printStackTrace();
            }
            startMainActivity(MyApplication.getContext(), push, orderId);
        }

        // launch is fixed at 10 for push-originated starts. FLAG_ACTIVITY_NEW_TASK is required
        // because the application context, not an activity, starts MainActivity.
        private void startMainActivity(Context context, int pushType, String orderId) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("push", pushType);
            mainIntent.putExtra("tradeNo", orderId);
            mainIntent.putExtra("launch", 10);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }

    };

    /**
     * Does nothing without an intent or a login token. Types map to screens as follows: 1
     * WalletActivity; 2 to 5, 10 to 12 and 16 MyOrderDetailRentActivity for tradeNo; 15
     * MyOrderDetailShareActivity; 6 and 14 ShareListActivity; 7 to 9 ReflectRecordActivity; 13
     * CashActivity; 17 CouponListActivity.
     */
    public void handlePushIntent(Context context, Intent intent) {
        if(null== intent || TextUtils.isEmpty(LoginUtils.getToken(context))){
            return;
        }

        Intent pushIntent=null;
        int push = intent.getIntExtra("push", 0);
        String orderId = intent.getStringExtra("tradeNo");
        switch (push){
            case 1:
                pushIntent= WalletActivity.createIntent(context);
                break;
            case 10:
            case 16:
            case 11:
            case 12:
            case 2:
            case 3:
            case 4:
            case 5:
                pushIntent= MyOrderDetailRentActivity.buildPushIntent(context,orderId);
                break;
            case 15:
                pushIntent= MyOrderDetailShareActivity.createPushIntent(context,orderId);
                break;
            case 6:
            case 14:
                pushIntent= ShareListActivity.newIntent(context);
                break;
            case 7:
            case 8:
            case 9:
                pushIntent= ReflectRecordActivity.newIntent(context,true);
                break;
            case 13:
                pushIntent= CashActivity.createIntent(context);
                break;
            case 17:
                pushIntent= CouponListActivity.createIntent(context);
                break;
        }
        // pushIntent stays null for 0 or any unlisted type, so no screen opens. NEW_TASK is added
        // because context may not be an activity.
        if(null!=pushIntent){
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pushIntent);
        }
    }
}
