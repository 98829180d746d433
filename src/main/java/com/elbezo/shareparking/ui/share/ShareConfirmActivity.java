/*
 * Shows a summary of a space listing assembled earlier and submits it. initData reads the listing,
 * a tip and a pre-release flag from the intent and fills in the date, interval, weekday,
 * excluded-day and price views. The release button opens a confirmation dialog whose OK button
 * records an analytics event and posts the listing. A successful reply posts a MessageEvent on
 * EventBus, opens the share list and closes this screen; cancel does the same navigation without
 * posting.
 */
package com.elbezo.shareparking.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.model.ReleaseSpaceInfo;
import com.elbezo.shareparking.ui.adapter.IntervalPriceConfirmAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareConfirmActivity extends BaseActivity implements View.OnClickListener {

    private WarmTipView tipView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView intervalsView;
    private LinearLayout weeksLayout;
    private TextView excludeView;
    private ListLayout pricesList;
    /**
     * This is null when the extra is missing, and both showSpaceInfo and releaseSpace check for
     * that before using it.
     */
    private ReleaseSpaceInfo releaseInfo;
    /**
     * This only changes the title and the tracked event; the same request is sent either way.
     */
    private boolean isPreRelease;

    /**
     * The extra keys must match the ones read in initData.
     */
    public static Intent newIntent(Context mContext, ReleaseSpaceInfo info, String warmTip, boolean isPreRelease) {
        Intent intent = new Intent(mContext, ShareConfirmActivity.class);
        intent.putExtra("releaseInfo", info);
        intent.putExtra("isPreRelease", isPreRelease);
        intent.putExtra("warmTip", warmTip);
        return intent;
    }

    private void showReleaseConfirm() {
        // Only the OK button triggers the release; the second button gets an empty label and no
        // listener.
        DialogHelper.createConfirmDialog(this,
                "提示",
                "感谢您的分享，请勿在分享时段占用车位。",
                "好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isPreRelease) {
                            AppHelper.trackEvent(ShareConfirmActivity.this, R.string.btn_pre_release_confirm, null);
                        } else {
                            AppHelper.trackEvent(ShareConfirmActivity.this, R.string.btn_release_confirm, null);
                        }
                        // Tracking runs before the request, so the event is recorded even when
                        // posting fails.
                        releaseSpace();
                    }
                }, "", null);
    }

    private void releaseSpace() {
        if (releaseInfo == null) {
            ToastUtils2.showToast(ShareConfirmActivity.this, "获取数据失败，发布失败");
            return;
        }
        String api;
        Map<String, String> params = new HashMap<>();
        api = ApiEndpoints.listingAddV2Url;
        params.put("spaceId", releaseInfo.spaceId + "");
        params.put("startDate", releaseInfo.startDate);
        params.put("endDate", releaseInfo.endDate);
        params.put("intervals", releaseInfo.intervals);
        params.put("weekDays", releaseInfo.weekDays + "");
        params.put("excludeDays", releaseInfo.excludeDays);
        // prices is passed on as the ready-made string held in releaseInfo.
        params.put("prices", releaseInfo.prices);

        /*
        * listType：1 按星期或排除日期发布，2 按时段发布，4 全天发布
        * */
        int listType = 1;//普通模式

        // Intervals take precedence over everything else. With no intervals, excluded days or a
        // weekDays value below 127 give type 1, and anything else gives type 4. For example, no
        // intervals, no excluded days and weekDays 127 give 4, weekDays 31 gives 1, and intervals
        // "08:00-18:00" give 2 whatever the other fields are.
        if (!TextUtils.isEmpty(releaseInfo.intervals)) {
            //特化模式
            listType = 2;
        } else if (!TextUtils.isEmpty(releaseInfo.excludeDays) || releaseInfo.weekDays < 127) {
            //普通模式
            listType = 1;
        } else {
            //整日游
            listType = 4;
        }

        params.put("listType", listType + "");
        sendRequest(api, params, "发布中...");
    }

    private void showSpaceInfo() {
        if (releaseInfo == null) {
            ToastUtils2.showToast(ShareConfirmActivity.this, "获取数据失败");
            return;
        }
        LogUtils.d("release:" + releaseInfo.toString());
        String startDate = releaseInfo.startDate;
        // Dates longer than 16 characters are cut to their first 16, and shorter ones are shown as
        // they are.
        startDateView.setText(startDate.length() > 16 ? startDate.substring(0, 16) : startDate);
        String endDate = releaseInfo.endDate;
        endDateView.setText(endDate.length() > 16 ? endDate.substring(0, 16) : endDate);
        buildIntervalText();
        checkWeekBoxes(releaseInfo.weekDays);
        String exclude = releaseInfo.excludeDays;
        // Commas between excluded days are replaced by the full-width semicolon used as a
        // separator elsewhere on this screen.
        excludeView.setText(TextUtils.isEmpty(exclude) ? "无" : exclude.replaceAll(",", "；"));
        List<IntervalPriceInfo> intervalPriceList = releaseInfo.intervalPriceList;
        // The prices list is left empty when the listing has no interval prices.
        if (intervalPriceList != null && intervalPriceList.size() > 0) {
            IntervalPriceConfirmAdapter adapter = new IntervalPriceConfirmAdapter(this, releaseInfo.intervalPriceList);
            pricesList.setAdapter(adapter);
        }
    }

    /**
     * Splits intervals on commas and each entry on "-", keeping the first five characters of each
     * time. An entry without exactly two parts adds no text but still gets a separator. When
     * isBeforeWithPattern does not put the start before the end under HH:mm, the end is prefixed
     * as next day. For example, "22:00:00-06:00:00" shows as "22:00 至 次日06:00". An empty result
     * shows the all-day label.
     */
    private void buildIntervalText() {
        String intervals = releaseInfo.intervals;
        StringBuffer sBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(intervals)) {
            String[] intervalArray;
            if (intervals.contains(",")) {
                intervalArray = intervals.split(",");
            } else {
                intervalArray = new String[]{intervals};
            }
            int cl = intervalArray.length;
            for (int i = 0; i < cl; i++) {
                String intValue = intervalArray[i];
                String[] times = null;
                if (intValue.contains("-")) {
                    times = intValue.split("-");
                }
                if (times != null && times.length == 2) {
                    String fromTime = times[0].length() > 5 ? times[0].substring(0, 5) : times[0];
                    String toTime = times[1].length() > 5 ? times[1].substring(0, 5) : times[1];
                    sBuffer.append(fromTime);
                    sBuffer.append(" 至 ");
                    if (DateTimeUtils.isBeforeWithPattern(fromTime, toTime, "HH:mm")) {
                        sBuffer.append(toTime);
                    } else {
                        sBuffer.append("次日" + toTime);
                    }
                }
                // The separator goes between entries, not after the last one.
                if (i != (cl - 1)) {
                    sBuffer.append("；");
                }
            }
        }

        String buildIntervals = sBuffer.toString();
        intervalsView.setText(TextUtils.isEmpty(buildIntervals) ? "全天发布" : buildIntervals);
    }

    private void initData() {
        isPreRelease = getIntent().getBooleanExtra("isPreRelease", false);
        releaseInfo = (ReleaseSpaceInfo) getIntent().getSerializableExtra("releaseInfo");
        String warmTip = getIntent().getStringExtra("warmTip");

        if (isPreRelease) {
            setTitle("预发布车位");
        } else {
            setTitle("发布车位");
        }
        tipView.setContent(warmTip);
        showSpaceInfo();
    }

    /**
     * Each CheckBox tag holds a bit value, and the box is checked when all of its bits are set in
     * weeks. For example, with weeks 5, tag 4 gives 4 & 5 = 4 and is checked, while tag 2 gives 0
     * and is unchecked. Children that are not CheckBoxes or have no tag are skipped.
     */
    private void checkWeekBoxes(int weeks) {
        int cc = weeksLayout.getChildCount();
        for (int i = 0; i < cc; i++) {
            View temp = weeksLayout.getChildAt(i);
            if ((temp instanceof CheckBox) && temp.getTag() != null) {
                int weekValue = Integer.valueOf(temp.getTag().toString());
                ((CheckBox) temp).setChecked(weekValue == (weekValue & weeks));
            }
        }
    }

    private void initViews() {
        // Marks the fourth step indicator as current and shows only its title.
        findViewById(R.id.tv_step0).setSelected(false);
        findViewById(R.id.tv_step1).setSelected(false);
        findViewById(R.id.tv_step2).setSelected(false);
        findViewById(R.id.tv_step3).setSelected(true);
        findViewById(R.id.tv_step0_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step1_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step2_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_step3_title).setVisibility(View.VISIBLE);


        tipView = (WarmTipView) findViewById(R.id.tv_tip);
        startDateView = (TextView) findViewById(R.id.tv_date_start);
        endDateView = (TextView) findViewById(R.id.tv_date_end);
        intervalsView = (TextView) findViewById(R.id.tv_intervals);
        weeksLayout = (LinearLayout) findViewById(R.id.layout_weeks);
        excludeView = (TextView) findViewById(R.id.tv_exclude);
        pricesList = (ListLayout) findViewById(R.id.layout_prices);

        pricesList.setShowDivider(false);

        findViewById(R.id.btn_release).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_release:
                showReleaseConfirm();
                break;
            case R.id.btn_cancel:
                // Cancel drops the listing without posting and goes back to the share list.
                startActivity(ShareListActivity.newIntent(ShareConfirmActivity.this));
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_confirm_layout);
        // initViews must come first because initData writes into the views it looks up.
        initViews();
        initData();
    }

    @Override
    public void onRequestError(String url, int code, String msg, String errorResponse, Object... args) {
        super.onRequestError(url, code, msg, errorResponse, args);
        if (ApiEndpoints.listingAddV2Url.equals(url)) {
            // A failure only shows a toast and keeps the screen open, so release can be tried
            // again.
            ToastUtils2.showToast(ShareConfirmActivity.this, AppHelper.firstNotEmpty(msg, errorResponse, "发布失败"));
        }
    }

    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.listingAddV2Url.equals(url)) {
            ToastUtils2.showToast(ShareConfirmActivity.this, "发布成功");
            // Subscribers on the default EventBus are notified before this screen navigates away
            // and finishes.
            EventBus.getDefault().post(new MessageEvent(11));
            startActivity(ShareListActivity.newIntent(ShareConfirmActivity.this));
            finish();
        }
    }
}
