/*
 * Status panel that inflates a layout with a loading section and an error section, and switches
 * between them. showLoading and showError each make the whole panel visible and show exactly one
 * of the two sections. The error section holds an image, a tip text, and either a refresh text or
 * an action button, chosen by setType. imageTipResource is the default error image that showError
 * falls back to, and setImageTipResource changes it.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;

/**
 * 界面状态布局，提供错误，无数据等提示
 */
public class EmptyLayout extends LinearLayout {
    // 提示图片
    private ImageView tipImage;
    // 提示文字和刷新文字
    private TextView tipText, refreshText;
    // 操作按钮
    private Button actionButton;
    // 默认显示图片
    private int imageTipResource = R.mipmap.ic_no_data;
    // 加载中
    private View progressLayout;
    // 错误提示
    private View errorLayout;
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_BUTTON = 1;
    private int type;


	public EmptyLayout(Context context) {
        super(context);
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化控件
     */
    private void init(Context context) {
        // 水平居中
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.backgroundPrimary);
        // Children cannot take focus, so focus stays with the panel itself.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The lookups below depend on these ids in list_empty_pager; a missing error or progress
        // section would be null and throw at setVisibility.
        inflate(context, R.layout.list_empty_pager, this);

        tipImage = (ImageView) this.findViewById(R.id.iv_tip);
        tipText = (TextView) this.findViewById(R.id.tv_tip);
        actionButton = (Button) this.findViewById(R.id.btn);
        refreshText = (TextView) this.findViewById(R.id.tv_refresh);

        errorLayout = this.findViewById(R.id.layout_error);
        progressLayout = this.findViewById(R.id.layout_progress);
        // The panel starts in the error state with the loading section hidden.
        errorLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // 拦截点击，避免点击穿透
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The image is set directly without changing imageTipResource, so a later showError goes back
     * to the default image.
     */
    public void showErrorWithImage(int imgId, CharSequence text) {
        this.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        tipImage.setImageResource(imgId);
        tipText.setText(text);
    }

    /**
     * 显示错误提示
     */
    public void showError(CharSequence msg) {
        this.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        tipText.setText(msg);
        // msg must not be null. Only a message equal to the error_internet string shows the
        // internet image; any other message shows imageTipResource.
        if (msg.equals(MyApplication.getInstance().getString(R.string.error_internet))) {
            tipImage.setImageResource(R.mipmap.ic_error_internet);
        } else {
            tipImage.setImageResource(imageTipResource);
        }
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        // The tip image and text are left as they were and show again on the next error call.
        this.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public String getTip() {
        // Returns whatever text the last showError, showErrorWithImage or direct edit left in the
        // tip view.
        return tipText.getText().toString();
    }

    public View getTipView() {
        return tipText;
    }

    public void setButton(CharSequence show, OnClickListener listener) {
        // Switching to button mode also hides the refresh text.
        setType(EmptyLayout.TYPE_BUTTON);
        actionButton.setText(show);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Updates both the image shown now and the default that later showError calls use.
     */
    public void setImageTipResource(int tipImageRes) {
        this.imageTipResource = tipImageRes;
        tipImage.setImageResource(tipImageRes);
    }

    public void setRefreshVisibility(int visibility) {
        refreshText.setVisibility(visibility);
    }

    public void setShowImageTip(boolean flag) {
        if (flag)
            tipImage.setVisibility(View.VISIBLE);
        else
            tipImage.setVisibility(View.GONE);
    }

    /**
     * Any value other than TYPE_BUTTON, including TYPE_REFRESH, shows the refresh text and hides
     * the button.
     */
    public void setType(int type) {
        if (TYPE_BUTTON == type) {
            actionButton.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.GONE);
            refreshText.setVisibility(View.VISIBLE);
        }

    }
}
