/*
 * Downloads APK files in a bound service and shows progress in the notification bar. A client
 * binds with an Intent that holds a Messenger under "ibinder". It gets back mHandler's binder,
 * which accepts ADD_TASK (obj is a URL string), DEL_TASK (obj is an Integer task id) and STOP_ALL.
 * Each download runs as a DownLoadApk AsyncTask, stored in cache under a random id. That id is
 * also the notification id and travels in the broadcast behind the progress notification, so a tap
 * reaches StopDownBro, which cancels that notification and stops that task. A finished, unstopped
 * download replaces the progress notification with one that opens the saved file as an APK.
 */
package com.elbezo.shareparking.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.util.FileOperator;
import com.elbezo.shareparking.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * 下载更新的APP
 * 
 */
public class UpdateService extends Service {
	private static final String TAG = LogUtils
			.makeLogTag(UpdateService.class);

	public static final int DOWNCOMPLETE = 6;
	public static final int STOPDOWN = 7;
	public static final int DOWNSUCCESS = 8;
    public static final int ADD_TASK = 11011;
    public static final int DEL_TASK = -11011;
    public static final int STOP_ALL = -11111;
	private static Messenger mActivityHandler;
	/**
	 * Live tasks keyed by id: added in onPreExecute, removed in onPostExecute, on DEL_TASK or by
	 * StopDownBro. It is only touched from main-thread callbacks, never from doInBackground.
	 */
	private HashMap<Integer, DownLoadApk> cache = new HashMap<Integer, UpdateService.DownLoadApk>();
	private static NotificationManager mNotificationManager;
	
	

