/*
 * Collects the weekly repeat days, up to three daily share time slots and optional excluded dates
 * for the rental period chosen on the previous screen. It then passes them on to the price step.
 * Weekday checkboxes carry numeric tags, and countWeekDays sums them into one value. Slots live in
 * intervals and are shown through IntervalEditAdapter. Excluded dates come back from
 * ExcludeListActivity and are kept as a list in excludeText's tag. submit checks each part, writes
 * weekDays, intervals and excludeDays onto releaseInfo, and opens ShareSetPriceActivity.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ListingExcludes;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.model.ReleaseSpaceInfo;
import com.elbezo.shareparking.ui.adapter.IntervalEditAdapter;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * des:设置区间和重复
 */
public class ShareSetTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ties the ExcludeListActivity launch in openExcludeList to its handling in onActivityResult.
     */
    private static final int REQUEST_CODE_EXCLUDE = 11;

    private ReleaseSpaceInfo releaseInfo;

    private LinearLayout weekLayout;
    private View intervalsLayout;//添加共享时段按钮
    private View intervalsDetailLayout;//共享时段列表容器
    private ListLayout intervalList;//共享时段列表

    private TextView excludeText;//不分享日期
    private TextView addExcludeText;//点击此按钮添加不分享日期

    private IntervalEditAdapter intervalAdapter;

    /**
     * Starts as an empty list. Once an adapter exists, addInterval replaces it with the adapter's
     * own list, so slots edited through the adapter are what submit reads.
     */
    private List<ListingTimes> intervals = new ArrayList<>();

    private boolean isPreRelease;// 是否是预发布车位


    public static Intent createIntent(Context context, ReleaseSpaceInfo data, boolean isPreRelease) {
        Intent intent = new Intent(context, ShareSetTimeActivity.class);
        intent.putExtra("releaseInfo", data);
        intent.putExtra("isPreRelease", isPreRelease);
        return intent;
    }

    /**
     * A null tag means no exclude result has come back yet, giving "" for no excluded days.
     * Otherwise the start is cut to its date at 00:00:00, and any 10-character excluded day gets "
     * 00:00:00" appended. A day before the start date or after endDate makes the whole result
     * "error". Otherwise the days are formatted by toDateString and joined with commas, and an
     * empty list also gives "".
     */
    private String buildExcludeDays(String startDate, String endDate) {
        if (null == excludeText.getTag()) {
            return "";
        }

        String info = startDate.substring(0, 10) + " 00:00:00";
        LogUtils.log("info==》startDate:" + info + "==>endDate:" + endDate);
        boolean ok = true;
        ArrayList<ListingExcludes> list = (ArrayList<ListingExcludes>) excludeText.getTag();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String excludeDate = list.get(i).excludeDay;
            if (excludeDate.length() == 10) excludeDate = excludeDate + " 00:00:00";

            if (DateTimeUtils.isBefore(excludeDate, info) || DateTimeUtils.isBefore(endDate, excludeDate)) {
                ok = false;
                break;
            }
            buffer.append(DateTimeUtils.toDateString(excludeDate));
            if (i != list.size() - 1) {
                buffer.append(",");
            }
        }
        if (ok) {
            return buffer.toString();
        }
        return "error";
    }

    /**
     * Each checked CheckBox adds the integer in its tag, and other children of weekLayout are
     * skipped. For example, checked boxes tagged 1 and 4 give 5, and none checked gives 0.
     */
    private int countWeekDays() {
        int result = 0;
        for (int i = 0; i < weekLayout.getChildCount(); i++) {
            View v = weekLayout.getChildAt((i));
            if (v instanceof CheckBox) {
                CheckBox box = (CheckBox) v;
                result += box.isChecked() ? Integer.valueOf(box.getTag().toString()) : 0;
            }
        }
        return result;
    }

    private void addInterval() {
        // The list is taken back from the adapter so that changes made through it are kept when a
        // slot is appended.
        if (null != intervalList.getAdapter() && null != intervalAdapter) {
            intervals = intervalAdapter.getItems();
        }
        // The limit is three slots, so a fourth tap only shows a toast.
        if (intervals.size() >= 3) {
            ToastUtils2.showToast(this, "最多添加三个时段");
            return;
        }
        // A new slot defaults to 09:00–17:00. The adapter is rebuilt every time and given the list
        // and both layout views.
        intervals.add(new ListingTimes("09:00", "17:00"));
        intervalAdapter = new IntervalEditAdapter(this, intervals, intervalList, intervalsLayout, intervalsDetailLayout);
        intervalList.setAdapter(intervalAdapter);
    }

    private void initIntent() {
        isPreRelease = getIntent().getBooleanExtra("isPreRelease", false);
        releaseInfo = (ReleaseSpaceInfo) getIntent().getSerializableExtra("releaseInfo");
        if (isPreRelease) {
            setTitle("预发布车位");
        } else {
            setTitle("发布车位");
        }
    }


    private void openExcludeList() {
        if (null == releaseInfo) {
            return;
        }
        String startDate = releaseInfo.startDate;
        String endDate = releaseInfo.endDate;
        ArrayList<ListingExcludes> excludes = new ArrayList<>();
        // The current picks are passed along, or an empty list if none have been returned yet.
        if (null != excludeText.getTag()) {
            excludes = (ArrayList<ListingExcludes>) excludeText.getTag();
        }
        AppHelper.trackEvent(this, R.string.btn_release_notshare, null);
        Intent intent = ExcludeListActivity.newIntent(this, startDate, endDate, excludes);
        startActivityForResult(intent, REQUEST_CODE_EXCLUDE);
    }

    private void submit() {
        if (null == releaseInfo) {
            return;
        }
        // A sum of 0 means no weekday is checked, and the user cannot continue.
        int weekDays = countWeekDays();
        if (weekDays <= 0) {
            ToastUtils2.showToast(this, "请选择每周重复");
            return;
        }

        // The exclude list is checked against the dates set on the period step. buildExcludeDays
        // returns the "error" sentinel for any day outside that range.
        String excludeDays = buildExcludeDays(releaseInfo.startDate, releaseInfo.endDate);//不分享日期
        if ("error".equals(excludeDays)) {
            ToastUtils2.showToast(this, "不分享日期必须在放租时间内");
            return;
        }
        // Slot validation runs only when at least one slot exists. An empty list is still passed
        // to joinListingTimes.
        if (intervals != null && intervals.size() > 0) {
            if (!AppHelper.checkShareTimeSlots(this, releaseInfo.startDate, releaseInfo.endDate, intervals)) {
                return;
            }
        }
        releaseInfo.intervals = AppHelper.joinListingTimes(intervals);//共享时段
        releaseInfo.weekDays = weekDays;
        releaseInfo.excludeDays = excludeDays;
        LogUtils.log("releaseInfo:" + releaseInfo.toString());
        startActivity(ShareSetPriceActivity.createIntent(this, releaseInfo, isPreRelease));
    }

    private void initViews() {
        findViewById(R.id.tv_step0).setSelected(false);
        findViewById(R.id.tv_step1).setSelected(true);
        findViewById(R.id.tv_step2).setSelected(false);
        findViewById(R.id.tv_step3).setSelected(false);

        findViewById(R.id.tv_step0_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step1_title).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_step2_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step3_title).setVisibility(View.INVISIBLE);

        weekLayout = (LinearLayout) findViewById(R.id.layout_weeks);
        intervalsLayout = findViewById(R.id.layout_intervals);
        intervalsDetailLayout = findViewById(R.id.layout_intervals_detail);
        findViewById(R.id.btn).setOnClickListener(this);

        findViewById(R.id.layout_add_interval).setOnClickListener(this);
        intervalsLayout.setOnClickListener(this);
        findViewById(R.id.layout_exclude).setOnClickListener(this);
        intervalList = (ListLayout) findViewById(R.id.layout_interval_list);
        intervalList.setShowDivider(false);
        excludeText = (TextView) findViewById(R.id.tv_exclude);
        addExcludeText = (TextView) findViewById(R.id.tv_add_exclude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_set_time_layout);
        initViews();
        initIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EXCLUDE:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the label shows the first date, followed by "..." when there
                    // are more. A null or empty list instead hides the label and shows the add
                    // prompt.
                    ArrayList<ListingExcludes> list = (ArrayList<ListingExcludes>) data.getSerializableExtra("data");
                    if (null != list && list.size() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(DateTimeUtils.toDateString(list.get(0).excludeDay));
                        if (list.size() > 1) {
                            buffer.append("...");
                        }
                        excludeText.setText(buffer.toString());
                        excludeText.setVisibility(View.VISIBLE);
                        addExcludeText.setVisibility(View.GONE);
                    } else {
                        excludeText.setText("无");
                        excludeText.setVisibility(View.GONE);
                        addExcludeText.setVisibility(View.VISIBLE);
                    }

                    // After any OK result the tag is a non-null list, even an empty one, so
                    // buildExcludeDays validates it instead of returning early.
                    excludeText.setTag(null == list ? new ArrayList<ListingExcludes>() : list);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_exclude:
                openExcludeList();
                break;
            case R.id.layout_add_interval:
                addInterval();
                break;
            // Tapping the add-slot button adds the first slot and swaps the button for the slot
            // list.
            case R.id.layout_intervals:
                addInterval();
                intervalsLayout.setVisibility(View.GONE);
                intervalsDetailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn://提交
                submit();
                break;
            default:
                break;
        }
    }
}
