/*
 * Shows the details of one shared parking space, loaded from the server by the id passed in the
 * launch intent, and lets the user edit parts of its listing. The detail request goes out through
 * BaseActivity.sendRequest, and its answer comes back to onRequestSuccess or onRequestError,
 * matched by URL. bindDetail then fills every section. updateStateView runs first and sets which
 * edit entries are visible and enabled; the later steps in bindDetail read those visibilities, so
 * their order matters. Each edit entry opens an editor activity for a result. onActivityResult
 * writes the returned values into the cached spaceDetail, and onBackPressed reports RESULT_OK to
 * the caller if any edit or reload happened.
 */
package com.elbezo.shareparking.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.IntervalPriceInfo;
import com.elbezo.shareparking.model.ListingExcludes;
import com.elbezo.shareparking.model.ListingTimes;
import com.elbezo.shareparking.model.ShareSpaceDetail;
import com.elbezo.shareparking.ui.adapter.IntervalDetailAdapter;
import com.elbezo.shareparking.ui.adapter.IntervalPriceAdapter;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.views.ListLayout.ListLayout;
import com.elbezo.shareparking.views.WarmTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that newIntent writes and initData reads; both must use the same key.
     */
    private static final String SPACE_ID_KEY = "spaceId";
    /**
     * Request codes for the five editor screens; each must be distinct because onActivityResult
     * tells the results apart by this value.
     */
    private static final int REQUEST_EXCLUDE = 11;
    private static final int REQUEST_WEEKS = 12;
    private static final int REQUEST_DATE = 13;
    private static final int REQUEST_PRICES = 14;
    private static final int REQUEST_DELAY = 15;
    private long spaceId;
    /**
     * Set once any editor returns RESULT_OK, so onBackPressed can tell the caller to refresh.
     */
    private boolean dataChanged = false;
    private EmptyLayout emptyLayout;
    private TextView stateTitleView;
    private TextView stateView;
    private TextView spaceCodeView;
    private TextView parkNameView;
    private TextView startDateView;
    private TextView endDateView;
    private LinearLayout weeksLayout;
    private TextView excludeView;
    private ListLayout busyDayList;
    private ListLayout freeDayList;
    private ListLayout intervalList;
    private View busyTitleView;
    private View freeTitleView;
    private TextView expireDateView;
    private WarmTipView warmTipView;
    private View shareDateLayout;
    private View excludeLayout;
    private View pricesLayout;
    private View expiredLayout;
    private Button cancelButton;
    private TextView successView;
    private View refuseLayout;//审核不通过、暂停、过期或停用时显示
    private TextView refuseDescView;
    private TextView refuseReasonView;
    private View dateEditIcon;
    private View weeksEditIcon;
    private View excludeEditIcon;
    private View pricesEditIcon;
    private View applyDelayView;
    private WarmTipView preReleaseTipView;
    private TextView noticeView;
    /**
     * Null until the first successful detail response, which is why every open*Edit method and
     * several click cases return early on null.
     */
    private ShareSpaceDetail spaceDetail;
    /**
     * Lets the "price changed" dialog appear at most once per activity instance, even though
     * bindDetail can run again after each reload.
     */
    private boolean priceAlertPending = true;

    /**
     * The only extras are the space id and an "isReleased" flag, which is always false here.
     */
    public static Intent newIntent(Context context, long spaceId) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        intent.putExtra(SPACE_ID_KEY, spaceId);
        intent.putExtra("isReleased", false);
        return intent;
    }

    /**
     * Cancels the listing by its postId, not by the space id used to load details; the answer
     * arrives in the listingCancelUrl branch of the request callbacks.
     */
    private void cancelPublish(){
        if(spaceDetail==null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", spaceDetail.postId+"");
        sendRequest(ApiEndpoints.listingCancelUrl, params, "取消车位发布中");
    }

    /**
     * Posts the login token and the space id; the response is parsed in onRequestSuccess, which
     * also hides emptyLayout.
     */
    private void loadSpaceDetail() {
        // The loading state shows only while emptyLayout is still visible, before the first
        // successful load. Later reloads after an edit refresh the page in place.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtils.getToken(this));
        params.put("id", spaceId + "");
        sendRequest(ApiEndpoints.spaceDetailUrl, params, "获取车位详情中");
    }

    /**
     * Reduces flag to one status with AppHelper.highestModeBit and, per status, sets the banners,
     * the cancel button, the four edit icons and whether each editable row is enabled. Status
     * values other than 0, 1, 2, 32, 64, 129 and 513 match no branch and leave the views as they
     * were.
     */
    private void updateStateView(int userType, int flag, int serviceStatus,String description) {
        int status = AppHelper.highestModeBit(flag);
        LogUtils.debug("flag==>"+flag+"==>status==>"+status);
        if (status == 0) {//待审核
            refuseLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText("车位审核中");
            cancelButton.setEnabled(false);
            noticeView.setVisibility(View.VISIBLE);
            stateTitleView.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);
            dateEditIcon.setVisibility(View.GONE);
            weeksEditIcon.setVisibility(View.GONE);
            excludeEditIcon.setVisibility(View.GONE);
            pricesEditIcon.setVisibility(View.GONE);
            applyDelayView.setVisibility(View.GONE);

            shareDateLayout.setEnabled(false);
            weeksLayout.setEnabled(false);
            excludeLayout.setEnabled(false);
            pricesLayout.setEnabled(false);
            expiredLayout.setEnabled(false);
            setTitle("预发布车位详情");
            // For a space awaiting review, the pre-release tip shows only when serviceStatus is 0.
            if(serviceStatus==0){
                preReleaseTipView.setVisibility(View.VISIBLE);
            }else{
                preReleaseTipView.setVisibility(View.GONE);
            }
        } else if (1 == status) {//上架
            refuseLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText("取消发布");
            cancelButton.setEnabled(true);
            noticeView.setVisibility(View.VISIBLE);
            stateView.setText("空");
            stateView.setVisibility(View.VISIBLE);
            stateTitleView.setVisibility(View.VISIBLE);
            dateEditIcon.setVisibility(View.VISIBLE);
            weeksEditIcon.setVisibility(View.VISIBLE);
            excludeEditIcon.setVisibility(View.VISIBLE);
            pricesEditIcon.setVisibility(View.VISIBLE);

            shareDateLayout.setEnabled(true);
            weeksLayout.setEnabled(true);
            excludeLayout.setEnabled(true);
            pricesLayout.setEnabled(true);

            // The apply-delay entry and the tappable expiry row are offered only when userType is
            // 1.
            if (1 == userType) {
                expiredLayout.setEnabled(true);
                applyDelayView.setVisibility(View.VISIBLE);
            } else {
                expiredLayout.setEnabled(false);
                applyDelayView.setVisibility(View.GONE);
            }
        } else if (64 == status) {//出租中

            refuseLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            stateView.setText("租");
            stateView.setVisibility(View.VISIBLE);
            stateTitleView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            dateEditIcon.setVisibility(View.GONE);
            weeksEditIcon.setVisibility(View.GONE);
            excludeEditIcon.setVisibility(View.GONE);
            pricesEditIcon.setVisibility(View.GONE);
            applyDelayView.setVisibility(View.GONE);

            shareDateLayout.setEnabled(false);
            weeksLayout.setEnabled(false);
            excludeLayout.setEnabled(false);
            pricesLayout.setEnabled(false);
            expiredLayout.setEnabled(false);

            if (1 == userType) {
                expiredLayout.setEnabled(true);
                applyDelayView.setVisibility(View.VISIBLE);
            } else {
                expiredLayout.setEnabled(false);
                applyDelayView.setVisibility(View.GONE);
            }
        } else if (32 == status || 2 == status) {//审核不通过、下架
            refuseLayout.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            if(2==status){
                refuseDescView.setText(getString(R.string.space_not_pass));
                refuseReasonView.setVisibility(View.VISIBLE);
            }else if(32==status){
                refuseDescView.setText(getString(R.string.space_pause));
            }
            // The reason line keeps showing only if it is already visible and the server sent a
            // non-empty description; otherwise it is hidden.
            if(refuseReasonView.getVisibility()==View.VISIBLE&&!TextUtils.isEmpty(description)){
                refuseReasonView.setText("原因:"+description);
            }else{
                refuseReasonView.setVisibility(View.GONE);
            }
            stateTitleView.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);
            dateEditIcon.setVisibility(View.GONE);
            weeksEditIcon.setVisibility(View.GONE);
            excludeEditIcon.setVisibility(View.GONE);
            pricesEditIcon.setVisibility(View.GONE);
            applyDelayView.setVisibility(View.GONE);

            shareDateLayout.setEnabled(false);
            weeksLayout.setEnabled(false);
            excludeLayout.setEnabled(false);
            pricesLayout.setEnabled(false);
            expiredLayout.setEnabled(false);
        } else if (129 == status) {//过期
            refuseLayout.setVisibility(View.VISIBLE);
            refuseDescView.setText(getString(R.string.space_expired));
            refuseReasonView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            stateTitleView.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);
            dateEditIcon.setVisibility(View.GONE);
            weeksEditIcon.setVisibility(View.GONE);
            excludeEditIcon.setVisibility(View.GONE);
            pricesEditIcon.setVisibility(View.GONE);
            // Expired spaces can still open the apply-delay screen through the expiry row, but
            // every other edit entry is locked.
            applyDelayView.setVisibility(View.VISIBLE);


            shareDateLayout.setEnabled(false);
            weeksLayout.setEnabled(false);
            excludeLayout.setEnabled(false);
            pricesLayout.setEnabled(false);
            expiredLayout.setEnabled(true);
        } else if (513 == status) {//停启用
            refuseLayout.setVisibility(View.VISIBLE);
            refuseReasonView.setVisibility(View.GONE);
            refuseDescView.setText(getString(R.string.space_disable));
            cancelButton.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            stateTitleView.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);

            dateEditIcon.setVisibility(View.VISIBLE);
            weeksEditIcon.setVisibility(View.VISIBLE);
            excludeEditIcon.setVisibility(View.VISIBLE);
            pricesEditIcon.setVisibility(View.VISIBLE);
            applyDelayView.setVisibility(View.GONE);

            shareDateLayout.setEnabled(true);
            weeksLayout.setEnabled(true);
            excludeLayout.setEnabled(true);
            pricesLayout.setEnabled(true);
            if (1 == userType) {
                expiredLayout.setEnabled(true);
                applyDelayView.setVisibility(View.VISIBLE);
            } else {
                expiredLayout.setEnabled(false);
                applyDelayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the detail and refreshes every section. It runs after each successful load and again
     * after a price edit returns.
     */
    private void bindDetail(ShareSpaceDetail detail) {
        this.spaceDetail = detail;
        // Must run before the steps below, because they check the edit icons, applyDelayView and
        // noticeView that this call makes visible or hidden.
        updateStateView(detail.userType, detail.flags, detail.serviceStatus,detail.description);
        spaceCodeView.setText(TextUtils.isEmpty(detail.code) ? "" : detail.code);
        parkNameView.setText(TextUtils.isEmpty(detail.parkName) ? "" : detail.parkName);
        //时间间隔
        bindDateRange();

        List<ListingExcludes> excludes = null;
        if (spaceDetail.spaceListing != null) {
            excludes = spaceDetail.spaceListing.listingExcludes;
        }
        bindExcludes(excludes);
        int weekDays = 0;
        if (spaceDetail.spaceListing != null) {
            weekDays = spaceDetail.spaceListing.weekDays;
        }
        checkWeeks(weekDays);
        // A missing listing or listType 4 locks the weekday and excluded-date entries, whatever
        // updateStateView allowed.
        if(spaceDetail.spaceListing==null||spaceDetail.spaceListing.listType == 4){
            excludeLayout.setEnabled(false);
            weeksLayout.setEnabled(false);
            excludeEditIcon.setVisibility(View.GONE);
            weeksEditIcon.setVisibility(View.GONE);
        }
        // A userType of 0 or an empty expireDate shows the "long-term valid" text, and also
        // withdraws the apply-delay entry if the status had shown it.
        if (spaceDetail.userType != 0 && !TextUtils.isEmpty(spaceDetail.expireDate)) {
            String date = spaceDetail.expireDate;
            // Keeps at most the first 10 characters of the expiry string; shorter strings pass
            // unchanged.
            if (date.length() > 10) {
                date = spaceDetail.expireDate.substring(0, 10);
            }
            expireDateView.setText(date);
        } else {
            expireDateView.setText("长期有效");
            if (applyDelayView.getVisibility() == View.VISIBLE) {
                applyDelayView.setVisibility(View.GONE);
                expiredLayout.setEnabled(false);
            }
        }
        bindBusyTip();
        bindPrices(detail.price);
        // Shows the dialog only when the server flags a price change, the status allows price
        // editing and the dialog has not yet been shown.
        if (1 == detail.isChangedPrice && pricesEditIcon.getVisibility() == View.VISIBLE && priceAlertPending) {
            priceAlertPending = false;
            // The dialog's only action opens the price editor; the negative button is given an
            // empty label and no listener.
            DialogHelper.createConfirmDialog(this,
                    "提示",
                    "当前车场分享价格已经调整，请更新的分享价格",
                    "更新价格",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPriceEdit();
                        }
                    }
                    , "", null);
            // While the price update is pending, the date, weekday, excluded-date and apply-delay
            // entries are hidden and disabled, leaving price as the only editable entry.
            if (dateEditIcon.getVisibility() == View.VISIBLE) {
                dateEditIcon.setVisibility(View.GONE);
                shareDateLayout.setEnabled(false);
            }
            if (weeksEditIcon.getVisibility() == View.VISIBLE) {
                weeksEditIcon.setVisibility(View.GONE);
                weeksLayout.setEnabled(false);
            }
            if (excludeEditIcon.getVisibility() == View.VISIBLE) {
                excludeEditIcon.setVisibility(View.GONE);
                excludeLayout.setEnabled(false);
            }

            if (applyDelayView.getVisibility() == View.VISIBLE) {
                applyDelayView.setVisibility(View.GONE);
                expiredLayout.setEnabled(false);
            }
        }
        // The revenue notice is filled only when distribution data exists and the status left
        // noticeView visible; otherwise the notice is cleared and hidden.
        List<ShareSpaceDetail.ParkDistribution> parks=spaceDetail.parkDistribution;
        if(parks != null &&parks.size()>0&&noticeView.getVisibility()==View.VISIBLE){
            double ownerPercent = 0;
            for(int i=0;i<spaceDetail.parkDistribution.size();i++){
                ShareSpaceDetail.ParkDistribution distribution=spaceDetail.parkDistribution.get(i);
                // Takes the first distribution whose type matches spaceType (1 with 1, 2 with 2).
                // If none matches, ownerPercent stays 0, so the notice reads 0% for the owner and
                // 100% for the rest.
                if((2==spaceDetail.spaceType&&2==distribution.type)||(1==spaceDetail.spaceType)&&1==distribution.type){
                    ownerPercent = distribution.ownerRadio;
                    break;
                }
            }
            // For example, an ownerRadio of 70 gives 70 and 100 − 70 = 30, each passed through
            // NumberUtils.formatPercent and followed by "%".
            noticeView.setText(getString(R.string.share_release_notice, NumberUtils.formatPercent(ownerPercent)+"%", NumberUtils.formatPercent(100- ownerPercent)+"%"));
        }else{
            noticeView.setText("");
            noticeView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads dates from the cached spaceDetail, not from a parameter, so spaceDetail and its
     * listing must be set before this call.
     */
    private void bindDateRange() {
        String startDate = "";
        String endDate = "";
        if (spaceDetail.spaceListing != null) {
            startDate = spaceDetail.spaceListing.startDate;
            if (TextUtils.isEmpty(startDate)) {
                startDate = "";
            } else if (startDate.length() > 16) {
                startDate = startDate.substring(0, 16);
            }
            endDate = spaceDetail.spaceListing.endDate;
            if (TextUtils.isEmpty(endDate)) {
                endDate = "";
            } else if (endDate.length() > 16) {
                endDate = endDate.substring(0, 16);
            }
        }
        startDateView.setText(startDate);
        endDateView.setText(endDate);
        // A null or empty list of time intervals is passed on as null, which bindIntervals turns
        // into an empty, hidden list.
        ArrayList<ListingTimes> times = null;
        if (spaceDetail.spaceListing != null && spaceDetail.spaceListing.listingTimes != null && spaceDetail.spaceListing.listingTimes.size() > 0) {
            times = spaceDetail.spaceListing.listingTimes;
        }
        bindIntervals(times);
    }

    /**
     * Shows only the first excluded day, followed by "..." when there are more; an empty or null
     * list shows "无".
     */
    private void bindExcludes(List<ListingExcludes> excludes) {
        if (excludes != null && excludes.size() > 0) {
            StringBuffer sb = new StringBuffer();
            // excludeDay is formatted by DateTimeUtils.toDateString; for example, three excludes
            // show the first date plus "...".
            sb.append(DateTimeUtils.toDateString(excludes.get(0).excludeDay));
            if (excludes.size() > 1) {
                sb.append("...");
            }
            excludeView.setText(sb.toString());
        } else {
            excludeView.setText("无");
        }
        // The full list is kept as the view's tag, and never null: a null input is stored as a new
        // empty list.
        excludeView.setTag(excludes == null ? new ArrayList<ListingExcludes>() : excludes);
    }

    /**
     * Always installs a fresh adapter, even for an empty list, then hides the list when there is
     * nothing to show.
     */
    private void bindIntervals(List<ListingTimes> times) {
        if (times == null) {
            times = new ArrayList<>();
        }
        IntervalDetailAdapter adapter = new IntervalDetailAdapter(this, times);
        intervalList.setAdapter(adapter);
        if (times.size() <= 0) {
            intervalList.setVisibility(View.GONE);
        } else {
            intervalList.setVisibility(View.VISIBLE);
        }
    }

    //忙时和闲时价格
    private void bindPrices(List<IntervalPriceInfo> prices) {
        // Splits prices by type, 1 for busy and 0 for idle; entries of any other type are dropped
        // from both lists.
        List<IntervalPriceInfo> busyList = new ArrayList<>();//忙时
        List<IntervalPriceInfo> freeList = new ArrayList<>();//闲时
        // A null price list becomes an empty one, which hides both price sections and their
        // titles.
        prices = prices == null ? new ArrayList<IntervalPriceInfo>() : prices;

        for (int i = 0; i < prices.size(); i++) {
            IntervalPriceInfo price = prices.get(i);
            if (1 == price.type) {
                busyList.add(price);
            } else if (0 == price.type) {
                freeList.add(price);
            }
        }
        // Each section and its title show only when that section has at least one entry.
        if (busyList.size() > 0) {
            IntervalPriceAdapter adapter = new IntervalPriceAdapter(this, busyList);
            busyDayList.setAdapter(adapter);
            busyDayList.setVisibility(View.VISIBLE);
            busyTitleView.setVisibility(View.VISIBLE);
        } else {
            busyDayList.setVisibility(View.GONE);
            busyTitleView.setVisibility(View.GONE);
        }
        if (freeList.size() > 0) {
            IntervalPriceAdapter adapter = new IntervalPriceAdapter(this, freeList);
            freeDayList.setAdapter(adapter);
            freeDayList.setVisibility(View.VISIBLE);
            freeTitleView.setVisibility(View.VISIBLE);
        } else {
            freeDayList.setVisibility(View.GONE);
            freeTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * A missing extra gives spaceId 0, which is still sent to the server.
     */
    private void initData() {
        setTitle("车位详情");
        spaceId = getIntent().getLongExtra(SPACE_ID_KEY, 0);
        loadSpaceDetail();
    }

    /**
     * The tip is built from busyDay and freeDay; an empty result hides the tip view.
     */
    private void bindBusyTip() {
        String busyAndIdle = AppHelper.formatBusyAndIdle(spaceDetail.busyDay, spaceDetail.freeDay);
        if (TextUtils.isEmpty(busyAndIdle)) {
            warmTipView.setVisibility(View.GONE);
        } else {
            warmTipView.setVisibility(View.VISIBLE);
            warmTipView.setContent(busyAndIdle);
        }
    }

    private void checkWeeks(int weekFlag) {
        int count = weeksLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = weeksLayout.getChildAt(i);
            if (view instanceof CheckBox) {
                Object tag = view.getTag();
                // Each weekday checkbox's tag holds its bit value, and the box is checked when
                // that bit is set in weekFlag. For example, with weekFlag 5 a tag of 4 gives 5 & 4
                // = 4, so it is checked, while a tag of 2 gives 0, so it is not. A tag that is not
                // an integer string would throw.
                if (tag != null) {
                    int week = Integer.valueOf(tag.toString());
                    ((CheckBox) view).setChecked(week == (weekFlag & week));
                }
            }
        }
    }

    /**
     * Passes the listing type, postId, date range, intervals and expiry date to the date editor.
     * Its result is handled under REQUEST_DATE.
     */
    private void openDateEdit() {
        if(spaceDetail==null||spaceDetail.spaceListing==null){
            return;
        }
        ShareSpaceDetail.SpaceListingInfo info = spaceDetail.spaceListing;
        int listingType = info.listType;
        long id = spaceDetail.postId;
        String start = info.startDate;
        String end = info.endDate;
        ArrayList<ListingTimes> intervals = info.listingTimes;
        String copy = spaceDetail.expireDate;
        startActivityForResult(DateEditActivity.newIntent(this, listingType, id, start, end, intervals,copy), REQUEST_DATE);
    }

    /**
     * The excluded-date editor gets the date range so it can bound its choices, plus the current
     * excludes and postId.
     */
    private void openExcludeEdit() {
        if(spaceDetail ==null||spaceDetail.spaceListing==null){
            return;
        }
        ShareSpaceDetail.SpaceListingInfo info = spaceDetail.spaceListing;
        long id = spaceDetail.postId;
        ArrayList<ListingExcludes> excludes=info.listingExcludes;
        String start=info.startDate;
        String end=info.endDate;
        startActivityForResult(ExcludeListActivity.newIntentWithId(ShareDetailActivity.this, start,end, excludes,id), REQUEST_EXCLUDE);
    }

    /**
     * While a price change is flagged, the editor gets null instead of the old prices; it is keyed
     * by the space id and parkId rather than by postId.
     */
    private void openPriceEdit() {
        if(spaceDetail==null){
            return;
        }
        ArrayList<IntervalPriceInfo> copy = 1 == spaceDetail.isChangedPrice ? null : spaceDetail.price;
        startActivityForResult(PricesEditActivity.newIntent(this, spaceDetail.id, spaceDetail.parkId, copy), REQUEST_PRICES);
    }

    /**
     * Sends the current weekday bitmask and postId; the edited mask comes back as the "data" int
     * extra.
     */
    private void openWeeksEdit() {
        if(spaceDetail==null||spaceDetail.spaceListing==null){
            return;
        }
        int weekFlag = spaceDetail.spaceListing.weekDays;
        long postId = spaceDetail.postId;
        startActivityForResult(WeeksEditActivity.newIntent(this, postId, weekFlag), REQUEST_WEEKS);
    }

    /**
     * Must run before initData, because loadSpaceDetail uses emptyLayout and every bind method
     * writes to these views.
     */
    private void initViews() {
        spaceCodeView = (TextView) findViewById(R.id.tv_space);
        parkNameView = (TextView) findViewById(R.id.tv_park);
        stateTitleView = (TextView) findViewById(R.id.tv_state_title);
        stateView = (TextView) findViewById(R.id.tv_state);
        startDateView = (TextView) findViewById(R.id.tv_date_start);
        endDateView = (TextView) findViewById(R.id.tv_date_end);
        weeksLayout = (LinearLayout) findViewById(R.id.layout_weeks);
        // The weekday checkboxes are made display-only, so the user cannot toggle them in place;
        // changes go through the weekday editor.
        int count = weeksLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = weeksLayout.getChildAt(i);
            view.setEnabled(false);
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);
            view.setClickable(false);
        }
        excludeView = (TextView) findViewById(R.id.tv_exclude);
        busyDayList = (ListLayout) findViewById(R.id.layout_busy_day);
        freeDayList = (ListLayout) findViewById(R.id.layout_free_day);
        intervalList = (ListLayout) findViewById(R.id.layout_intervals);
        busyDayList.setShowDivider(false);
        freeDayList.setShowDivider(false);
        intervalList.setShowDivider(false);
        busyDayList.setItemClickable(false);
        freeDayList.setItemClickable(false);

        freeTitleView = findViewById(R.id.tv_free_title);
        busyTitleView = findViewById(R.id.tv_busy_title);
        expireDateView = (TextView) findViewById(R.id.tv_expired);
        warmTipView = (WarmTipView) findViewById(R.id.tv_des);
        shareDateLayout = findViewById(R.id.layout_share_date);
        excludeLayout = findViewById(R.id.layout_exclude);
        pricesLayout = findViewById(R.id.layout_prices);
        expiredLayout = findViewById(R.id.layout_expired);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        successView = (TextView) findViewById(R.id.tv_success);
        refuseLayout = findViewById(R.id.layout_refuse);
        refuseDescView = (TextView) findViewById(R.id.tv_refuse_des);
        refuseReasonView=(TextView)findViewById(R.id.tv_refuse_reason);
        dateEditIcon = findViewById(R.id.iv_date_edit);
        weeksEditIcon = findViewById(R.id.iv_weeks_edit);
        excludeEditIcon = findViewById(R.id.iv_exclude_edit);
        pricesEditIcon = findViewById(R.id.iv_prices_edit);

        // The apply-delay entry starts hidden and disabled; updateStateView and bindDetail decide
        // later whether it shows.
        applyDelayView = findViewById(R.id.tv_apply_delay);
        applyDelayView.setVisibility(View.GONE);
        applyDelayView.setEnabled(false);

        findViewById(R.id.layout_material).setOnClickListener(this);
        shareDateLayout.setOnClickListener(this);
        excludeLayout.setOnClickListener(this);
        weeksLayout.setOnClickListener(this);
        pricesLayout.setOnClickListener(this);
        expiredLayout.setOnClickListener(this);

        // The empty layout starts visible, covering the page until the first detail arrives, and a
        // tap on it retries the load.
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSpaceDetail();
            }
        });
        preReleaseTipView = (WarmTipView) findViewById(R.id.tv_notice_pre_release);
        noticeView = (TextView) findViewById(R.id.tv_notice);
    }

    /**
     * Ignores any result other than RESULT_OK. Each branch writes the editor's returned data into
     * the cached spaceDetail, refreshes the matching section and marks dataChanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_EXCLUDE == requestCode) {//排除
            ArrayList<ListingExcludes> result = (ArrayList<ListingExcludes>) data.getSerializableExtra("data");
            // The returned list replaces the cached excludes, so a later openExcludeEdit starts
            // from the edited values.
            spaceDetail.spaceListing.listingExcludes = result;
            bindExcludes(result);
            dataChanged = true;
        } else if (REQUEST_WEEKS == requestCode) {//星期
            int result = data.getIntExtra("data", 0);
            spaceDetail.spaceListing.weekDays = result;
            checkWeeks(spaceDetail.spaceListing.weekDays);
            dataChanged = true;
        } else if (REQUEST_DATE == requestCode) {//时间间隔
            String start = data.getStringExtra("startDate");
            String end = data.getStringExtra("endDate");
            ArrayList<ListingTimes> intervals = (ArrayList<ListingTimes>) data.getSerializableExtra("intervals");
            spaceDetail.spaceListing.startDate = start;
            spaceDetail.spaceListing.endDate = end;
            spaceDetail.spaceListing.listingTimes = intervals;
            // The date section is redrawn from the returned values at once, then reloaded from the
            // server, because a date change can affect other parts of the detail.
            bindDateRange();
            loadSpaceDetail();
            dataChanged = true;
        } else if (REQUEST_PRICES == requestCode) {//分享价格
            ArrayList<IntervalPriceInfo> result = (ArrayList<IntervalPriceInfo>) data.getSerializableExtra("data");
            spaceDetail.price = result;
            // Clearing isChangedPrice before rebinding ensures the price alert and the lock on the
            // other edit entries do not apply again.
            spaceDetail.isChangedPrice = 0;
            bindDetail(spaceDetail);
            dataChanged = true;
        } else if (REQUEST_DELAY == requestCode) {
            loadSpaceDetail();
            dataChanged = true;
        }
    }

    /**
     * Reports RESULT_OK to the caller only when some edit or reload went through; otherwise the
     * default result is left.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * The edit rows only receive taps while they are enabled, so updateStateView and bindDetail
     * control which of these cases can be reached.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_date:
                openDateEdit();
                break;
            case R.id.layout_exclude:
                openExcludeEdit();
                break;
            case R.id.layout_weeks:
                openWeeksEdit();
                break;
            case R.id.layout_prices:
                openPriceEdit();
                break;
            // Opens the delay request with the space id and current expiry date; on RESULT_OK the
            // detail is reloaded.
            case R.id.layout_expired:
                if (spaceDetail == null) {
                    return;
                }
                startActivityForResult(ApplyDelayActivity.createIntent(this, spaceDetail.id,spaceDetail.expireDate), REQUEST_DELAY);
                break;
            case R.id.layout_material:
                if(spaceDetail == null){
                    return;
                }
                // With userType 1 only a toast is shown; other users get a read-only view of the
                // space images.
                if(1 == spaceDetail.userType){
                    ToastUtils2.showToast(this, "该功能暂不开放");
                }else{
                    startActivity(ShareMaterialActivity.newImagesIntent(this, spaceDetail.spaceImages, false));
                }
                break;
            case R.id.btn_cancel:
                // Cancelling goes through a confirmation dialog; confirming records a tracking
                // event and then sends the cancel request.
                DialogHelper.showTipDialog(this, false, "确定取消发布该车位？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppHelper.trackEvent(ShareDetailActivity.this, R.string.btn_release_cancel, null);
                        cancelPublish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the views and then starts the first load; the order matters because loading touches
     * emptyLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_detail_layout);
        initViews();
        initData();
    }

    /**
     * A failed detail load shows an error on emptyLayout, which stays tappable for a retry; a
     * failed cancel only shows a toast. formatText gets a fallback text for when the server sends
     * no usable message.
     */
    @Override
    public void onRequestError(String url, int responseCode, String message, String tips, Object... args) {
        super.onRequestError(url, responseCode, message, tips, args);
        if (ApiEndpoints.spaceDetailUrl.equals(url)) {
            emptyLayout.showError(formatText(message, tips, "获取数据失败"));
        }else if(ApiEndpoints.listingCancelUrl.equals(url)){
            ToastUtils2.showToast(this,formatText(message,tips,"取消分享失败"));
        }
    }

    /**
     * A successful cancel returns RESULT_OK and closes the screen, so the caller can refresh its
     * list.
     */
    @Override
    public void onRequestSuccess(String url, String responseString, Object... args) {
        super.onRequestSuccess(url, responseString, args);
        if (ApiEndpoints.spaceDetailUrl.equals(url)) {
            // A response that does not parse into a detail leaves the page covered and shows a
            // generic error instead of binding.
            ShareSpaceDetail detail = JsonUtils.fromJson(responseString, ShareSpaceDetail.class);
            if (detail != null) {
                emptyLayout.setVisibility(View.GONE);
                bindDetail(detail);
            } else {
                emptyLayout.showError("获取数据失败");
            }
        }else if(ApiEndpoints.listingCancelUrl.equals(url)){
            ToastUtils2.showToast(this,"取消分享成功");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
