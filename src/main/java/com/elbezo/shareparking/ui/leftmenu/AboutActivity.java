/*
 * Runs a settings-style screen whose buttons open a web page, dial a support number, log the user
 * out or close the screen. For the activity's whole lifetime a broadcast receiver listens for
 * download progress. versionUpdate starts DownloadService and shows a progress dialog, which that
 * receiver updates and dismisses when the service reports completion or failure. showVersionDialog
 * offers that download for a version-check result, and the isVersionDialogShow flag keeps a second
 * version dialog from opening until a download dialog button clears it. Logout clears stored login
 * state, announces the change by broadcast and brings LoginActivity to the front.
 */
package com.elbezo.shareparking.ui.leftmenu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.SpsApplication;
import com.elbezo.shareparking.core.beans.CheckVersionBean;
import com.elbezo.shareparking.core.beans.ErrorBean;
import com.elbezo.shareparking.core.beans.LogoutBean;
import com.elbezo.shareparking.core.daos.CheckVersionDao;
import com.elbezo.shareparking.core.daos.LogoutDao;
import com.elbezo.shareparking.net.ResponseListener;
import com.elbezo.shareparking.service.DownloadService;
import com.elbezo.shareparking.ui.home.LoginActivity;
import com.elbezo.shareparking.util.AppId;
import com.elbezo.shareparking.util.Device;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.util.ParserUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.elbezo.shareparking.util.ToastUtil;
import com.elbezo.shareparking.widget.CustomAlertDialog;
import com.server.kingpoint.KeySetUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends Activity implements View.OnClickListener {

    private View mHeadBackBtn;
    private View mLeftDetail;
    private View mCallBtn;
    private Intent mIntent;
    private View mCheckUpdataTv;
    private CheckVersionDao versionDao = new CheckVersionDao();
    /**
     * Created by versionUpdate and null until then, which is why the receiver checks it before
     * dismissing.
     */
    private CustomAlertDialog mDownloadAlertDialog;
    /**
     * Progress widgets inside the download dialog, assigned only by versionUpdate; until then the
     * receiver skips progress updates.
     */
    private ProgressBar mProgressBar;
    private TextView mDownloadSize;
    private TextView mDownloadPercent;
    /**
     * True from the moment a version dialog is shown until a dialog button clears it; while true,
     * showVersionDialog does nothing.
     */
    private boolean isVersionDialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_about);

        // Registers this activity in the application's list of open activities.
        SpsApplication.getInstance().addActivity(this);

        // Kept so initViews can read the "title" extra for the header text.
        mIntent = getIntent();

        initViews();
        initDatas();
        // The receiver must be registered here because onDestroy unregisters it unconditionally,
        // and unregistering a receiver that was never registered throws; the two calls have to
        // stay paired.
        registerBrodercastReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * 注册广播
     */
    private void registerBrodercastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver reacts only to broadcasts carrying this action.
        filter.addAction("com.kingpoint.gmcchh.VERSION_UPDATE");
        registerReceiver(mDownloadReceiver, filter);
    }

    private void initViews() {

        mCheckUpdataTv = findViewById(R.id.check_updata_tv);
        mCheckUpdataTv.setOnClickListener(this);
        
        TextView mTextView = (TextView) findViewById(R.id.title_tv);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(mIntent.getStringExtra("title"));
        mHeadBackBtn = findViewById(R.id.btn_header_back);
        mHeadBackBtn.setVisibility(View.VISIBLE);
        mHeadBackBtn.setOnClickListener(this);

        mLeftDetail = findViewById(R.id.tvLeftDetail);
        mLeftDetail.setVisibility(View.GONE);

        mCallBtn = findViewById(R.id.setting_call_btn);
        mCallBtn.setOnClickListener(this);

        findViewById(R.id.logout_tv).setOnClickListener(this);
    }

    private void initDatas() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_updata_tv:
                // Opens a fixed web address through a chooser, so the user picks the handling app
                // even when a default browser is set.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://www.homepage.example"));
                it = Intent.createChooser(it, null);
                startActivity(it);
                break;
            case R.id.setting_call_btn:// 电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4000000000"));
                // Dialing starts only if some activity can handle ACTION_DIAL; on a device without
                // one, the tap does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.logout_tv:
                // 注销
                logout();
                break;
            case R.id.btn_header_back:
                // 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // The logout request is sent with an empty string as its parameter payload.
        String jsonString = "";
        LogoutDao logoutDao = new LogoutDao();
        logoutDao.getLogout(true, jsonString, new ResponseListener<LogoutBean>() {

            @Override
            public void onSuccess(LogoutBean result) {
                ToastUtil.showToastOfLong(getApplicationContext(),
                        "注销成功");
                // The local session is cleared first (login flag off, token removed, app id
                // cleared, cached home beans dropped), so anything reacting to the broadcasts
                // below already sees a logged-out state.
                PreferenceUtils.putBoolean(
                        AboutActivity.this, "isLogin", false);
                PreferenceUtils.remove(AboutActivity.this, "token");
                AppId.clearAppId(AboutActivity.this);
                SpsApplication
                        .getInstance()
                        .setHomeInfoBean(null);
                SpsApplication
                        .getInstance()
                        .setHomeUserInfoBean(null);

                // 发送广播
                Intent intent = new Intent(
                        "login_or_logout");
                // Two broadcasts announce the logout to any receivers registered for these
                // actions.
                AboutActivity.this.sendBroadcast(intent);

                Intent intent2 = new Intent(
                        "order_remind");
                AboutActivity.this.sendBroadcast(intent2);

                // 跳转到登陆页面
                Intent intent3 = new Intent();

                intent3.setClass(AboutActivity.this, LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing LoginActivity in its task,
                // and with SINGLE_TOP that existing instance receives the intent instead of being
                // recreated.
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AboutActivity.this.startActivity(intent3);
            }

            @Override
            public void onFailure(ErrorBean error) {
                // On failure only a toast is shown; the stored login state stays as it was.
                ToastUtil.showToastOfLong(getApplicationContext(),
                        "注销失败");
            }
        });
    }

    /**
     * Builds a one-entry map from key and value, serializes it to JSON, logs that JSON, then
     * encrypts it with the session key saved in preferences and returns the encrypted string.
     */
    private String mReqParam(String key, String value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        LogUtils.LOGD("liaozz", "mReq=  " + ParserUtils.map2Json(map));
        String jsonString = KeySetUtil.encrypt(
                PreferenceUtils.getStringOrDefault(this,
                        "sessionKey", ""),
                ParserUtils.map2Json(map));
        return jsonString;
    }

    /**
     * 显示版本更新对话框
     */
    private void showVersionDialog(final CheckVersionBean bean) {
        // Guards against stacking dialogs: a call made while a version dialog is open is ignored.
        if (!isVersionDialogShow) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            alertDialog.setTitle("版本更新");
            alertDialog.setVersionMess(
                    SpsApplication.getInstance().getVersionName());
            alertDialog.setMessage(bean.getDescription());
            // The back key and outside touches cannot close the dialog, so only its buttons can.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // The PROMPT update mode offers both cancel and confirm, while FORCE offers only
            // confirm, so the user cannot skip a forced update.
            if (TextUtils.equals(bean.getUpdateMode(), "PROMPT")) {
                alertDialog.setLeftButton("取消",
                        new CustomAlertDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                alertDialog.dismiss();
                                isVersionDialogShow = false;
                            }
                        });
                alertDialog.setRightButton("确定",
                        new CustomAlertDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                // Confirm keeps the dialog open while Device.judgeDownloadEnable
                                // returns false. Otherwise it starts the download and leaves
                                // isVersionDialogShow set; the download dialog's buttons clear the
                                // flag later.
                                if (Device.judgeDownloadEnable(AboutActivity.this)) {
                                    alertDialog.dismiss();
                                    versionUpdate("版本更新", bean.getDownloadLink());
                                }
                            }
                        });
            } else if (TextUtils.equals(bean.getUpdateMode(), "FORCE")) {
                alertDialog.setRightButton("确定",
                        new CustomAlertDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                if (Device.judgeDownloadEnable(AboutActivity.this)) {
                                    alertDialog.dismiss();
                                    versionUpdate("版本更新", bean.getDownloadLink());
                                }
                            }
                        });
            }
            alertDialog.show();
            isVersionDialogShow = true;
        }
    }

    /**
     * 开始下载更新，已有下载服务在运行时不再启动
     */
    public void versionUpdate(String tile, String url) {
        // Scans at most 30 running services and compares each class name with DownloadService's,
        // so a second download is refused with a toast while one is running.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.elbezo.shareparking.service.DownloadService")) {
                ToastUtil.showToastOfShort(AboutActivity.this,
                        "有下载任务请稍候下载");
                return;
            }
        }

        // 开始下载服务
        final Intent mIntent = new Intent(AboutActivity.this,
                DownloadService.class);
        // The service receives the title and download url as extras.
        mIntent.putExtra("download_title", tile);
        mIntent.putExtra("download_url", url);
        startService(mIntent);
        View view = LayoutInflater.from(this).inflate(R.layout.download_update_view, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mDownloadSize = (TextView) view.findViewById(R.id.download_size);
        mDownloadPercent = (TextView) view.findViewById(R.id.download_percent);
        mDownloadAlertDialog = new CustomAlertDialog(this);
        mDownloadAlertDialog.setCancelable(false);
        mDownloadAlertDialog.setCanceledOnTouchOutside(false);
        mDownloadAlertDialog.setTitle(tile);
        // Aborting closes the dialog and asks for the download to stop by broadcast; both buttons
        // also clear isVersionDialogShow so a later version dialog can open.
        mDownloadAlertDialog.setLeftButton("中断下载",
                new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        mDownloadAlertDialog.dismiss();
                        // 中断下载服务
                        Intent intent = new Intent(
                                "com.elbezo.shareparking.FINISH_DOWNLOAD");
                        sendBroadcast(intent);
                        isVersionDialogShow = false;
                    }
                });

        // Closes the dialog and announces by broadcast that the download should continue in the
        // background.
        mDownloadAlertDialog.setRightButton("后台下载",
                new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        isVersionDialogShow = false;
                        mDownloadAlertDialog.dismiss();
                        Intent intent = new Intent(
                                "com.elbezo.shareparking.DOWNLOAD_BACKGROUND");
                        sendBroadcast(intent);

                    }
                });
        mDownloadAlertDialog.setConentView(view);
        mProgressBar.setVisibility(View.VISIBLE);

        // The dialog starts indeterminate, with the max set to zero, "0%" and "0M/0M"; the
        // receiver switches to determinate mode on the first broadcast that carries both size
        // strings.
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);
        mDownloadSize.setVisibility(View.VISIBLE);
        mDownloadPercent.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mDownloadPercent.setText("0%");
        mDownloadSize.setText("0M/0M");

        mDownloadAlertDialog.show();
    }

    /**
     * 广播接收下载进度
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        // Missing extras fall back to a max of 100 and a progress of 0. For example, max 200 with
        // progress 50 fills a quarter of the bar, while the percent and size texts are shown
        // exactly as sent: received "5M" and size "20M" read "5M/20M".
        @Override
        public void onReceive(Context context, Intent intent) {

            // 已下载大小
            String recived = intent.getStringExtra("download_recived");

            String size = intent.getStringExtra("download_size");

            String percent = intent.getStringExtra("download_percent");
            // 更新最大值

            int max = intent.getIntExtra("download_max", 100);

            // 更新下载进度
            int progress = intent.getIntExtra("download_progress", 0);

            // A failure and a completion are handled alike: either flag set to true closes the
            // dialog.
            boolean isFinished = false;

            // 失败
            isFinished = isFinished ||
                    intent.getBooleanExtra(
                            "download_failure",
                            false);

            // 完成
            isFinished = isFinished ||
                    intent.getBooleanExtra(
                            "download_complete",
                            false);
            if (isFinished) {
                // The dialog is null if no download was started from this screen, so a broadcast
                // arriving before that is ignored here.
                if (mDownloadAlertDialog != null) {
                    mDownloadAlertDialog.dismiss();
                }
            } else if (!TextUtils.isEmpty(recived)
                    && !TextUtils.isEmpty(size)) {
                // These widgets exist only after versionUpdate has inflated the dialog's content
                // view.
                if (mProgressBar != null && mDownloadPercent != null &&
                        mDownloadSize != null) {
                    mProgressBar.setIndeterminate(false);
                    // 设置进度条总长度
                    mProgressBar.setMax(max);
                    // 更新进度条进度
                    mProgressBar.setProgress(progress);
                    mDownloadPercent.setText(percent);
                    mDownloadSize.setText(recived + "/" + size);
                }
            }
        }
    };

}
