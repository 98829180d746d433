/*
 * Collects the rental start and end date-times for a parking space, as the first of four step
 * screens, and then passes them to the time-slot step. onCreate binds the views and then initData
 * reads the intent extras. initData fills both text fields with defaults and builds one wheel
 * picker per field, and the two pickers share the same bounds. Each picker's confirm listener
 * writes the chosen value back into its field. The next button validates both texts through
 * AppHelper.checkRentDates, builds a ReleaseSpaceInfo and opens ShareSetTimeActivity. initViews
 * has to run before initData, because initData writes into startText and endText.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ReleaseSpaceInfo;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateTimeWheelPicker;

import java.util.Calendar;

/**
 * @description: 选择出租日期
 */

public class ShareSetPeriodActivity extends BaseActivity implements View.OnClickListener {

    private TextView startText;
    private TextView endText;

    private DateTimeWheelPicker startPicker;
    private DateTimeWheelPicker endPicker;

    private boolean isPreRelease;//是否是 预发布
    private long spaceId;

    /**
     * maxEndDate may be null or empty. In that case the cap checks in initData, which test the
     * processed value for emptiness, do not apply.
     */
    public static Intent createIntent(Context context, long spaceId, long parkId, boolean isPreRelease, String maxEndDate) {
        Intent intent = new Intent(context, ShareSetPeriodActivity.class);
        intent.putExtra("spaceId", spaceId);
        intent.putExtra("parkId", parkId);
        intent.putExtra("isPreRelease", isPreRelease);
        intent.putExtra("maxEndDate", maxEndDate);
        return intent;
    }

    private void initData() {
        spaceId = getIntent().getLongExtra("spaceId", 0);
        isPreRelease = getIntent().getBooleanExtra("isPreRelease", false);
        String maxEndDate = getIntent().getStringExtra("maxEndDate");
        if (isPreRelease) {
            setTitle("车位预发布");
        } else {
            setTitle("车位发布");
        }

        Calendar now = Calendar.getInstance();
        String formatNow = AppHelper.ceilQuarterDate(now.getTime());
        // A non-empty maxEndDate longer than 16 characters is cut to its first 16, matching the
        // "yyyy-MM-dd HH:mm" pattern used in the comparisons below, before it goes to
        // AppHelper.floorQuarterString.
        String maxDate = AppHelper.floorQuarterString(!TextUtils.isEmpty(maxEndDate) && maxEndDate.length() > 16 ? maxEndDate.substring(0, 16) : maxEndDate);
        // 设置开始 时间
        if (!TextUtils.isEmpty(maxDate) && DateTimeUtils.isBeforeWithPattern(maxDate, formatNow, "yyyy-MM-dd HH:mm")) {
            // When the cap lies before the current rounded time, both fields show the cap.
            // formatNow is also replaced, so both pickers get the cap as their minimum as well as
            // their maximum.
            startText.setText(maxDate);
            endText.setText(maxDate);
            formatNow = maxDate;
        } else {
            //默认开始时间点为当前
            startText.setText(formatNow);
            //默认结束时间点为三个月后
            now.add(Calendar.MONTH, 3);
            // The default end is three months after now, rounded with the same helper as the
            // start. If a non-empty cap comes before it, the cap is shown instead.
            String toDate = AppHelper.ceilQuarterDate(now.getTime());
            if (!TextUtils.isEmpty(maxDate) && DateTimeUtils.isBeforeWithPattern(maxDate, toDate, "yyyy-MM-dd HH:mm")) {
                endText.setText(maxDate);
            } else {
                endText.setText(toDate);
            }
        }


        // The current field text becomes the initial selection. Both pickers use formatNow as the
        // lower bound and maxDate as the upper bound.
        startPicker = new DateTimeWheelPicker(this, formatNow, maxDate, startText.getText().toString(), 15);
        startPicker.setOnDialogClickListener(startListener);

        endPicker = new DateTimeWheelPicker(this, formatNow, maxDate, endText.getText().toString(), 15);
        endPicker.setOnDialogClickListener(endListener);

    }

    /**
     * This is a field initialiser, so it runs before onCreate. It only touches startText when the
     * picker confirms, which happens after initViews has bound the view.
     */
    BaseWheelDialog.OnDialogClickListener startListener = new BaseWheelDialog.OnDialogClickListener() {
        @Override
        public void onSure(Dialog dialog, String data) {
            startText.setText(data);
        }

        @Override
        public void onCancel(Dialog dialog) {
        }
    };

    BaseWheelDialog.OnDialogClickListener endListener = new BaseWheelDialog.OnDialogClickListener() {
        @Override
        public void onSure(Dialog dialog, String data) {
            endText.setText(data);
        }

        @Override
        public void onCancel(Dialog dialog) {
        }
    };

    private void initViews() {
        findViewById(R.id.tv_step0).setSelected(true);
        findViewById(R.id.tv_step1).setSelected(false);
        findViewById(R.id.tv_step2).setSelected(false);
        findViewById(R.id.tv_step3).setSelected(false);

        findViewById(R.id.tv_step0_title).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_step1_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step2_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step3_title).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.layout_start).setOnClickListener(this);
        findViewById(R.id.layout_end).setOnClickListener(this);

        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
    }

    private ReleaseSpaceInfo info;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn://下一步
                // A null result rejects the input and the screen stays open. Otherwise entries 0
                // and 1 become the start and end dates carried to the next step.
                String[] results = AppHelper.checkRentDates(this, startText.getText().toString(), endText.getText().toString());
                if (null == results) {
                    return;
                }
                info = new ReleaseSpaceInfo(spaceId);
                // parkId is not kept in a field, so it is read from the launching intent again
                // here. It defaults to 0 when absent.
                info.parkId = getIntent().getLongExtra("parkId", 0);
                info.startDate = results[0];
                info.endDate = results[1];
                startActivity(ShareSetTimeActivity.createIntent(this, info, isPreRelease));
                break;
            case R.id.layout_end:
                // The null checks matter only if a click arrives before initData has created the
                // pickers.
                if (null != endPicker) {
                    endPicker.show();
                }
                break;
            case R.id.layout_start:
                if (null != startPicker) {
                    startPicker.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_set_period_layout);
        initViews();
        initData();
    }
}
