/*
 * Share panel, full width and anchored at the bottom with no title bar, that passes a webpage to
 * WXShareHelper. The static factories pack title, summary, URL and bitmap into extras. They can
 * also add a type, order ids or a flag that hides the second share option. Setup reads the type
 * first and then the share data, using the app name and launcher icon when the title or bitmap is
 * missing, and builds an id and scene for order shares. Each share button shares once and closes
 * the panel, and the third button acts as back.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.openPlatform.WXShareHelper;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the type extra. Only TYPE_ORDER changes what is read; TYPE_PROMOTION leaves
     * orderShareId and shareScene null, as TYPE_DEFAULT does.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_PROMOTION = 2;

    private WXShareHelper sharePlatform;
    private int shareType = TYPE_DEFAULT;

    private String shareTitle;
    private String shareSummary;
    private Bitmap shareBitmap;
    private String shareUrl;
    private String orderShareId;
    private String shareScene;

    public static Intent createIntent(Context context, String title, String summary,
                                      String targetUrl, Bitmap bitmap) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("targetUrl", targetUrl);
        // The bitmap travels as a Parcelable extra and may be null; readIntentExtras then uses the
        // app icon instead.
        intent.putExtra("bitmap", bitmap);
        return intent;
    }

    public static Intent createIntentWithComment(Context context, String title, String summary,
                                                 String targetUrl, Bitmap bitmap, boolean isNeedShareComment) {
        Intent intent = createIntent(context, title, summary, targetUrl, bitmap);
        intent.putExtra("isNeedShareComment", isNeedShareComment);
        return intent;
    }

    public static Intent createOrderIntent(Context context, String title, String summary,
                                           String targetUrl, Bitmap bitmap, long activityId, String tradeNo) {
        Intent intent = createIntent(context, title, summary, targetUrl, bitmap);
        intent.putExtra("type", TYPE_ORDER);
        intent.putExtra("activityId", activityId);
        intent.putExtra("tradeNo", tradeNo);
        return intent;
    }

    public static Intent createTypedIntent(Context context, String title, String summary,
                                           String targetUrl, Bitmap bitmap) {
        Intent intent = createIntent(context, title, summary, targetUrl, bitmap);
        intent.putExtra("type", TYPE_PROMOTION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_layout);

        // Set after setContentView so the window fills the width, wraps its content height and
        // sits at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        // initViews must run first because it sets shareType, which readIntentExtras checks to
        // decide whether to build the order fields.
        initViews();
        initShare();
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_weixin:
                // The two share buttons differ only in the leading boolean passed to shareWebpage;
                // both close the panel right after.
                sharePlatform.shareWebpage(false, shareTitle, shareSummary, shareUrl, shareBitmap,
                        shareScene, orderShareId);
                finish();
                break;
            case R.id.tv_weixin_comment:
                sharePlatform.shareWebpage(true, shareTitle, shareSummary, shareUrl, shareBitmap,
                        shareScene, orderShareId);
                finish();
                break;
            case R.id.btn:
                onBackPressed();
                break;
        }
    }

    private void initShare() {
        sharePlatform = WXShareHelper.getInstance();
        sharePlatform.init(this);

        readIntentExtras();
    }

    private void readIntentExtras() {
        shareTitle = getIntent().getStringExtra("title");
        shareSummary = getIntent().getStringExtra("summary");
        shareUrl = getIntent().getStringExtra("targetUrl");
        shareTitle = TextUtils.isEmpty(shareTitle) ? getString(R.string.app_name) : shareTitle;
        shareBitmap = getIntent().getParcelableExtra("bitmap");
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        }

        if (TYPE_ORDER == shareType) {
            // A missing activityId reads as 0. With tradeNo A1 and activityId 7 the id becomes
            // A1_7.
            long activityId = getIntent().getLongExtra("activityId", 0);
            String tradeNo = getIntent().getStringExtra("tradeNo");
            orderShareId = tradeNo + "_" + activityId;
            shareScene = "order";
        }
        LogUtils.log("targetUrl:" + shareUrl);
    }

    private void initViews() {
        findViewById(R.id.tv_weixin).setOnClickListener(this);
        findViewById(R.id.tv_weixin_comment).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);

        shareType = getIntent().getIntExtra("type", TYPE_DEFAULT);

        // Defaults to true, so only createIntentWithComment with false hides the second share
        // option.
        boolean isShareComment = getIntent().getBooleanExtra("isNeedShareComment", true);
        if (!isShareComment) {
            findViewById(R.id.tv_weixin_comment).setVisibility(View.GONE);
        }
    }
}
