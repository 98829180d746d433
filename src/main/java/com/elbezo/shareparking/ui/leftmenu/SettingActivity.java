/*
 * A settings screen that shows the installed version name, asks a server whether a newer build
 * exists, offers to download it, logs the user out, and opens an About screen. On start, onCreate
 * fills the views and registers a broadcast receiver; onDestroy unregisters it. A check-update tap
 * sends the encrypted version to CheckVersionDao, and a FORCE or PROMPT answer opens a dialog.
 * Confirming that dialog calls versionUpdate, which starts DownloadService and builds a progress
 * dialog whose widgets the receiver then updates. The shared flag isVersionDialogShow stops a
 * second version dialog from opening while one is still open.
 */
package com.elbezo.shareparking.ui.leftmenu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * <p>
 * 设置界面：
 * <p>
 * <p>
 * com.elbezo.shareparking.ui.leftmenu.SettingActivity
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    // 版本
    private TextView mVersion;

    // 版本更新文本标示
    private TextView mCheckUpState;

    // 版本检测更新
    private View mCheckUpdataTv;

    /**
     * One DAO instance is kept for the activity and reused by every update check.
     */
    private CheckVersionDao versionDao = new CheckVersionDao();

    // 注销
    private TextView mLogout;

    // 标题
    private TextView mTextView;
    /**
     * Launching intent, kept so initViews can read its "title" extra; it must be assigned before
     * initViews runs.
     */
    private Intent mIntent;

    // 左侧Button
    private View mHeadBackBtn;

    // 左侧详情Button
    private View mLeftDetail;

    // 关于按钮
    private View mCallBtn;

    /**
     * The download dialog and the three widgets below are created only in versionUpdate, so they
     * stay null until then; this is why the receiver checks them for null.
     */
    private CustomAlertDialog mDownloadAlertDialog;

    private TextView mDownloadPercent;
    private TextView mDownloadSize;
    private ProgressBar mProgressBar;

    // 标志，是否显示版本更新Diaog
    private boolean isVersionDialogShow = false;

    /**
     * Receives download progress sent as string and int extras, and moves the progress dialog
     * forward or closes it.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String recived = intent.getStringExtra("download_recived");
            String size = intent.getStringExtra("download_size");
            String percent = intent.getStringExtra("download_percent");

            // If the sender omits them, max defaults to 100 and progress to 0.
            int max = intent.getIntExtra("download_max", 100);
            int progress = intent.getIntExtra("download_progress", 0);

            // A failed download and a completed one are handled the same: either one closes the
            // progress dialog and clears the version-dialog flag, so OR-ing the two flags keeps a
            // later extra from overriding an earlier true.
            boolean isFinished = intent.getBooleanExtra("download_failure", false);
            isFinished |= intent.getBooleanExtra("download_complete", false);

            // A finished download (failed or complete) closes the dialog and clears the flag, so a
            // later update check can open a new version dialog.
            if (isFinished) {
                if (mDownloadAlertDialog != null)
                    mDownloadAlertDialog.dismiss();
                isVersionDialogShow = false;
            } else if (!TextUtils.isEmpty(recived) && !TextUtils.isEmpty(size) && mProgressBar != null
                    && mDownloadPercent != null && mDownloadSize != null) {
                // Progress is drawn only when the received and total sizes are non-empty and the
                // dialog widgets exist. Leaving indeterminate mode replaces the spinner that
                // versionUpdate starts with. For example, received "1.2M" and size "5M" show as
                // "1.2M/5M", and the percent text is shown exactly as sent.
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(max);
                mProgressBar.setProgress(progress);
                mDownloadPercent.setText(percent);
                mDownloadSize.setText(recived + "/" + size);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports an app start to the push agent on every creation of this screen.
        PushAgent.getInstance(this).onAppStart();
        // 友盟的统计组件
        setContentView(R.layout.activity_setting);
        // Registers this activity with the application object.
        SpsApplication.getInstance().addActivity(this);
        mIntent = getIntent();
        initViews();
        initDatas();
        // The receiver is registered only after the views exist, though its progress widgets stay
        // null until a download starts.
        registerBrodercastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * 注册广播监听器
     */
    private void registerBrodercastReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying this exact action reach mDownloadReceiver.
        filter.addAction("com.kingpoint.gmcchh.VERSION_UPDATE");

        registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mVersion = (TextView) findViewById(R.id.version_tv);
        mCheckUpState = (TextView) findViewById(R.id.check_updata_state_tv);
        // Until a check is run on this screen, the update label reflects the flag stored on the
        // application object.
        if (SpsApplication.getInstance().isHasUpdata()) {
            mCheckUpState.setText("发现新版本");

        } else {
            mCheckUpState.setText("已是最新版本");
        }

        mCheckUpdataTv = findViewById(R.id.check_updata_tv);
        mCheckUpdataTv.setOnClickListener(this);

        mLogout = (TextView) findViewById(R.id.logout_tv);
        mLogout.setOnClickListener(this);

        mTextView = (TextView) findViewById(R.id.title_tv);
        mTextView.setVisibility(View.VISIBLE);
        // The header title comes from the caller's "title" extra.
        mTextView.setText(mIntent.getStringExtra("title"));

        mHeadBackBtn = findViewById(R.id.btn_header_back);
        mHeadBackBtn.setVisibility(View.VISIBLE);
        mHeadBackBtn.setOnClickListener(this);

        mLeftDetail = findViewById(R.id.tvLeftDetail);
        mLeftDetail.setVisibility(View.GONE);

        mCallBtn = findViewById(R.id.setting_call_btn);
        mCallBtn.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    private void initDatas() {
        // This text is also what checkUpdata later reads back and sends to the server, so it must
        // be set before any check.
        mVersion.setText(SpsApplication.getInstance().getVersionName());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.check_updata_tv:
                // 版本检测更新
                checkUpdata();
                break;
            case R.id.setting_call_btn:
                Intent intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                // AboutActivity receives its header title through the same "title" extra this
                // screen reads.
                intent.putExtra("title", "关于");
                startActivity(intent);
                break;
            case R.id.logout_tv:
                // 注销
                logout();

                break;
            case R.id.btn_header_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * <p>
     * 检测版本更新
     * <p>
     * void
     */
    public void checkUpdata() {
        // The request body is a one-entry JSON map holding the displayed version name, encrypted
        // with the key held by the application object.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("version", mVersion.getText().toString());
        String jsonString = KeySetUtil.encrypt(SpsApplication.getInstance().getKEY(), ParserUtils.map2Json(values));

        versionDao.checkVersion(true, jsonString, new ResponseListener<CheckVersionBean>() {

            @Override
            public void onSuccess(CheckVersionBean result) {
                String updateMode = result.getUpdateMode();
                // NO_PROMPT marks the app as current, FORCE or PROMPT shows the update dialog, and
                // any other mode (including null) leaves the label unchanged.
                if (TextUtils.equals(updateMode, "NO_PROMPT")) {
                    mCheckUpState.setText("已最新");
                    LogUtils.LOGE("settingActivity", "NO_PROMPT");
                } else if (TextUtils.equals(updateMode, "FORCE") || TextUtils.equals(updateMode, "PROMPT")) {
                    mCheckUpState.setText("发现新版本");
                    showVersionDialog(result);
                }

            }

            @Override
            public void onFailure(ErrorBean error) {
                // On failure only a toast appears; the label keeps its previous text.
                ToastUtil.showToastOfLong("检查更新失败");
            }
        });

    }

    /**
     * <p>
     * 注销
     * <p>
     * void
     */
    public void logout() {
        // The logout request is sent with an empty body string.
        String jsonString = "";
        LogoutDao logoutDao = new LogoutDao();
        logoutDao.getLogout(true, jsonString, new ResponseListener<LogoutBean>() {

            @Override
            public void onSuccess(LogoutBean result) {
                ToastUtil.showToastOfLong(getApplicationContext(), "注销成功");
                // 保存注销登陆状态
                PreferenceUtils.putBoolean(SettingActivity.this, "isLogin", false);

                PreferenceUtils.remove(SettingActivity.this, "token");
                // clear lastAppIdBeam
                AppId.clearAppId(SettingActivity.this);

                SpsApplication.getInstance().setHomeInfoBean(null);
                SpsApplication.getInstance().setHomeUserInfoBean(null);
                // 发送广播
                Intent intent = new Intent("login_or_logout");
                sendBroadcast(intent);
                // 发送广播，未支付订单提示
                Intent intent2 = new Intent("order_remind");
                sendBroadcast(intent2);
                // 注销成功，跳转到登录界面
                Intent intent3 = new Intent();
                intent3.setClass(SettingActivity.this, LoginActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, an existing LoginActivity in the task is brought
                // forward and activities above it are finished, instead of a new instance being
                // stacked on top.
                intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent3);
            }

            @Override
            public void onFailure(ErrorBean error) {
                // On failure nothing local is cleared, so the user stays logged in.
                ToastUtil.showToastOfLong(getApplicationContext(), "注销失败");
            }
        });

    }

    /**
     * Builds a one-entry JSON map from key and value, logs it, and encrypts it with the
     * "sessionKey" preference. This differs from checkUpdata, which encrypts with the application
     * object's key.
     */
    private String mReqParam(String key, String value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        LogUtils.LOGD("reqparam", "mReq=  " + ParserUtils.map2Json(map));
        String jsonString = KeySetUtil.encrypt(
                PreferenceUtils.getStringOrDefault(SettingActivity.this, "sessionKey", ""), ParserUtils.map2Json(map));
        return jsonString;
    }

    private void showVersionDialog(final CheckVersionBean bean) {
        // Guard against stacking version dialogs when the check is tapped repeatedly.
        if (!isVersionDialogShow) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            alertDialog.setTitle("版本更新");
            alertDialog.setVersionMess(SpsApplication.getInstance().getVersionName());
            alertDialog.setMessage(bean.getDescription());
            // The dialog cannot be cancelled by back or by touching outside, so only its buttons
            // close it.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // PROMPT offers both cancel and confirm; FORCE offers only confirm, so a forced update
            // cannot be declined from this dialog.
            if (TextUtils.equals(bean.getUpdateMode(), "PROMPT")) {
                alertDialog.setLeftButton("取消", new com.elbezo.shareparking.widget.CustomAlertDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        alertDialog.dismiss();
                        isVersionDialogShow = false;
                    }
                });
                alertDialog.setRightButton("确定", new com.elbezo.shareparking.widget.CustomAlertDialog.OnClickListener() {

                    @Override
                    public void onClick() {

                        // The dialog closes and the download starts only when
                        // Device.judgeDownloadEnable approves; otherwise the dialog stays open and
                        // can be tapped again.
                        if (Device.judgeDownloadEnable(SettingActivity.this)) {
                            alertDialog.dismiss();
                            versionUpdate("版本更新", bean.getDownloadLink());
                        }
                    }
                });
            } else if (TextUtils.equals(bean.getUpdateMode(), "FORCE")) {
                alertDialog.setRightButton("确定", new com.elbezo.shareparking.widget.CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (Device.judgeDownloadEnable(SettingActivity.this)) {
                            alertDialog.dismiss();
                            versionUpdate("版本更新", bean.getDownloadLink());

                        }
                    }
                });
            }
            alertDialog.show();
            // The flag is set after show and is cleared by the cancel button, by either
            // download-dialog button, or when the receiver sees a finish.
            isVersionDialogShow = true;

        }

    }

    public void versionUpdate(String title, String url) {
        // Looks at up to 30 running services and refuses to start a second download if
        // DownloadService is among them.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getRunningServices(30);

        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.elbezo.shareparking.service.DownloadService")) {
                ToastUtil.showToastOfShort(this, "有下载任务请稍候下载");
                return;
            }
        }

        // The service gets the title and download URL as extras.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_title", title);
        intent.putExtra("download_url", url);
        startService(intent);

        // The inflated widgets are stored in fields so mDownloadReceiver can update them from
        // later broadcasts.
        View view = LayoutInflater.from(this).inflate(R.layout.download_update_view, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mDownloadSize = (TextView) view.findViewById(R.id.download_size);
        mDownloadPercent = (TextView) view.findViewById(R.id.download_percent);

        mDownloadAlertDialog = new CustomAlertDialog(this);
        mDownloadAlertDialog.setCancelable(false);
        mDownloadAlertDialog.setCanceledOnTouchOutside(false);
        mDownloadAlertDialog.setTitle(title);
        // "Interrupt" closes the dialog and broadcasts FINISH_DOWNLOAD for the download side to
        // act on.
        mDownloadAlertDialog.setLeftButton("中断下载", new com.elbezo.shareparking.widget.CustomAlertDialog.OnClickListener() {

            @Override
            public void onClick() {

                mDownloadAlertDialog.dismiss();

                Intent intent = new Intent("com.elbezo.shareparking.FINISH_DOWNLOAD");
                sendBroadcast(intent);
                isVersionDialogShow = false;
            }
        });
        // "Background" closes only the dialog; its broadcast tells the download side to continue
        // without this screen's progress view.
        mDownloadAlertDialog.setRightButton("后台下载", new com.elbezo.shareparking.widget.CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick() {
                isVersionDialogShow = false;
                mDownloadAlertDialog.dismiss();
                Intent intent = new Intent("com.elbezo.shareparking.DOWNLOAD_BACKGROUND");
                sendBroadcast(intent);

            }
        });
        mDownloadAlertDialog.setConentView(view);
        // Starts in an indeterminate state at "0%" and "0M/0M" until the first progress broadcast
        // sets real values.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);
        mDownloadSize.setVisibility(View.VISIBLE);
        mDownloadPercent.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mDownloadPercent.setText("0%");
        mDownloadSize.setText("0M/0M");
        mDownloadAlertDialog.show();
    }
}
