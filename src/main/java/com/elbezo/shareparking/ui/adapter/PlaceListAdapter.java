/*
 * Binds SpaceInfo rows of a parking-space list and hands a tapped space on to booking. convert
 * fills the labels and chooses the unit price whose time window holds the current time. It also
 * shows when the space becomes usable and until when. It then attaches a click listener that
 * checks login, the rent start and the rent end before opening OrderSpaceActivity.
 * formatRentStartTime serves both the row label and the click dialog, so both show the same
 * remaining time. Every time comparison reads the clock from MyApplication.getCurrentTimeMillis.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.PriceInfo;
import com.elbezo.shareparking.model.SpaceInfo;
import com.elbezo.shareparking.ui.login.LoginActivity;
import com.elbezo.shareparking.ui.park.OrderSpaceActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.LoginUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 车位列表
 */
public class PlaceListAdapter extends BaseQuickAdapter<SpaceInfo, BaseViewHolder> {

    private Context context;
    private static final int REQUEST_PERMISSION_CODE = 1003;
    /**
     * The fine and coarse location permissions, which hasPermission checks as one set under
     * REQUEST_PERMISSION_CODE.
     */
    private static final String[] a = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    public PlaceListAdapter(Context context) {
        super(R.layout.space_list_item);
        this.context = context;
    }

    /**
     * Under one hour away it returns whole minutes rounded up: a diff of 90,000 ms gives 1.5, so
     * 2. Otherwise it returns DateTimeUtils.formatTimeLabel of rentStartTime. distanceTodayStart
     * holds the current time, and callers only get here when rentStartTime is in the future.
     */
    private String formatRentStartTime(SpaceInfo item) {
        long distanceTodayStart = MyApplication.getInstance().getCurrentTimeMillis();
        final long diff = item.rentStartTime - distanceTodayStart;
        if (diff < 3600000L) {
            return (int) Math.ceil(diff / 60000.0) + "分钟";
        }
        return DateTimeUtils.formatTimeLabel(item.rentStartTime, false, false);
    }