	// 接收绑定方发来的任务指令：添加下载、删除下载、停止全部
	final Messenger mHandler = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_TASK:
				// Each ADD_TASK starts its own task with its own id; the same URL sent twice gives
				// two tasks writing the same file name.
				new DownLoadApk().execute(msg.obj.toString());//url
				break;
			case DEL_TASK:
				Integer id=(Integer)msg.obj;
				// Removing before stop() means onPostExecute's later remove finds nothing; an id
				// not in cache is ignored.
				DownLoadApk task=cache.remove(id);
				if(task!=null){
					task.stop();
				}
				break;
			case STOP_ALL:
				stopAllTask();				
				break;
			}
		}
	});
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.LOGI(TAG,"startService");
		mActivityHandler=intent.getParcelableExtra("ibinder");
		
		 IntentFilter itn=new IntentFilter();
		// This action and category must match the Intent built in onPreExecute, or taps on the
		// progress notification never reach StopDownBro. A new receiver is registered on every
		// bind.
		itn.addAction("com.kingpoint.gmcchh.service.StopDownBro");
		itn.addCategory("com.kingpoint.gmcchh.service.DownLoadApk");
		registerReceiver(new StopDownBro(), itn);
		
		return mHandler.getBinder();
	}

	/**
	 * 结束所有任务
	 */
	private void stopAllTask() {
		// Only raises each task's stop flag; the entries stay in cache until each task's
		// onPostExecute removes them.
		Iterator<Integer> it=cache.keySet().iterator();
		while(it.hasNext()){
			cache.get(it.next()).stop();
		}
	}

	@Override
	public void onDestroy() {
		stopAllTask();
		super.onDestroy();
		LogUtils.LOGI(TAG,"onDestroy");
	}


	/**
	 * 下载APK
	 * 
	 * 
	 */
	class DownLoadApk extends AsyncTask<String, String, String> {
		private boolean success;
		private String apkName;
		/**
		 * Set by stop() on the main thread and read by the download loop after every 1024-byte
		 * read.
		 */
		private boolean isStop;
		private Intent intent;
		/**
		 * Stays -1 until onPreExecute; StopDownBro treats -1 as "no id".
		 */
		private int mId=-1;

		@Override
		protected void onPreExecute() {
			LogUtils.LOGI(TAG,"startDownLoadApk");
			isStop = false;
			// nextInt(Integer.MAX_VALUE) returns 0 to Integer.MAX_VALUE - 1, so a real id never
			// equals the -1 sentinel.
			mId=new Random().nextInt(Integer.MAX_VALUE);
			cache.put(mId, this);		
			intent = new Intent("com.kingpoint.gmcchh.service.StopDownBro");
			intent.putExtra("id", mId);
			intent.addCategory("com.kingpoint.gmcchh.service.DownLoadApk");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The file name is everything after the last '/': a URL ending in /dl/app.apk
				// gives "app.apk".
				apkName = params[0].substring(
						params[0].lastIndexOf("/") + 1 , params[0].length());
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				File dir = new File(FileOperator.PREFIX);
				if (!dir.exists()) {
					dir.mkdirs();
				}
                File apkFile = new File(FileOperator.PREFIX, apkName);
				int apkSize = conn.getContentLength();
				int downLoadSize = 0;
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] bt = new byte[1024];
				PendingIntent pi = PendingIntent.getBroadcast(
						UpdateService.this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification mno = new Notification();
				// Starting at -1 lets the first chunk (progress 0) post a notification.
				int lastProgress=-1;//优化因进度更新过于频繁导致的卡顿
				int i;
				// The read runs before isStop is checked, so after stop() one more chunk may be
				// read but is not written.
				while ((i = is.read(bt)) > 0&&!isStop) {
					fos.write(bt, 0, i);
					downLoadSize += i;
					// The product is computed in long because an int would overflow past about 21
					// MB (21,474,837 × 100 > Integer.MAX_VALUE); e.g. 5,120 of 10,240 bytes gives
					// 50.
					int progress = (int) (downLoadSize * 100L / apkSize);
					// Notifying only when the percentage rises caps updates at 101 per download
					// instead of one per 1 KB chunk.
					if(lastProgress<progress){//每递增1%进度更新一次
						lastProgress=progress;
						mno.contentIntent = pi;
						mno.flags = Notification.FLAG_AUTO_CANCEL; 
						mno.icon = R.drawable.ic_launcher;
						mno.contentView = new RemoteViews(getPackageName(),
								R.layout.downloadnotify);
						mno.contentView.setTextViewText(R.id.statustxt, "“"+ apkName + "”已下载"+progress+"%,点击取消下载");
						mno.contentView.setProgressBar(R.id.pb, 100, progress,
								false);
						mNotificationManager.notify(mId,mno);
					}
					
				}
				fos.close();
				is.close();
				// A stopped download deletes its partial file and counts as a failure.
				if (isStop) {
					apkFile.delete();
					success = false;
				} else {
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			// The result is unused; onPostExecute reads the outcome from success and isStop.
			return null;
		}

	
		@Override
		protected void onPostExecute(String result) {
			if (success && !isStop) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(FileOperator.PREFIX + apkName)),
						"application/vnd.android.package-archive");
			
		        NotificationCompat.Builder mBuilder =
		                new NotificationCompat.Builder(UpdateService.this)
		                .setAutoCancel(true)	
		                .setSmallIcon(R.drawable.ic_launcher)
		                .setContentTitle("下载完成")
		                .setContentText("点击此处安装")
		                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		        
	        	PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 0, intent, 1);
		        mBuilder.setContentIntent(pi);
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Reusing mId replaces the progress notification with the completion one.
				mNotificationManager.notify(mId,mBuilder.build());
			}

			// Runs on success and failure alike, so a finished task never stays in cache.
			cache.remove(mId);
		}
		
		public void stop(){
			isStop=true;
		}
	}
	
	/**
	 * 接收取消下载的广播
	 */
	class StopDownBro extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an "id" extra give -1 and are ignored.
			int id=intent.getIntExtra("id", -1);
			LogUtils.LOGI(TAG,"收到广播+"+id);
			if(id!=-1){
				mNotificationManager.cancel(id);
				DownLoadApk task=cache.remove(id);
				if(task!=null){
					task.stop();
				}
			}
		}
		
	}

}
