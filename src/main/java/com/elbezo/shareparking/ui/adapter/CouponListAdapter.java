/*
 * Renders a user's coupons as ticket-like rows whose wording, colours and backgrounds depend on
 * the coupon type. When the adapter is created with state 1, the rows switch to a grey
 * used-or-expired look. The state is fixed in the constructor and decides both the look set in
 * onBindViewHolder and whether tapping a row opens CouponDetailActivity for the coupon's id. Each
 * bind sets every colour and background again, because rows are recycled between coupons. Optional
 * sponsor details come from a JSON string on each coupon and appear in an extra panel.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.CouponExtraInfo;
import com.elbezo.shareparking.model.CouponInfo;
import com.elbezo.shareparking.ui.wallet.CouponDetailActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;

public class CouponListAdapter extends BaseRecyclerAdapter<CouponInfo> {

    // 0 未使用，1 已使用或者已过期
    private int state = 0;

    /**
     * Only the values 0 and 1 give the two intended looks; any other value gets the active colours
     * but no tap action.
     */
    public CouponListAdapter(Context context, int state) {
        super(context);
        this.state = state;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder h = (CouponViewHolder) holder;
        // The orange look and the default value and limit texts below apply to any type code that
        // no branch matches. colorId holds a resolved colour value, not a resource ID.
        int leftBgId = R.mipmap.bg_coupon_left_orange;
        int extraBgId = R.mipmap.bg_coupon_extra_orange;
        int colorId = MyApplication.getAppContext().getResources().getColor(R.color.coupon_orange);

        CouponInfo couponInfo = items.get(position);
        String startDate = couponInfo.startDate;
        String endDate = couponInfo.endDate;
        // Date strings longer than ten characters are cut to their first ten; empty strings pass
        // through unchanged, and a null prints as "null" in the concatenation.
        if (!TextUtils.isEmpty(startDate) && startDate.length() > 10) {
            startDate = startDate.substring(0, 10);
        }
        if (!TextUtils.isEmpty(endDate) && endDate.length() > 10) {
            endDate = endDate.substring(0, 10);
        }
        h.dateText.setText("有效期：" + startDate + " 至 " + endDate);

        String valueText = "0";
        String limitText = "无门槛";

        long thresholdAmount = couponInfo.thresholdAmount;

        int type = couponInfo.type;
        // Type codes here are 2 for a voucher, 1 for a discount and 3 for free time, which differ
        // from the codes ChooseCouponParkListAdapter uses.
        if (2 == type) {
            //代金券
            h.nameText.setText("代\n金\n券");
            h.unitText.setText("元");
            colorId = MyApplication.getAppContext().getResources().getColor(R.color.coupon_orange);

            leftBgId = R.mipmap.bg_coupon_left_orange;
            extraBgId = R.mipmap.bg_coupon_extra_orange;
            valueText = AppHelper.formatYuanString(couponInfo.discountAmount);

            if (thresholdAmount > 0) {
                // A positive threshold replaces the no-threshold text with a spend-and-save line,
                // and both amounts go through AppHelper.formatYuanString.
                limitText = "满" + AppHelper.formatYuanString(thresholdAmount) +"元减"+ valueText+"元";
            }

        } else if (1 == type) {
            //折扣券
            h.nameText.setText("折\n扣\n券");
            h.unitText.setText("折");
            colorId = MyApplication.getAppContext().getResources().getColor(R.color.coupon_red);
            leftBgId = R.mipmap.bg_coupon_left_red;
            extraBgId = R.mipmap.bg_coupon_extra_red;
            // discountRate is divided by 10, so 85 shows as 8.5 with the unit 折.
            valueText = String.valueOf(ArithUtils.divide2(couponInfo.discountRate, 10d, 1));

            StringBuffer limitBuffer = new StringBuffer();
            if (thresholdAmount > 0) {
                limitBuffer.append("满" + AppHelper.formatYuanString(thresholdAmount));
                limitBuffer.append("元可用");
            }
            if (couponInfo.highest > 0) {
                // The comma appears only when both the threshold part and the cap part are
                // present.
                if (thresholdAmount > 0) {
                    limitBuffer.append("，");
                }
                limitBuffer.append("最高减");
                limitBuffer.append(AppHelper.formatYuanString(couponInfo.highest));
                limitBuffer.append("元");
            }
            // If neither part applies, the default no-threshold text stays.
            limitText = TextUtils.isEmpty(limitBuffer.toString())?limitText:limitBuffer.toString();

        } else if (3 == type) {
            //免时券
            h.nameText.setText("免\n时\n券");
            h.unitText.setText("小时");
            colorId = MyApplication.getAppContext().getResources().getColor(R.color.coupon_blue);
            leftBgId = R.mipmap.bg_coupon_left_blue;
            extraBgId = R.mipmap.bg_coupon_extra_blue;
            // freeTime is divided by 60 to get hours, so 90 shows as 1.5.
            valueText = NumberUtils.formatNumber(ArithUtils.divide2(couponInfo.freeTime, 60d, 2));

            if (thresholdAmount > 0) {
                // For this type, thresholdAmount is also divided by 60 and shown in hours, unlike
                // the yuan amounts used for the other types.
                limitText = "满"+ NumberUtils.formatNumber(ArithUtils.divide2(thresholdAmount, 60d, 2)) + "小时"
                        +"减"+ valueText +"小时";
            }
        }

        // 优惠值
        int pointIndex = valueText.indexOf(".");
        // From the decimal point onward the text is drawn at 25 dp, so "8.5" gets the span on
        // ".5". A value with no point, or one that starts with the point, is set as plain text.
        if (pointIndex > 0) {
            SpannableString spannableString = new SpannableString(valueText);
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), pointIndex, valueText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            h.valueText.setText(spannableString);
        } else {
            h.valueText.setText(valueText);
        }

        h.limitText.setText(limitText);

        // State 1 replaces the type colours with grey and shows a watermark: an isUsed of 1 picks
        // the used stamp, and any other value picks the expired one. The sponsor texts turn white
        // here and black in the active look.
        if (1 == state) {
            colorId = MyApplication.getAppContext().getResources().getColor(R.color.coupon_gary);
            leftBgId = R.mipmap.bg_coupon_left_gary;
            h.stateIcon.setVisibility(View.VISIBLE);
            extraBgId = R.mipmap.bg_coupon_extra_gray;
            if (1 == couponInfo.isUsed) {
                h.stateIcon.setImageResource(R.mipmap.watermark_coupon_used);
            } else {
                h.stateIcon.setImageResource(R.mipmap.watermark_coupon_expired);
            }

            h.extraNameText.setTextColor(Color.WHITE);
            h.extraDesText.setTextColor(Color.WHITE);
            h.extraTelText.setTextColor(Color.WHITE);
        } else {
            h.stateIcon.setVisibility(View.GONE);

            h.extraNameText.setTextColor(Color.BLACK);
            h.extraDesText.setTextColor(Color.BLACK);
            h.extraTelText.setTextColor(Color.BLACK);
        }

        h.valueText.setTextColor(colorId);
        h.limitText.setTextColor(colorId);
        h.limitParkText.setTextColor(colorId);
        h.unitText.setTextColor(colorId);

        h.nameText.setBackgroundResource(leftBgId);
        h.extraLayout.setBackgroundResource(extraBgId);

        // A rangeType of 0 shows nationwide validity, and every other value shows the parking-lot
        // restriction.
        if(couponInfo.rangeType==0) {
            h.limitParkText.setText("全国通用");
        }else{
            h.limitParkText.setText("限车场");
        }
        //广告
        if (!TextUtils.isEmpty(couponInfo.advContent)) {
            // The panel is made visible first and hidden again if JsonUtils.fromJson returns null
            // for the content.
            h.extraLayout.setVisibility(View.VISIBLE);
            CouponExtraInfo adv = JsonUtils.fromJson(couponInfo.advContent, CouponExtraInfo.class);
            if (adv == null) {
                h.extraLayout.setVisibility(View.GONE);
            } else {
                h.extraNameText.setText(adv.advertiser +"·赠");
                h.extraDesText.setText(adv.advTitle);
                h.extraTelText.setText(adv.advTel);
            }

        } else {
            h.extraLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflater.inflate(R.layout.coupon_list_item, parent, false));
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView limitText;
        TextView dateText;
        TextView unitText;
        TextView valueText;
        TextView limitParkText;
        ImageView stateIcon;
        View extraLayout;
        TextView extraNameText;
        TextView extraDesText;
        TextView extraTelText;

        public CouponViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            limitText = (TextView) itemView.findViewById(R.id.tv_limit);

            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            limitParkText = (TextView) itemView.findViewById(R.id.tv_limit_park);

            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);

            extraLayout = itemView.findViewById(R.id.layout_extra);
            extraNameText = (TextView) itemView.findViewById(R.id.tv_extra_name);
            extraDesText = (TextView) itemView.findViewById(R.id.tv_extra_des);
            extraTelText = (TextView) itemView.findViewById(R.id.tv_extra_tel);

            // The listener is attached only for state 0, so used or expired coupons cannot open
            // the detail screen. Because state never changes after construction, deciding this
            // once per holder is enough.
            if (CouponListAdapter.this.state == 0) {
                //点击
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponInfo couponInfo = items.get(getAdapterPosition());
                        // The position is read when the tap happens, so the detail screen opens
                        // for the coupon currently shown in the row.
                        context.startActivity(CouponDetailActivity.createIntent(context, couponInfo.id));
                    }
                });
            }

        }
    }
}
