/*
 * Shows the details of one shared parking space that is not yet published, and sends the user on
 * to publishing, term extension or proof materials. onCreate binds the views, reads the space id
 * from the intent and calls loadDetail. The response comes back through onRequestSuccess, which
 * parses it and hands it to bindDetail; bindDetail in turn calls updateStatusView to choose which
 * controls show. The parsed detail and the reduced status are kept in fields that onClick reads
 * later, so every click handler returns early until a detail has loaded. A successful extension
 * reloads the detail and marks RESULT_OK to be reported when the user goes back.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.model.ShareSpaceDetail;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未发布车位
 */
public class ShareDetailUnreleasedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the extension screen; onActivityResult reloads the detail only for this
     * code.
     */
    private static final int REQUEST_APPLY_DELAY = 11;
    private TextView parkNameText;
    private TextView spaceCodeText;
    private TextView noticeText;
    private WarmTipView preReleaseTip;
    private TextView expireDateText;
    private Button applyButton;
    private View applyDelayView;
    private View refuseLayout;
    private TextView refuseDescText;
    private TextView refuseReasonText;
    private EmptyLayout emptyLayout;
    private View expiredLayout;

    /**
     * Null until the first successful load, which is why every click path checks it before use.
     */
    private ShareSpaceDetail detail;
    private long spaceId;
    /**
     * Reduced status kept by updateStatusView; onClick passes status == 0 on to the period screen.
     */
    private int status;
    /**
     * Set once an extension succeeds, so that onBackPressed reports RESULT_OK to the caller.
     */
    private boolean refreshNeeded = false;


    /**
     * The id travels under the extra key spaceId, which initData reads back with a default of 0.
     */
    public static Intent newIntent(Context context, long spaceId) {
        Intent intent = new Intent(context, ShareDetailUnreleasedActivity.class);
        intent.putExtra("spaceId", spaceId);
        return intent;
    }


    /**
     * Shows the loading state first; the result arrives in onRequestSuccess or onRequestError,
     * keyed by spaceDetailUrl.
     */
    private void loadDetail() {
        emptyLayout.showLoading();
        Map<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, so 42 becomes "42".
        params.put("id", spaceId + "");
        sendRequest(ApiEndpoints.spaceDetailUrl, params, "数据加载中...");
    }

    /**
     * Reduces the raw flags with AppHelper.highestModeBit, then toggles views for the matched
     * values. 0 shows the apply button and the pre-release tip. 257 shows the apply button with
     * the extension entry. 2, 32, 129 and 513 hide the button and show the refusal block, with one
     * message per value. Any other value leaves every view as it was.
     */
    private void updateStatusView(int status) {
        this.status = AppHelper.highestModeBit(status);
        LogUtils.log("status==>" + this.status);
        if (this.status == 0) {
            noticeText.setVisibility(View.VISIBLE);
            refuseLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setText("预发布车位");
            preReleaseTip.setVisibility(View.VISIBLE);
            applyDelayView.setVisibility(View.GONE);
            // expiredLayout is the click target for extension, so it is enabled exactly when
            // applyDelayView is shown.
            expiredLayout.setEnabled(false);
        } else if (257 == this.status) {
            applyButton.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.VISIBLE);
            refuseLayout.setVisibility(View.GONE);
            applyButton.setText("发布车位");
            preReleaseTip.setVisibility(View.GONE);
            applyDelayView.setVisibility(View.VISIBLE);
            expiredLayout.setEnabled(true);
        } else if (2 == this.status || 32 == this.status || 129 == this.status || 513 == this.status) {
            applyButton.setVisibility(View.GONE);
            noticeText.setVisibility(View.GONE);
            refuseLayout.setVisibility(View.VISIBLE);
            if (2 == this.status) {
                refuseDescText.setText(getString(R.string.space_not_pass));
                refuseReasonText.setVisibility(View.VISIBLE);
            } else if (32 == this.status) {
                refuseDescText.setText(getString(R.string.space_pause));
                refuseReasonText.setVisibility(View.GONE);
            } else if (129 == this.status) {
                refuseDescText.setText(getString(R.string.space_expired));
                refuseReasonText.setVisibility(View.GONE);
            } else if (513 == this.status) {
                refuseDescText.setText(getString(R.string.space_disable));
                refuseReasonText.setVisibility(View.GONE);
            }
            // The reason line shows only for value 2 and only when the detail has a description.
            // It reads this.detail, so bindDetail must assign that field before calling here.
            if (refuseReasonText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(detail.description)) {
                refuseReasonText.setText("原因：" + detail.description);
            } else {
                refuseReasonText.setVisibility(View.GONE);
            }
            preReleaseTip.setVisibility(View.GONE);
            // Among the refusal states, only 129 keeps the extension entry active.
            if (129 == this.status) {
                applyDelayView.setVisibility(View.VISIBLE);
                expiredLayout.setEnabled(true);
            } else {
                applyDelayView.setVisibility(View.GONE);
                expiredLayout.setEnabled(false);
            }
        }
    }

    /**
     * Stores the detail, applies its status, then fills in the names, expiry and notice. The order
     * matters because the expiry and notice branches test visibility that updateStatusView has
     * just set.
     */
    private void bindDetail(ShareSpaceDetail detail) {
        this.detail = detail;

        updateStatusView(detail.flags);

        parkNameText.setText(detail.parkName);
        spaceCodeText.setText(detail.code);

        // When userType is 0 or there is no expiry date, a fixed label replaces the date. The
        // extension entry is then switched off again, even if the status had enabled it.
        if (0 == detail.userType || TextUtils.isEmpty(detail.expireDate)) {
            expireDateText.setText("长期有效");
            if (applyDelayView.getVisibility() == View.VISIBLE) {
                applyDelayView.setVisibility(View.GONE);
                expiredLayout.setEnabled(false);
            }
        } else {
            // Longer values keep only their first ten characters, so a 19-character date-time
            // string is cut to its date part.
            if (detail.expireDate.length() > 10) {
                expireDateText.setText(detail.expireDate.substring(0, 10));
            } else {
                expireDateText.setText(detail.expireDate);
            }
        }
        List<ShareSpaceDetail.ParkDistribution> parkDistribution = detail.parkDistribution;
        // The ratio notice is built only if a distribution list exists and the status left
        // noticeText visible; otherwise the text is cleared and hidden.
        if (parkDistribution != null && parkDistribution.size() > 0 && noticeText.getVisibility() == View.VISIBLE) {
            double myRatio = 0;
            for (int i = 0; i < detail.parkDistribution.size(); i++) {
                ShareSpaceDetail.ParkDistribution distribution = detail.parkDistribution.get(i);
                // Picks the first entry whose type equals the space type, for types 1 and 2. With
                // no match the ratio stays 0, and the split shows 0% and 100%.
                if ((2 == detail.spaceType && 2 == distribution.type) || (1 == detail.spaceType && 1 == distribution.type)) {
                    myRatio = distribution.ownerRadio;
                    break;
                }
            }
            // Example: an ownerRadio of 70 gives 70% for the owner and 30% for the remainder, each
            // formatted by NumberUtils.format.
            noticeText.setText(getString(R.string.share_release_notice, NumberUtils.format(myRatio) + "%", NumberUtils.format((100 - myRatio)) + "%"));
        } else {
            noticeText.setText("");
            noticeText.setVisibility(View.GONE);
        }
        // A serviceStatus of 0 picks the not-open wording for the pre-release tip; any other value
        // picks the normal notice.
        if (detail.serviceStatus == 0) {
            preReleaseTip.setContent(getString(R.string.share_pre_release_not_open));
        } else {
            preReleaseTip.setContent(getString(R.string.share_pre_release_notice));
        }
    }


    private void initData() {
        setTitle("车位详情");

        // A missing extra yields id 0, which is still sent in the request.
        spaceId = getIntent().getLongExtra("spaceId", 0);
        loadDetail();
    }

    private void initViews() {
        parkNameText = findViewById(R.id.tv_park);
        spaceCodeText = findViewById(R.id.tv_space);
        noticeText = findViewById(R.id.tv_notice);
        preReleaseTip = findViewById(R.id.tv_notice_pre_release);

        expireDateText = findViewById(R.id.tv_expired);
        expiredLayout = findViewById(R.id.layout_expired);
        applyDelayView = findViewById(R.id.tv_apply_delay);
        // The extension entry starts hidden and disabled until a status enables it.
        applyDelayView.setVisibility(View.GONE);
        expiredLayout.setEnabled(false);

        refuseLayout = findViewById(R.id.layout_refuse);
        refuseDescText = findViewById(R.id.tv_refuse_des);
        refuseReasonText = findViewById(R.id.tv_refuse_reason);

        emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.VISIBLE);
        // Tapping the loading or error layout retries the load.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

        applyButton = findViewById(R.id.btn);
        applyButton.setOnClickListener(this);
        // Hidden until updateStatusView shows it for a matching status.
        applyButton.setVisibility(View.GONE);

        expiredLayout.setOnClickListener(this);
        findViewById(R.id.layout_material).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        // Reloads so the new expiry shows, and remembers to report the change back.
        if (REQUEST_APPLY_DELAY == requestCode) {
            loadDetail();
            refreshNeeded = true;
        }
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that it is in place when the activity
        // finishes.
        if (refreshNeeded) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                if (null == detail) {
                    return;
                }
                String expireDate = null;
                // Only userType 1 with a date is checked. If that date is already before now, a
                // toast shows and nothing opens. In every other case expireDate stays null for the
                // period screen.
                if (1 == detail.userType && !TextUtils.isEmpty(detail.expireDate)) {
                    expireDate = detail.expireDate;
                    if (DateTimeUtils.isBefore(expireDate, DateTimeUtils.nowDateTime())) {
                        ToastUtils2.showToast(this, "车位有效期小于当前时间，不能发布车位");
                        return;
                    }
                }
                // Passing status == 0 tells the period screen whether the space is at the
                // pre-release stage.
                startActivity(ShareSetPeriodActivity.createIntent(this, spaceId, detail.parkId, status == 0, expireDate));
                break;
            case R.id.layout_expired:
                if (null == detail) {
                    return;
                }
                // Started for a result so that a successful extension comes back through
                // onActivityResult.
                startActivityForResult(ApplyDelayActivity.createIntent(this, detail.id, detail.expireDate), REQUEST_APPLY_DELAY);
                break;
            case R.id.layout_material:
                if (null == detail) {
                    return;
                }
                // userType 1 gets a toast instead of the materials screen.
                if (1 == detail.userType) {
                    ToastUtils2.showToast(this, "该功能暂不开放");
                    return;
                }
                // Opens the materials screen read-only (isEdit false) with the space's stored
                // images.
                startActivity(ShareMaterialActivity.newImagesIntent(this, detail.spaceImages, false));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_detail_unreleased_layout);
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int status, String message, String error, Object... args) {
        super.onRequestError(url, status, message, error, args);
        // Only the detail request drives the error state; message, error and a fallback text are
        // passed to formatText to choose what is shown.
        if (ApiEndpoints.spaceDetailUrl.equals(url)) {
            emptyLayout.showError(formatText(message, error, "获取数据失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String response, Object... args) {
        super.onRequestSuccess(url, response, args);
        if (ApiEndpoints.spaceDetailUrl.equals(url)) {
            // A body that parses to null is shown as a load error.
            ShareSpaceDetail detail = JsonUtils.fromJson(response, ShareSpaceDetail.class);
            if (null != detail) {
                // Hides the loading/error layout before binding so the details become visible.
                emptyLayout.setVisibility(View.GONE);
                bindDetail(detail);
            } else {
                emptyLayout.showError("获取数据失败");
            }
        }
    }
}
