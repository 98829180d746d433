/*
 * Connects the app to the Umeng push library. Constructing the object gets the PushAgent, enables
 * push with a registration callback that only logs the id, and installs a message handler and a
 * notification-click handler. The message handler builds the status-bar notification: a custom
 * RemoteViews layout when the message's builder_id is 1, and the library default otherwise. It
 * also turns custom messages into an "order_remind" broadcast posted on the main thread. The click
 * handler runs the library's launch step, then sends an ordered SKIP_WAP_ACTIVITY broadcast that
 * carries the message extras as JSON text. Every broadcast goes through the Context given to the
 * constructor.
 */
package com.elbezo.shareparking.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

public class UmengMessage {
	public static final String MESSAGE = "message";//## 消息体 ( 必须 )
	/**
	 * Action of the ordered broadcast sent on a notification click; receivers must filter on this
	 * exact string.
	 */
	public static final String SKIP_WAP_ACTIVITY = "com.elbezo.shareparking.umessage";//# 获取自定义字段名字所有的Action 
	
	//广播
	public static final String UPDATE_HOME_INFO = "umengMessage_update_home_info";//首页更新公告
	/**
	 * Key for the click broadcast's payload: JSON text from msg.extra, or "" when the message had
	 * no extra map, so receivers of this broadcast always find the key.
	 */
	public static final String EXTRA_INFO = "umengMessage_extra_info";//extra字段
	
	/**
	 * Kept for the object's whole life and used for every broadcast and for the main looper, even
	 * inside callbacks that receive their own context.
	 */
	private Context mContext;
	private PushAgent  mPushAgent;
	public UmengMessage(Context context){
		this.mContext = context;
		// init() can use the handler and callback fields declared further down, because all field
		// initializers run before the constructor body.
		init();
	}
	
	private void init(){
		mPushAgent = PushAgent.getInstance (mContext);
		mPushAgent .onAppStart();
		mPushAgent.enable(mRegisterCallback);
		// Read right after enable() and only logged; mRegisterCallback logs the id again when
		// registration reports it.
		String device_token = UmengRegistrar.getRegistrationId(mContext);
		LogUtils.LOGD("pushdbg", "device_token=  "+device_token);

//		handler消息处理 
		mPushAgent.setMessageHandler(messageHandler);
		//通知栏点击回调处理
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
		
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
		@Override
		public void launchApp(Context context, UMessage msg) {
			// The library's default launch behaviour runs before the broadcast below is sent.
			super.launchApp(context, msg);
			Intent intent = new Intent(SKIP_WAP_ACTIVITY);
			//自定义信息 优惠信息   公告  
			if(null!=msg.extra){
				// A null extra map takes the else branch, so map3Json is only called with a
				// non-null map.
				intent.putExtra(EXTRA_INFO, ParserUtils.map3Json(msg.extra));				
			}else{
				intent.putExtra(EXTRA_INFO, "");	
			}
			// Ordered delivery with no required permission: receivers get it one at a time in
			// priority order.
			mContext.sendOrderedBroadcast(intent,null);
		}

		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {//自定义消息处理  
			LogUtils.LOGD("pushdbg", "dealWithCustomAction(Context context, UMessage msg)   自定义"+msg.custom);
			
		}
	};
	


	//	handler消息处理 
	UmengMessageHandler messageHandler = new UmengMessageHandler() {
		@Override
		public Notification getNotification(Context context, UMessage msg) {
			Notification mNotification;
			// Only builder_id 1 gets the custom layout; any other id, including 0, uses the
			// library's default notification.
			switch (msg.builder_id) {//根据不同的builder_id ,选择通知栏样式。
			case 1:
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				//采用了自定义样式
				RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
				myNotificationView.setTextViewText(R.id.notification_title, msg.title);
				myNotificationView.setTextViewText(R.id.notification_text, msg.text);
				myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
				myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));

				builder.setContent(myNotificationView);
				builder.setSmallIcon(getSmallIconId(context, msg));

				builder.setAutoCancel(true);
				mNotification = builder.build();
				// The built Notification holds the same RemoteViews that was passed to setContent,
				// with title, text and both icons already filled in.
				mNotification.contentView = myNotificationView;
				break;
			default:
				mNotification = super.getNotification(context, msg);//通知样式采用默认样式
			break;
			}
			return mNotification;
		}

		@Override
		public void dealWithCustomMessage(final Context context, final UMessage msg) {//自定义消息处理
			// Posting to mContext's main looper makes the tracking call and the broadcast run on
			// the UI thread, whatever thread the library calls this from.
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
//	                定制友盟
	                UTrack.getInstance(mContext.getApplicationContext()).trackMsgClick(msg);
	                LogUtils.LOGD("pushdbg", "自定义"+"dealWithCustomMessage(final Context context, final UMessage msg)"+"    "+msg.custom);
	                // The broadcast carries no extras; msg.custom is only logged above.
	                Intent intent_push = new Intent("order_remind");
	                mContext.sendBroadcast(intent_push);
				}});
		}
	};

	/**
	 * A Handler created without a looper binds to the thread that constructs UmengMessage, so that
	 * thread must have a Looper (for example the main thread) or this initializer throws.
	 */
	private Handler handler = new Handler();
	private IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			// The log for onRegistered runs on the constructing thread, not on the library's
			// callback thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.LOGD("pushdbg", "onRegistered(final String registrationId)=    "+registrationId);
				}
			});
		}
	};
}
