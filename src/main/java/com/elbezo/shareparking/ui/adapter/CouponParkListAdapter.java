/*
 * Binds coupon records into rows that show a title, an optional single-day limit, an optional park
 * limit and a used or expired watermark. onCreateViewHolder inflates the row and CouponViewHolder
 * looks up its four views once. onBindViewHolder reads the item at the position from the inherited
 * items list and sets every view on each bind, because reused holders still carry the previous
 * row's state. Status and server time choose the watermark and title colour, and the coupon type
 * chooses how the title text is built.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.CouponParkList;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.NumberUtils;

import java.math.BigDecimal;
import java.util.Date;

public class CouponParkListAdapter extends BaseRecyclerAdapter<CouponParkList.CouponParkInfo> {


    public CouponParkListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CouponParkList.CouponParkInfo couponInfo = items.get(position);
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        // A status of 1 is checked first, so a used coupon shows the used watermark even when it
        // is also past expiredDate.
        if (1 == couponInfo.status) {
            couponViewHolder.stateView.setVisibility(View.VISIBLE);
            couponViewHolder.stateView.setImageResource(R.mipmap.watermark_coupon_used);
            couponViewHolder.titleView.setTextColor(Color.parseColor("#b5b5b5"));
        } else if (MyApplication.getInstance().getServerTime() > couponInfo.expiredDate) {
            couponViewHolder.stateView.setVisibility(View.VISIBLE);
            couponViewHolder.stateView.setImageResource(R.mipmap.watermark_coupon_expired);
            couponViewHolder.titleView.setTextColor(Color.parseColor("#b5b5b5"));
        } else {
            couponViewHolder.stateView.setVisibility(View.GONE);
            couponViewHolder.titleView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.red));
        }
        // An effectiveDate of zero or less means there is no single-day limit. Any other value is
        // formatted as a day in the sentence "only deductible against that day's parking fee".
        if (couponInfo.effectiveDate > 0) {
            couponViewHolder.limitDateView.setVisibility(View.VISIBLE);
            String limitDate = "仅限抵扣" + DateTimeUtils.formatDate(new Date(couponInfo.effectiveDate), "yyyy-MM-dd") + "当天的停车费用";
            couponViewHolder.limitDateView.setText(limitDate);
        } else {
            couponViewHolder.limitDateView.setVisibility(View.GONE);
        }
        // The park line appears when there is either a non-empty park name or a positive parkId.
        if (!TextUtils.isEmpty(couponInfo.parkName) || couponInfo.parkId > 0) {
            couponViewHolder.limitParkView.setText("仅限" + couponInfo.parkName + "临停车位使用");
            couponViewHolder.limitParkView.setVisibility(View.VISIBLE);
        } else {
            couponViewHolder.limitParkView.setVisibility(View.GONE);
        }
        // The title is built per coupon type. Any type other than 1, 2, 4 or 8 leaves the title
        // empty.
        StringBuffer title = new StringBuffer();
        int type = couponInfo.type;
        if (1 == type) {
            // limitTime is divided by 60 to one decimal place and labelled as hours, so it is
            // treated as minutes; for example, 90 becomes 1.5 hours.
            title.append(NumberUtils.formatDecimal(ArithUtils.divide2(couponInfo.limitTime, 60.0, 1)));
            title.append("小时");
            title.append("免时券");
        } else if (2 == type) {
            title.append(AppHelper.formatYuanString(couponInfo.discount));
            title.append("元");
            title.append("代金券");
        } else if (4 == type) {
            title.append(AppHelper.formatYuanString(couponInfo.discount));
            title.append("元");
            title.append(NumberUtils.formatDecimal(ArithUtils.divide2(couponInfo.limitTime, 60.0, 1)));
            title.append("小时");
            title.append("限价券");
        } else if (8 == type) {
            // The discount is divided by 10 to one decimal place; for example, 85 becomes 8.5,
            // followed by the discount-coupon label.
            title.append(NumberUtils.formatDecimal(ArithUtils.divide2(couponInfo.discount, 10.0, 1)));
            title.append("折券");
            if (couponInfo.capAmount > 0) {
                // capAmount is divided by 100 and rounded half-up to two decimals, so it is
                // treated as cents; for example, 1550 becomes 15.50 before formatDecimalString.
                String capAmount = NumberUtils.formatDecimalString(new BigDecimal(ArithUtils.divide2(couponInfo.capAmount, 100.0, 2))
                        .setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                title.append("（最高优惠");
                title.append(capAmount);
                title.append("元）");
            }
        }
        couponViewHolder.titleView.setText(title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets the parent's layout params, but attachToRoot is
        // false because RecyclerView attaches rows itself.
        return new CouponViewHolder(inflater.inflate(R.layout.coupon_park_list_item, parent, false));
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView limitParkView;
        private TextView limitDateView;
        private ImageView stateView;

        public CouponViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            limitParkView = (TextView) itemView.findViewById(R.id.tv_limit_park);
            limitDateView = (TextView) itemView.findViewById(R.id.tv_limit_date);
            stateView = (ImageView) itemView.findViewById(R.id.iv_state);
        }
    }
}
