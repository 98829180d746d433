/*
 * Finds views in an activity's window: the decor view as the root, and every WebView below a given
 * view.
 */
package com.weltalin.ad.sdk.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图树工具
 */
public class ViewUtils {

    /**
     * Activity 的根视图（DecorView）
     */
    public static View findRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * 深度优先找出视图树中全部 WebView
     */
    public static List<WebView> findAllWebView(View root) {
        List<WebView> result = new ArrayList<>();
        // A WebView is itself a ViewGroup, but once a view matches, its children are not searched.
        if (root instanceof WebView) {
            result.add((WebView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(findAllWebView(group.getChildAt(i)));
            }
        }
        return result;
    }
}
