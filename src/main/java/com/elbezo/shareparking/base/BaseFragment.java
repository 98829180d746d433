/*
 * Fragment version of BaseActivity: onCreateView inflates the subclass layout, may nest it in the
 * shared title layout, and binds ButterKnife to the returned root, and onDestroyView unbinds and
 * closes any loading dialog. Requests go through UrlHelper with the Context saved in onAttach, and
 * answers that arrive when the fragment is no longer added are dropped. Unlike BaseActivity, the
 * toolbar gets no title, back button or menu here; subclasses set them through getToolbar or
 * setToolbarTitle.
 */
package com.elbezo.shareparking.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates getLayoutId() (under a title bar when hasToolbar), binds
 * the views and offers the same request layer as BaseActivity. Answers arrive on the main thread
 * through onRequestSuccess and onRequestError while the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {

    /** The permissions the fragment's entries need: location, for the parks around the user. */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Fragment.requestPermissions sends the answer to this fragment's onRequestPermissionsResult
     * with this code.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * Set in onAttach and null before it; requests, colors, login checks and permission checks all
     * use it.
     */
    protected Context context;
    protected int currentPage = 1;
    protected int totalCount;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private Unbinder unbinder;

    /**
     * The isAdded guard drops answers that arrive after detaching; onDestroyView has already
     * closed the dialog by then.
     */
    private final ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void onSuccess(String url, String content, Object... params) {
            if (isAdded()) {
                onRequestSuccess(url, content, params);
            }
        }

        @Override
        public void onFailure(String url, int errcode, String msg, String content, Object... params) {
            if (isAdded()) {
                onRequestError(url, errcode, msg, content, params);
            }
        }
    };

    public abstract int getLayoutId();

    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the returned root itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        View root = view;
        if (hasToolbar()) {
            root = inflater.inflate(R.layout.base_title_layout, container, false);
            toolbar = (Toolbar) root.findViewById(R.id.base_toolbar);
            FrameLayout content = (FrameLayout) root.findViewById(R.id.base_content);
            // The content fills the title layout's frame whatever params its own root had.
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Bound to the outer root, so views in the title layout and in the content both resolve.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The dialog closes before unbinding, while the view still exists.
        dismissProgress();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public int getColorById(int colorId) {
        // Uses the attached context, so it only works between onAttach and detach.
        return ContextCompat.getColor(context, colorId);
    }

    public String getStringById(int stringId) {
        return getString(stringId);
    }

    public String getStringWithArgs(int stringId, Object... args) {
        return getString(stringId, args);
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

    /** True when logged in; otherwise the login screen is opened. */
    public boolean checkLogin() {
        return LoginUtils.requireLogin(context);
    }

    /**
     * True when the location permissions are granted; otherwise they are requested and false is
     * returned.
     */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String perm : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Fragment.requestPermissions is used rather than ActivityCompat, so the answer goes to
        // the fragment, not only to its activity.
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onNavigationBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void showProgress(String message) {
        dismissProgress();
        // The dialog is tied to the host activity and closed at the latest in onDestroyView.
        progressDialog = DialogHelper.showProgressDialog(getActivity(), message);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Sends the request with the loading dialog showing tip until the answer. */
    public void sendRequest(String api, Map<String, String> params, String tip, Object... args) {
        // An empty tip sends the request without a dialog.
        if (!TextUtils.isEmpty(tip)) {
            showProgress(tip);
        }
        UrlHelper.request(context, api, params, requestCallback, args);
    }

    public void sendRequest(String api, Map<String, String> params) {
        sendRequest(api, params, "加载中...");
    }

    public void sendRequestWithoutTip(String api, Map<String, String> params, Object... args) {
        UrlHelper.request(context, api, params, requestCallback, args);
    }

    public void onRequestSuccess(String apiName, String result, Object... args) {
        dismissProgress();
    }

    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        dismissProgress();
    }
}