    @Override
    protected void convert(BaseViewHolder holder, final SpaceInfo item) {
        TextView name = holder.getView(R.id.tv_name);
        TextView distance = holder.getView(R.id.tv_distance);
        TextView nearest = holder.getView(R.id.tv_nearest);
        TextView big = holder.getView(R.id.tv_big);
        TextView elec = holder.getView(R.id.tv_elec);
        TextView price = holder.getView(R.id.tv_price);
        TextView price_unit = holder.getView(R.id.tv_price_unit);
        TextView price_unit1 = holder.getView(R.id.tv_price_unit1);
        View layout_unit_price = holder.getView(R.id.layout_unit_price);
        TextView startTime = holder.getView(R.id.tv_start_time);
        TextView endTime = holder.getView(R.id.tv_end_time);
        TextView parkName = holder.getView(R.id.tv_park_name);

        name.setText(!TextUtils.isEmpty(item.spaceName) ? item.spaceName : "");
        distance.setText(AppHelper.formatDistance(item.distance));
        parkName.setText(TextUtils.isEmpty(item.parkName) ? "" : item.parkName);
        String priceString;
        int type = item.isBusyDayToday;
        LogUtils.log("type:" + type);

        // Only entries whose type equals isBusyDayToday are considered, and 15 minutes at price 0
        // stays when none matches. The loop has no break, so when several windows hold the current
        // time the last one in the list wins.
        int unitMinutes = 15;//分钟
        int unitPrice = 0;
        if (item.price != null) {
            int len = item.price.size();
            for (int i = 0; i < len; i++) {
                PriceInfo p = item.price.get(i);
                if (p.type == type && !TextUtils.isEmpty(p.startTime) && !TextUtils.isEmpty(p.endTime)) {
                    Date now = new Date(MyApplication.getInstance().getCurrentTimeMillis());
                    // Each window's HH:mm:ss start and end are joined to today's date; a string
                    // that fails to parse gives null and the entry is skipped.
                    String todayDate = DateTimeUtils.formatNow("yyyy-MM-dd ");
                    Date start = DateTimeUtils.parseDateOrDefault(todayDate + p.startTime, "yyyy-MM-dd HH:mm:ss", null);
                    Date end = DateTimeUtils.parseDateOrDefault(todayDate + p.endTime, "yyyy-MM-dd HH:mm:ss", null);
                    if (start != null && end != null) {
                        // A same-day window is start-inclusive and end-exclusive: 08:00:00 to
                        // 18:00:00 matches at 08:00 but not at 18:00.
                        if (start.before(end)) {
                            if (!now.before(start) && now.before(end)) {
                                unitMinutes = p.unitMinutes;
                                unitPrice = p.unitPrice;
                            }
                        } else if (start.after(end)) {
                            if (!now.before(start) || now.before(end)) {
                                unitMinutes = p.unitMinutes;
                                unitPrice = p.unitPrice;
                            }
                        }
                    }
                }
            }
        }

        priceString = AppHelper.formatUnitPrice(unitMinutes, unitPrice, false, false);
        int length = priceString.indexOf(".");
        if (length > 0) {
            SpannableString ss = new SpannableString(priceString);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
            ss.setSpan(ass, length, priceString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            price.setText(ss);
        } else {
            price.setText(priceString);
        }

        endTime.setText("可停至" + DateTimeUtils.formatTimeLabel(item.rentEndTime, false, false));
        // The availability note is shown only while the rent start lies in the future, and hidden
        // otherwise so a recycled row drops it.
        if (item.rentStartTime > MyApplication.getInstance().getCurrentTimeMillis()) {
            startTime.setVisibility(View.VISIBLE);
            startTime.setText("(" + formatRentStartTime(item) + "后可用)");
        } else {
            startTime.setVisibility(View.GONE);
        }


        price_unit.setText("每" + unitMinutes + "分钟");
        // A new listener is set on every bind and captures the current item, so a recycled row
        // opens the space it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = LoginUtils.getToken(context);
                // Without a stored token the user goes to login and none of the time checks run.
                if (TextUtils.isEmpty(token)) {
                    context.startActivity(LoginActivity.createIntent(context));
                } else {
                    if (item.rentStartTime > MyApplication.getInstance().getCurrentTimeMillis()) {
                        String dialogMsg = "车位当前不可预定,请在" + formatRentStartTime(item) + "后进行预定。";
                        DialogHelper.createConfirmDialog(context, "提示", dialogMsg, "确定", null, "", null);
                    } else if (item.rentEndTime != 0 && item.rentEndTime - MyApplication.getInstance().getCurrentTimeMillis() < 3600000L) {
                        String dialogMsg = "当前车位将在 " + DateTimeUtils.formatTimeLabel(item.rentEndTime, false, false) + " 结束共享，超时停车将收取超额服务费";
                        DialogHelper.createConfirmDialog(context, "提示", dialogMsg,
                                "继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(OrderSpaceActivity.newIntent(context, item));
                            }
                        }, "放弃", null);
                    } else {
                        context.startActivity(OrderSpaceActivity.newIntent(context, item));
                    }
                }
            }
        });
    }

    //是否有权限
    private boolean hasPermission() {
        // Both permissions must be granted. If not, a request is started and false is returned at
        // once, so the answer stays false until a later call finds them granted.
        if (!EasyPermissions.hasPermissions(mContext, a)) {
            LogUtils.d(PlaceListAdapter.class.getSimpleName() + "hasPermission: 无权限");
            requestPermission("", REQUEST_PERMISSION_CODE, a);
            return false;
        }
        return true;
    }

    /**
     * 动态申请权限
     */
    private void requestPermission(String tip, int requestCode, String... perms) {
        // Casts context to Activity, so the adapter needs an Activity context for the request to
        // run; hasPermission passes an empty rationale.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) context, requestCode, perms)
                .setRationale(tip)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .build());
    }
}
