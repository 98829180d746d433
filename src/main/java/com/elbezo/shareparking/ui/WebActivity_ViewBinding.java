/*
 * Binds the activity's web view and progress bar by resource ID and clears them again on unbind.
 * The constructor fills both fields, so they are usable only after construction and must not be
 * used after unbind().
 */
package com.elbezo.shareparking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbezo.shareparking.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity activity;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // Without an explicit source view, the views are looked up under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        WebActivity target = activity;
        // A second unbind call fails here, because the first one already set activity to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        target.webView = null;
        target.progressBar = null;
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.activity = target;
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    }
}
