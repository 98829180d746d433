/*
 * A centred horizontal row holding a small progress bar and then a text view. Its padding, 12 dp,
 * is converted to pixels once. setState sets the state, the padding, each view's visibility and
 * the text together, so getState always matches what is shown. The row fills its parent's width
 * and wraps its height.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The list's last row while paging: hidden (Normal), a spinner (Loading), the end of the list
 * (TheEnd) or a failed page that can be tapped (Error).
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, Error
    }

    private State state = State.Normal;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final int padding;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // On a screen with density 2 this is 24 px, and the text gets half of it on its left.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView);
        setState(State.Normal, null);
    }

    public State getState() {
        return state;
    }

    /**
     * @param message the text for TheEnd and Error; empty gives the usual one
     */
    public void setState(State state, CharSequence message) {
        this.state = state;
        // Normal leaves an empty row of no height
        int rowPadding = state == State.Normal ? 0 : padding;
        setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
        textView.setVisibility(state == State.Normal ? GONE : VISIBLE);
        switch (state) {
            case Loading:
                progressBar.setVisibility(VISIBLE);
                // Loading ignores the message and always shows its own text.
                textView.setText("加载中...");
                break;
            case TheEnd:
                progressBar.setVisibility(GONE);
                // TextUtils.isEmpty treats null as empty, so a null message also shows the
                // built-in text.
                textView.setText(TextUtils.isEmpty(message) ? "没有更多了" : message);
                break;
            case Error:
                progressBar.setVisibility(GONE);
                textView.setText(TextUtils.isEmpty(message) ? "加载失败，点击重试" : message);
                break;
            default:
                progressBar.setVisibility(GONE);
                break;
        }
    }
}
