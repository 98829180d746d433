/*
 * Lets the user edit a listing's start and end date-times and, when listType is 2, up to three
 * daily time slots, then saves them to the server and hands them back to the caller. onCreate
 * binds the views, then initData reads the intent extras, initDialogs builds two wheel pickers
 * bounded below by the current time and above by maxEndDate, and refreshViews fills the text views
 * and the slot list. The save menu item runs isInputValid and then submitDates; its success
 * callback posts the slots for type 2 or finishes directly. selectedDates is written by
 * submitDates and read by finishWithResult, so a successful date request must come before
 * finishing.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.ui.adapter.IntervalEditAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.wheel.BaseWheelDialog;
import com.elbezo.shareparking.views.wheel.DateTimeWheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateEditActivity extends BaseActivity implements View.OnClickListener {

    private long id;
    /**
     * Picks the screen's behaviour: types 1 and 4 hide the slot section, and only type 2
     * validates, submits and returns slots.
     */
    private int listType;
    private String startDate;
    private String endDate;
    private List<ListingTimes> intervals;
    /**
     * Upper bound for both pickers; initDialogs trims it to 16 characters and floors it to a
     * quarter hour before use.
     */
    private String maxEndDate;
    /**
     * The start and end strings from checkRentDates, stored by submitDates; index 0 is the start
     * and index 1 the end.
     */
    private String[] selectedDates;

    private View intervalsLayout;
    private ListLayout timesLayout;
    private TextView startView;
    private TextView endView;
    private DateTimeWheelPicker startDialog;
    private DateTimeWheelPicker endDialog;

    private IntervalEditAdapter intervalAdapter;

    /**
     * Sixteen characters long, which is why every incoming date string is cut with substring(0,
     * 16) before it is compared or shown.
     */
    private final String dateFormat = "yyyy-MM-dd HH:mm";

    /**
     * The extra keys written here must match the ones initData reads back.
     */
    public static Intent newIntent(Context context, int listType, long id, String startDate, String endDate,
                                   ArrayList<ListingTimes> intervals, String maxEndDate) {
        Intent intent = new Intent(context, DateEditActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("listType", listType);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("intervals", intervals);
        intent.putExtra("maxEndDate", maxEndDate);
        return intent;
    }

    /**
     * A null result from checkRentDates means the dates were rejected. For type 2 this also
     * overwrites the intervals field with the adapter's current items.
     */
    private boolean isInputValid() {
        String[] result = AppHelper.checkRentDates(this, startView.getText().toString(), endView.getText().toString());
        if (result == null)
            return false;
        // If listType is 2 while intervalAdapter is still null (no slots were passed in and none
        // were added), an empty slot list is checked.
        if (2 == listType) {
            intervals = intervalAdapter != null ? intervalAdapter.getItems() : new ArrayList<ListingTimes>();
            if (!AppHelper.checkShareTimeSlots(this, result[0], result[1], intervals))
                return false;
        }
        return true;
    }

    /**
     * Calls checkRentDates again instead of reusing isInputValid's result; it indexes the array
     * without a null check, so it depends on onMenuItemClick calling it only after isInputValid
     * returned true.
     */
    private void submitDates() {
        selectedDates = AppHelper.checkRentDates(this, startView.getText().toString(),
                endView.getText().toString());
        Map<String, String> params = new HashMap<>();
        params.put("startDate", selectedDates[0]);
        params.put("endDate", selectedDates[1]);
        params.put("id", id + "");
        sendRequest(ApiEndpoints.listingDateEditUrl, params, "发布时间保存中");
    }

    /**
     * Uses the adapter's items when a slot list is showing and falls back to the intervals field
     * otherwise, then joins them into the single "intervals" parameter.
     */
    private void submitIntervals() {
        String result = AppHelper.joinListingTimes(intervalAdapter != null ? intervalAdapter.getItems() : intervals);
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("intervals", result);
        sendRequest(ApiEndpoints.listingTimeEditUrl, params, "发布时间保存中");
    }

    /**
     * Has to run before refreshViews, because refreshViews reads the visibility of intervalsLayout
     * that is set here.
     */
    private void initDialogs() {
        //类型1和4不显示时段
        if (1 == listType || 4 == listType) {
            intervalsLayout.setVisibility(View.GONE);
        } else {
            intervalsLayout.setVisibility(View.VISIBLE);
        }

        LogUtils.debug("startDate:" + startDate + "==>endDate:" + endDate);
        String minDate;
        //当前时间
        minDate = AppHelper.ceilQuarterDate(Calendar.getInstance().getTime());
        //最晚时间，去掉秒数
        if (!TextUtils.isEmpty(maxEndDate) && maxEndDate.length() > 16) {
            // Strings longer than 16 characters carry seconds; trimming them makes the value fit
            // dateFormat for the comparison below.
            maxEndDate = maxEndDate.substring(0, 16);
        }
        maxEndDate = AppHelper.floorQuarterString(maxEndDate);
        //选择器起始时间，最晚时间为空或不满足条件时用当前时间
        String beginDate = maxEndDate;
        // beginDate stays maxEndDate only when isBeforeWithPattern(maxEndDate, minDate) holds; an
        // empty maxEndDate or any other outcome uses minDate.
        if (TextUtils.isEmpty(maxEndDate) || !DateTimeUtils.isBeforeWithPattern(maxEndDate, minDate, dateFormat)) {
            beginDate = minDate;
        }

        //可租期时间，去掉秒数
        startDate = startDate != null && startDate.length() > 16 ? startDate.substring(0, 16) : startDate;
        endDate = endDate != null && endDate.length() > 16 ? endDate.substring(0, 16) : endDate;
        startDialog = new DateTimeWheelPicker(this, beginDate, maxEndDate, startDate, 15);
        startDialog.setOnDialogClickListener(startListener);
        endDialog = new DateTimeWheelPicker(this, beginDate, maxEndDate, endDate, 15);
        endDialog.setOnDialogClickListener(endListener);
    }

    /**
     * The slot adapter is built only when the section is visible and at least one slot was passed
     * in; otherwise intervalAdapter stays null, and the other methods fall back to the intervals
     * field.
     */
    private void refreshViews() {
        startView.setText(startDate);
        endView.setText(endDate);
        if (intervalsLayout.getVisibility() == View.VISIBLE && intervals != null &&
                intervals.size() > 0) {
            intervalAdapter = new IntervalEditAdapter(this, intervals, timesLayout,
                    null, null);
            timesLayout.setAdapter(intervalAdapter);
        }
    }

    /**
     * Takes the adapter's current list first, so slots edited in the rows are kept. It then
     * refuses a fourth slot and rebuilds the adapter over the grown list. For example, with two
     * slots present, a third 09:00-17:00 slot is appended, and the next tap shows the limit toast.
     */
    private void addInterval() {
        if (timesLayout.getAdapter() != null)
            if (intervalAdapter != null)
                intervals = intervalAdapter.getItems();
        if (intervals.size() >= 3) {
            ToastUtils2.showToast(this, "最多添加三个时段");
            return;
        }
        //添加默认时段09:00-17:00
        ListingTimes times = new ListingTimes("09:00", "17:00");
        intervals.add(times);
        intervalAdapter = new IntervalEditAdapter(this, intervals, timesLayout,
                null, null);
        timesLayout.setAdapter(intervalAdapter);
    }

    private void initData() {
        setTitle("放租时间");
        id = getIntent().getLongExtra("id", 0);
        listType = getIntent().getIntExtra("listType", 0);
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        intervals = (ArrayList<ListingTimes>) getIntent().getSerializableExtra("intervals");
        maxEndDate = getIntent().getStringExtra("maxEndDate");
        initDialogs();
        refreshViews();
    }

    /**
     * Reads selectedDates, so it must only run after submitDates. Slots are added to the result
     * only for type 2 with an existing adapter.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("startDate", selectedDates[0]);
        data.putExtra("endDate", selectedDates[1]);
        if (2 == listType && intervalAdapter != null) {
            data.putExtra("intervals", (ArrayList<ListingTimes>) intervalAdapter.getItems());
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initViews() {
        intervalsLayout = findViewById(R.id.layout_intervals);
        timesLayout = (ListLayout) findViewById(R.id.layout_times);
        timesLayout.setShowDivider(false);
        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView) findViewById(R.id.tv_end);
        findViewById(R.id.layout_add_interval).setOnClickListener(this);
        findViewById(R.id.layout_start).setOnClickListener(this);
        findViewById(R.id.layout_end).setOnClickListener(this);
    }

    /**
     * Only copies the picked value into the text view; nothing is checked until the user saves.
     */
    BaseWheelDialog.OnDialogClickListener startListener = new BaseWheelDialog.OnDialogClickListener() {
        @Override
        public void onSure(Dialog dialog, String dateTime) {
            startView.setText(dateTime);
        }

        @Override
        public void onCancel(Dialog dialog) {

        }
    };

    BaseWheelDialog.OnDialogClickListener endListener = new BaseWheelDialog.OnDialogClickListener() {
        @Override
        public void onSure(Dialog dialog, String dateTime) {
            endView.setText(dateTime);
        }

        @Override
        public void onCancel(Dialog dialog) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_interval:
                addInterval();
                break;
            case R.id.layout_start:
                startDialog.show();
                break;
            case R.id.layout_end:
                endDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit_date_layout);
        initViews();
        initData();
    }

    /**
     * The local id is the menu item id and shadows the listing id field. Saving starts a chain:
     * dates first, then slots for type 2.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            if (isInputValid()) {
                submitDates();
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestError(String url, int what, String exceptionInfo, String responseString,
                               Object... paramsArr) {
        super.onRequestError(url, what, exceptionInfo, responseString, paramsArr);
        ToastUtils2.showToast(DateEditActivity.this, formatText(exceptionInfo, responseString, "保存发布时间失败"));
    }

    /**
     * Finishing waits for the last request in the chain. If the slot request fails, the dates are
     * already saved, onRequestError shows a toast, and the screen stays open.
     */
    @Override
    public void onRequestSuccess(String url, String responseString, Object... paramsArr) {
        super.onRequestSuccess(url, responseString, paramsArr);
        if (ApiEndpoints.listingDateEditUrl.equals(url)) {
            if (2 == listType) {
                submitIntervals();
            } else {
                ToastUtils2.showToast(DateEditActivity.this, "保存成功");
                finishWithResult();
            }
        } else if (ApiEndpoints.listingTimeEditUrl.equals(url)) {
            ToastUtils2.showToast(DateEditActivity.this, "保存成功");
            finishWithResult();
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_save;
    }
}
