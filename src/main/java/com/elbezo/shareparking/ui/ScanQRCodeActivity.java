/*
 * Runs a camera QR scanner view. onResume checks camera and storage permissions through
 * EasyPermissions and either asks for them or makes the scanner view calls. A successful scan
 * vibrates, pulls the "state" value out of the text, and opens GetOfflineTicketActivity with it
 * before finishing; an empty value shows a toast and keeps the screen open. Permission answers go
 * through onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied. A denial offers the app settings or leaves the screen.
 */
package com.elbezo.shareparking.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.impromptuOrder.GetOfflineTicketActivity;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ScreenUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

// 扫描二维码
public class ScanQRCodeActivity extends BaseActivity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {
    private static final int requestCodeQRCode = 11;

    private ZXingView zxingView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ScanQRCodeActivity.class);
    }

    /**
     * Returns true only when every listed permission is both granted and not ignored by app ops;
     * an empty list or an SDK below M gives true. A note result of 1, the app-op ignored mode,
     * counts as refused even when the runtime permission is granted.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            boolean result = AppOpsManagerCompat.noteProxyOp(context, AppOpsManagerCompat.permissionToOp(permission),
                    context.getPackageName()) == 1;
            if (result) {
                return false;
            }
            result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private void initTitle() {
        setTitle("二维码扫描");
    }

    /**
     * 震动做出提示
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback that a code was read.
        vibrator.vibrate(200);
    }

    private void initViews() {
        zxingView = (ZXingView) findViewById(R.id.zbarview);

        zxingView.setDelegate(this);
    }

    /**
     * Camera and external storage are asked for and checked as a pair everywhere below.
     */
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * EasyPermissions calls this again once all requested permissions are granted. By then the
     * check passes and it does nothing, because the scanner calls are made in
     * onPermissionsGranted.
     */
    @AfterPermissionGranted(requestCodeQRCode)
    private void requestCodeQRCodePermissions() {
        if (!EasyPermissions.hasPermissions(this, cameraPermissions)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和闪光灯的权限", requestCodeQRCode, cameraPermissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The same three scanner view calls as in onResume, made once permissions are in place.
        zxingView.k();
        zxingView.j();
        zxingView.n();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog appears only if a permission is still missing. The settings button opens this
        // app's settings, and cancel leaves through onBackPressed.
        if (!EasyPermissions.hasPermissions(this, cameraPermissions)) {
            DialogHelper.createConfirmDialog(this, "权限申请", "在设置-应用-共享停车-权限中开启相机权限和存储空间权限，以正常使用二维码扫描功能", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScreenUtils.openAppSettings(ScanQRCodeActivity.this);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.log("scan success:" + result);
        vibrateDevice();
        String code = "";
        // Text without "state" anywhere yields an empty code. With a "?" the value is read as a
        // query parameter. Otherwise the text is split on "&", and the first part whose key is
        // exactly "state" and has a value wins, e.g. "state=AB12&x=1" gives "AB12".
        if (!TextUtils.isEmpty(result) && result.contains("state")) {
            if (result.indexOf("?") >= 0) {
                code = NumberUtils.getQueryParameter(result, "state");
            } else {
                String[] parts = result.split("&");
                for (int i = 0; i < parts.length; i++) {
                    if (!TextUtils.isEmpty(parts[i]) && parts[i].contains("=")) {
                        // Splitting "state=a=b" gives "a", while "state=" gives a single element
                        // and is skipped.
                        String[] pair = parts[i].split("=");
                        if (pair.length > 1 && pair[0].equals("state")) {
                            code = pair[1];
                            break;
                        }
                    }
                }
            }
        }
        LogUtils.log("code===>" + code);
        // An empty code shows a toast and passes 0 to the scanner view, leaving the screen open. A
        // code opens the ticket screen, and finish removes this screen from the back stack.
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.showToast(this, "领券失败");
            zxingView.p(0);
        } else {
            startActivity(GetOfflineTicketActivity.newIntent(this, code));
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils2.showToast(this, "打开相机失败");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_layout);

        initViews();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        zxingView.h();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检测权限请求
        if (!EasyPermissions.hasPermissions(this, cameraPermissions)) {
            requestCodeQRCodePermissions();
        } else {
            zxingView.k();
            zxingView.j();
            zxingView.n();
        }
    }

    @Override
    protected void onStop() {
        zxingView.q();
        super.onStop();
    }
}
