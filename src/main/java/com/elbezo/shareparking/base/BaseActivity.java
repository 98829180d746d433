/*
 * Base activity that wraps every layout in a title bar with back navigation and an optional menu,
 * binds ButterKnife views, and routes UrlHelper answers into two overridable hooks. sendRequest
 * can show a progress dialog that only the default hooks dismiss, so subclasses that override them
 * call super or dismiss it themselves. The permission helpers collect the permissions not yet
 * granted, ask the system for them, and split its answer into granted and denied lists for
 * onPermissionsGranted and onPermissionsDenied. currentPage (starting at 1) and totalCount are
 * paging state for subclasses.
 */
package com.elbezo.shareparking.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: a title bar above the content (unless shouldShowTitleBar says no),
 * view binding, the loading dialog, runtime permissions and the request layer. Requests answer
 * on the main thread through onRequestSuccess and onRequestError.
 */
public class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /** The permissions the app's entries need: location, for the parks around the user. */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * checkPermissions asks with this code, and the answer reaches onRequestPermissionsResult and
     * then the two permission hooks with it.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    protected ProgressDialog progressDialog;
    protected int currentPage = 1;
    protected int totalCount;
    private Toolbar toolbar;

    /**
     * One callback per activity, shared by every request, that forwards to the overridable hooks
     * on the main thread.
     */
    private final ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onSuccess(String url, String content, Object... params) {
            onRequestSuccess(url, content, params);
        }

        @Override
        public void onFailure(String url, int errcode, String msg, String content, Object... params) {
            onRequestError(url, errcode, msg, content, params);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window gets no action bar: the title bar is the toolbar added by setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The feature request must come before any content is set, which is why it precedes
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
    }

    protected boolean shouldShowTitleBar() {
        return true;
    }

    /** A menu shown in the title bar; 0 for none. */
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root loses its own layout params; the
        // view-based overload then sets MATCH_PARENT inside the title frame.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Read each time content is set, so an override must give its answer before the first
        // setContentView.
        if (shouldShowTitleBar()) {
            View root = LayoutInflater.from(this).inflate(R.layout.base_title_layout, null);
            toolbar = (Toolbar) root.findViewById(R.id.base_toolbar);
            // Takes the title as it is now; later setTitle calls reach the toolbar through
            // onTitleChanged.
            toolbar.setTitle(getTitle());
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (getMenuResId() != 0) {
                toolbar.inflateMenu(getMenuResId());
            }
            // Always set; with the default onMenuItemClick returning false, menu taps are not
            // consumed.
            toolbar.setOnMenuItemClickListener(this);
            FrameLayout content = (FrameLayout) root.findViewById(R.id.base_content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(root);
        } else {
            super.setContentView(view);
        }
        // Binds after the final hierarchy is in place on both paths, so bound fields can refer to
        // views in the content and in the title layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The toolbar is null when the title bar is off or content is not set yet, and then only
        // the window title changes.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void showProgress(String message) {
        // Closes any dialog already showing first, so at most one loading dialog exists.
        dismissProgress();
        progressDialog = DialogHelper.showProgressDialog(this, message);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later showProgress starts fresh.
        progressDialog = null;
    }

    /** The first of the two texts that is not empty, else the default. */
    public String formatText(String first, String second, String defaultText) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return defaultText;
    }

    /** The server's message for a failed request, else the default. */
    public String getErrorMessage(int code, String message, String defaultText) {
        // The code is ignored here; only an empty message falls back to the default text.
        return TextUtils.isEmpty(message) ? defaultText : message;
    }

    /** Sends the request with the loading dialog showing tip until the answer. */
    public void sendRequest(String api, Map<String, String> params, String tip, Object... args) {
        // An empty tip shows no dialog; the default hooks still call dismissProgress, which does
        // nothing then.
        if (!TextUtils.isEmpty(tip)) {
            showProgress(tip);
        }
        UrlHelper.request(this, api, params, requestCallback, args);
    }

    public void sendRequest(String api, Map<String, String> params) {
        sendRequest(api, params, "加载中...");
    }

    public void sendRequestWithoutTip(String api, Map<String, String> params, Object... args) {
        UrlHelper.request(this, api, params, requestCallback, args);
    }

    /** The request to api answered with success; result is the envelope's result. */
    public void onRequestSuccess(String apiName, String result, Object... args) {
        dismissProgress();
    }

    /** The request to api failed with code and message; error is the answer's result or body. */
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        dismissProgress();
    }

    /**
     * Asks for the permissions that are not granted yet; the answer comes to onPermissionsGranted
     * or onPermissionsDenied (at once, when all are granted already).
     */
    public void requestPermissionsWithRationale(String rationale, int requestCode, String... perms) {
        // Only permissions not yet granted are asked for. Example: with FINE granted and COARSE
        // not, only COARSE is requested, and the answer lists only COARSE.
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            // Nothing is missing, so the granted hook runs synchronously with every permission
            // that was passed in.
            onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system's answer is split; both hooks can fire for one request code, the granted one
        // first.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // If the request is interrupted, the system returns empty arrays, so neither hook runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * True when the location permissions are granted; otherwise they are requested and false is
     * returned.
     */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String perm : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The result comes back asynchronously through onRequestPermissionsResult, so callers act
        // on false by waiting for the hooks.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    /**
     * Empty by default; subclasses override the hooks to react to the permission answers.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /** Tells that feature needs a permission and offers the app's settings page. */
    public void showPermissionSettingsDialog(String feature, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(feature + "需要您授予相应权限，请在设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's settings page; the dialog itself does not check the
                        // permission again on return.
                        ScreenUtils.openAppSettings(BaseActivity.this);
                    }
                })
                .setNegativeButton("取消", cancelListener)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        dismissProgress();
        super.onDestroy();
    }
}
