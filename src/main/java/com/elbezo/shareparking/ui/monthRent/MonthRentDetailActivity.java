/*
 * Shows one monthly pass, passed in through the Intent, and lets the holder pay, view payment
 * history or get an entry and exit QR code. Getting a code is a chain. The verify dialog collects
 * a 6-digit code and fetchExitCode posts it. On success onRequestSuccess opens the QR dialog; on
 * failure onRequestError opens a dialog that closes itself after a 5-second countdown. QR bitmaps
 * are encoded on a worker thread and the countdown ticks on a Timer thread, and both reach the
 * views only through ActivityHandler messages on the main thread. An EventBus event of type 6
 * reloads the detail to refresh the expiry date.
 */
package com.elbezo.shareparking.ui.monthRent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.MonthRentDetail;
import com.elbezo.shareparking.model.MonthRentList;
import com.elbezo.shareparking.model.MonthrentCodeInfo;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DensityUtils2;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.activationCode.ActivationCodeBox;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 *     月保详情
 * </p>
 */

public class MonthRentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the Intent in initData; the request paths and the pay and history clicks check it
     * for null first.
     */
    private MonthRentList.MonthRentInfo monthRentInfo;

    private Dialog codeDialog;
    private Dialog failedDialog;
    /**
     * Set by showQrCodeDialog and reused by showExitCode, so a refreshed code replaces the image
     * in the dialog that is already open.
     */
    ImageView qrcodeView;
    private TextView countDownText;

    private Timer countDownTimer;
    TextView expiredView;

    private static final int COUNT_DOWN_SECONDS = 5;
    private static final int COUNT_DOWN_PERIOD = 1000;

    /**
     * Runs on the Timer thread. countDown stops at 0, but the task keeps posting 0 on each tick
     * until the failed dialog's dismiss listener cancels the timer.
     */
    class CountDownTask extends TimerTask {
        @Override
        public void run() {
            if (countDown > 0) {
                --countDown;
            }
            handler.sendMessage(handler.obtainMessage(MSG_COUNT_DOWN, countDown, 0));
        }
    }

    /**
     * Read and written by the Timer thread and the main thread; showVerifyFailedDialog resets it
     * to 5 before each new countdown.
     */
    private int countDown = COUNT_DOWN_SECONDS;

    private static final int MSG_COUNT_DOWN = 1;
    private static final int MSG_QRCODE = 2;
    private ActivityHandler handler = new ActivityHandler(this);

    public static Intent createIntent(Context context, MonthRentList.MonthRentInfo monthRentInfo) {
        Intent intent = new Intent(context, MonthRentDetailActivity.class);
        intent.putExtra("monthRentInfo", monthRentInfo);
        return intent;
    }

    /**
     * Created while the activity is being constructed, so it uses the main thread's looper. It
     * holds the activity through a weak reference and drops messages once that reference has been
     * cleared.
     */
    class ActivityHandler extends Handler {
        private WeakReference<MonthRentDetailActivity> activityRef;

        public ActivityHandler(MonthRentDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            MonthRentDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (MSG_COUNT_DOWN == msg.what) {
                // With a 5-second start, the ticks at 1 s to 5 s carry 4, 3, 2, 1 and 0, so the
                // dialog is dismissed at 5 s; that dismissal also cancels the timer.
                if (msg.arg1 <= 0) {
                    failedDialog.dismiss();
                }
                if (null != countDownText) {
                    countDownText.setText("（" + msg.arg1 + "s）");
                }
            } else if (MSG_QRCODE == msg.what) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (null != bitmap && null != qrcodeView) {
                    qrcodeView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        }
    }

    /**
     * Sent without a progress tip; only the expiry date from the answer is used (see
     * onRequestSuccess).
     */
    private void loadDetail() {
        if (null == monthRentInfo) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("monthrentId", "" + monthRentInfo.monthrentId);
        sendRequestWithoutTip(ApiEndpoints.monthRentDetailsUrl, param);
    }

    /**
     * Asks for a new code for the same pass and plate without re-entering the verification code;
     * the refresh link in the QR dialog calls it.
     */
    private void refreshExitCode() {
        if (null == monthRentInfo) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("monthrentId", "" + monthRentInfo.monthrentId);
        param.put("plateNo", monthRentInfo.mainPlateNo);
        sendRequest(ApiEndpoints.monthRentCertRefreshUrl, param, "刷新进出场码中");
    }

    /**
     * Sends the same fields as refreshExitCode plus certNum, the 6-digit code typed into the
     * verify dialog.
     */
    private void fetchExitCode(String certCode) {
        if (null == monthRentInfo) {
            ToastUtils2.showToast(this, "获取数据失败");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("monthrentId", "" + monthRentInfo.monthrentId);
        param.put("plateNo", monthRentInfo.mainPlateNo);
        param.put("certNum", certCode);
        sendRequest(ApiEndpoints.monthRentCertVerifyUrl, param, "获取进出场码中");
    }

    /**
     * The QR image is encoded off the main thread and handed back through MSG_QRCODE, while the
     * expiry text is set right away. The image size is 200 dp in pixels, capped at 1000; at a
     * density of 3.0 that is 600 px.
     */
    private void showExitCode(final MonthrentCodeInfo codeInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = DensityUtils2.dp2px(MonthRentDetailActivity.this, 200.0F);
                // 1000 limit;
                Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(codeInfo.getCode(), Math.min(size, 1000), Color.BLACK,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
                handler.sendMessage(handler.obtainMessage(MSG_QRCODE, qrCode));
            }
        }).start();
        if (null != expiredView) {
            // The value from getExpiredTime is used as epoch milliseconds, which is what the
            // Date(long) constructor expects.
            expiredView.setText(DateTimeUtils.formatDateTime(new Date(codeInfo.getExpiredTime())) + "前有效");
        }
    }

    private void bindInfo() {
        if (null == monthRentInfo) {
            return;
        }
        tvParkName.setText(monthRentInfo.parkName);
        tvPlate.setText(monthRentInfo.mainPlateNo);
        // An empty space number is shown as 不定位.
        tvSpaceCode.setText(TextUtils.isEmpty(monthRentInfo.spaceNo) ? "不定位" : monthRentInfo.spaceNo);
        tvExpired.setText(monthRentInfo.endDate);
        LogUtils.debug("info==>" + monthRentInfo.toString());

        // Pay is enabled when the pass has no code string; with a code string it is enabled only
        // while status is "1".
        if (TextUtils.isEmpty(monthRentInfo.codeStr)) {
            btnPay.setEnabled(true);
        } else {
            if ("1".equals(monthRentInfo.status)) {
                btnPay.setEnabled(true);
            } else {
                btnPay.setEnabled(false);
            }
        }
    }

    private void initData() {
        setTitle("月保详情");
        monthRentInfo = (MonthRentList.MonthRentInfo) getIntent().getSerializableExtra("monthRentInfo");
        bindInfo();
    }

    /**
     * The dialog is not kept in a field. Its refresh link sends a refresh request, and the success
     * path calls showExitCode, which updates this same image view.
     */
    private void showQrCodeDialog(MonthrentCodeInfo codeInfo) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.monthrent_qrcode_layout, null);
        qrcodeView = dialogView.findViewById(R.id.iv_qrcode);
        expiredView = dialogView.findViewById(R.id.tv_qrcode_expired);
        View refreshView = dialogView.findViewById(R.id.tv_qrcode_regenerate);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshExitCode();
            }
        });
        DialogHelper.createTitleDialog(this, "", dialogView, "", null, "", null, null);
        showExitCode(codeInfo);
    }

    private void showVerifyDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.monthrent_verity_layout, null);
        // Only the dialog's sure button sends the code; finishing input just hides the soft
        // keyboard.
        final ActivationCodeBox codeBox = dialogView.findViewById(R.id.layout_code);
        final View sureView = dialogView.findViewById(R.id.layout_sure);
        codeBox.setInputCompleteListener(new ActivationCodeBox.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                LogUtils.debug("inputComplete code");
                ScreenUtils.hideSoftInput(MonthRentDetailActivity.this, codeBox);
            }
        });

        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeDialog.dismiss();
            }
        });

        // codeDialog is assigned here, before any click can reach the close listener above, which
        // reads it.
        codeDialog = DialogHelper.createTitleDialog(this, "", dialogView, "",
                null, "", null, null);

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeBox.getCode();
                LogUtils.debug("code length==>" + (code == null ? 0 : code.length()));
                // A code shorter than 6 characters shows a tip in the box and sends nothing.
                if (TextUtils.isEmpty(code) || code.length() < 6) {
                    codeBox.showTip(true, "请输入6位密码");
                    return;
                }
                fetchExitCode(code);
            }
        });
        codeDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Starts a fresh countdown each time it opens. The dismiss listener cancels the timer however
     * the dialog closes: by button, by touching outside, or by the countdown reaching 0.
     */
    private void showVerifyFailedDialog(String errorMsg) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.monthrent_verity_failed_layout, null);
        failedDialog = DialogHelper.createTitleDialog(this, "", dialogView, "",
                null, "", null, null);

        TextView errorView = dialogView.findViewById(R.id.tv_error);
        errorView.setText(TextUtils.isEmpty(errorMsg) ? "验证失败，请重新输入！" : errorMsg);
        countDownText = dialogView.findViewById(R.id.tv_count_down);
        dialogView.findViewById(R.id.layout_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedDialog.dismiss();
            }
        });
        failedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
            }
        });
        failedDialog.setCanceledOnTouchOutside(true);
        countDown = COUNT_DOWN_SECONDS;
        countDownTimer = new Timer();
        // The first tick comes after 1 s and then one every second, so the displayed number drops
        // once per second.
        countDownTimer.schedule(new CountDownTask(), 1000, 1000);
        LogUtils.debug("count down create ==>");
    }

    @Override
    @OnClick({R.id.btn_pay, R.id.tv_pay_history, R.id.btn_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code:
                showVerifyDialog();
                break;
            case R.id.btn_pay:
                if (null == monthRentInfo) {
                    return;
                }
                startActivity(MonthRentPayActivity.createIntent(this, monthRentInfo.monthrentId, monthRentInfo.parkId));
                break;
            case R.id.tv_pay_history:
                if (null == monthRentInfo) {
                    return;
                }
                startActivity(MonthRentHistoryListActivity.createIntentWithId(this, monthRentInfo.monthrentId));
                break;
        }
    }
    /**
     * These views are assigned by MonthRentDetailActivity_ViewBinding, not by findViewById.
     */
    @BindView(R.id.tv_park_name)
    TextView tvParkName;
    @BindView(R.id.tv_plate)
    TextView tvPlate;
    @BindView(R.id.tv_space_code)
    TextView tvSpaceCode;
    @BindView(R.id.tv_expired)
    TextView tvExpired;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.btn_code)
    Button btnCode;
    @BindView(R.id.tv_pay_history)
    TextView tvPayHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthrent_detail_layout);
        // Registered here and unregistered in onDestroy, so onMessageEvent only fires while the
        // activity exists.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the timer and clearing queued handler messages keeps countdown and QR
        // messages already pending from reaching views after the activity is destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (6 == event.type) {
            // 重新获取月保详情
            loadDetail();
        }
    }

    @Override
    public void onRequestError(String requestUrl, int errorCode, String message, String data, Object... extra) {
        super.onRequestError(requestUrl, errorCode, message, data, extra);
        if (ApiEndpoints.monthRentCertRefreshUrl.equals(requestUrl)) {
            ToastUtils2.showToast(this, formatText(message, data, "获取进出场码失败"));
        } else if (ApiEndpoints.monthRentCertVerifyUrl.equals(requestUrl)) {
            // A failed verification closes the code dialog and opens the failure dialog. The empty
            // fallback lets showVerifyFailedDialog use its own default text when the formatted
            // message is empty.
            if (null != codeDialog && codeDialog.isShowing()) {
                codeDialog.dismiss();
            }
            showVerifyFailedDialog(formatText(message, data, ""));
        }
    }

    @Override
    public void onRequestSuccess(String requestUrl, String content, Object... extra) {
        super.onRequestSuccess(requestUrl, content, extra);
        // A refresh updates the QR dialog that is already open. A verify success first closes the
        // code dialog and then opens a new QR dialog, and an empty code falls back to the failure
        // dialog.
        if (ApiEndpoints.monthRentCertRefreshUrl.equals(requestUrl)) {
            MonthrentCodeInfo codeInfo = JsonUtils.fromJson(content, MonthrentCodeInfo.class);

            if (null == codeInfo || TextUtils.isEmpty(codeInfo.getCode())) {
                ToastUtils2.showToast(this, "获取进出场码失败");
            } else {
                showExitCode(codeInfo);
            }
        } else if (ApiEndpoints.monthRentCertVerifyUrl.equals(requestUrl)) {
            if (null != codeDialog && codeDialog.isShowing()) {
                codeDialog.dismiss();
            }
            MonthrentCodeInfo codeInfo = JsonUtils.fromJson(content, MonthrentCodeInfo.class);
            if (null == codeInfo || TextUtils.isEmpty(codeInfo.getCode())) {
                showVerifyFailedDialog("");
            } else {
                showQrCodeDialog(codeInfo);
            }
        } else if (ApiEndpoints.monthRentDetailsUrl.equals(requestUrl)) {
            // Only the end date is refreshed from the detail answer; the other labels keep the
            // values that came from the Intent.
            MonthRentDetail detail = JsonUtils.fromJson(content, MonthRentDetail.class);
            if (null != detail) {
                tvExpired.setText(detail.endDate);
            }
        }
    }
}
