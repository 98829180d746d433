/*
 * Shows the coupons that can be applied to a parking order, each with a checkbox, and keeps the
 * selection consistent when the user taps. Binding turns each ChooseParkCouponInfo into a one-line
 * label built from its type and amounts, plus an expiry line. A tap flips the tapped coupon's
 * isSelected flag and clears selected coupons that may not be combined with it. It then collects
 * the selected ids of the same type, refreshes the list and sends those ids to
 * ChooseCouponActivity as a bracketed, comma-separated string. The isSelected flags in the shared
 * item list hold all of the selection state.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.ChooseParkCouponInfo;
import com.elbezo.shareparking.ui.impromptuOrder.ChooseCouponActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.ArithUtils;
import com.elbezo.shareparking.utils.DateTimeUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.NumberUtils;

import java.math.BigDecimal;
import java.util.Date;

public class ChooseCouponParkListAdapter extends BaseRecyclerAdapter<ChooseParkCouponInfo> {
    public ChooseCouponParkListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChooseParkCouponInfo couponInfo = items.get(position);

        ChooseCouponViewHolder viewHolder = (ChooseCouponViewHolder) holder;
        // An id of -1 marks the row for not using a coupon, which has no expiry line.
        if (-1 == couponInfo.id) {
            viewHolder.nameText.setText("不使用优惠券");
            viewHolder.expiredText.setVisibility(View.GONE);
        } else {
            viewHolder.expiredText.setVisibility(View.VISIBLE);
            // new Date reads expiredDate as epoch milliseconds. Zero or a negative value shows no
            // expiry, and the text is blanked so that a recycled row does not keep an old date.
            if (couponInfo.expiredDate > 0) {
                viewHolder.expiredText.setText("该停车票仅限" + DateTimeUtils.formatDateTime(new Date(couponInfo.expiredDate)) + "前有效");
            } else {
                viewHolder.expiredText.setText("");
            }

            StringBuffer buffer = new StringBuffer();
            int type = couponInfo.type;
            if (1 == type) {
                //免时券
                buffer.append(NumberUtils.formatNumber(ArithUtils.divide2(couponInfo.limitTime, 60d, 1)));
                // limitTime is divided by 60 to be shown in hours, so 90 becomes 1.5 hours.
                buffer.append("小时");
                buffer.append("免时券");
            } else if (2 == type) {
                //代金券
                buffer.append(AppHelper.formatYuanString(couponInfo.discount));
                buffer.append("元");
                buffer.append("代金券");
            } else if (4 == type) {
                //限价券
                buffer.append(AppHelper.formatYuanString(couponInfo.discount));
                buffer.append("元");
                buffer.append(NumberUtils.formatNumber(ArithUtils.divide2(couponInfo.limitTime, 60d, 1)));
                buffer.append("小时");
                buffer.append("限价券");
            } else if (8 == type) {
                //折扣券
                buffer.append(NumberUtils.formatNumber(ArithUtils.divide2(couponInfo.discountRate, 10d, 1)));
                // discountRate is divided by 10, so 85 shows as 8.5 折券.
                buffer.append("折券");
                //最大优惠
                if (couponInfo.capAmount > 0) {
                    // capAmount is divided by 100 to get yuan and rounded half-up to two places
                    // before formatAmountString, so 1250 becomes 12.50.
                    String amountText = NumberUtils.formatAmountString(new BigDecimal(ArithUtils.divide2(couponInfo.capAmount, 100d, 2))
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString());

                    buffer.append("（最高优惠");
                    buffer.append(amountText);
                    buffer.append("元）");
                }

            }
            viewHolder.nameText.setText(buffer);
        }

        // The checkbox mirrors isSelected, and only the value 1 counts as checked.
        viewHolder.checkBox.setChecked(couponInfo.isSelected == 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChooseCouponViewHolder(inflater.inflate(R.layout.impromptu_choose_coupon_list_item, parent, false));
    }



    class ChooseCouponViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView expiredText;
        private CheckBox checkBox;

        public ChooseCouponViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);

            expiredText = (TextView) itemView.findViewById(R.id.tv_expired);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof ChooseCouponActivity) {
                        // The clicked item is looked up one index before the adapter position, and
                        // that same index is used for the toggle and for the later single-row
                        // refresh.
                        int adapterPosition = getAdapterPosition() - 1;
                        ChooseParkCouponInfo parkCouponInfo = items.get(adapterPosition);
                        items.get(adapterPosition).isSelected = (items.get(adapterPosition).isSelected == 1 ? 0 : 1);//切换当前项的选中状态

                        boolean isNotifyData = false;
                        // The buffer collects the ids that stay selected, and it remains empty
                        // when none do.
                        StringBuffer buffer = new StringBuffer();
                        //记录选中的个数
                        int selectCount = 0;
                        // The clicked coupon's id goes first, and only when this tap has just
                        // selected it.
                        if (1 == items.get(adapterPosition).isSelected) {
                            selectCount++;
                            buffer.append("[");
                            buffer.append(parkCouponInfo.id);
                        }


                        //同类型的券可以同时选中，其他类型的券取消选中；折扣券与其他券都互斥
                        for (int i = 0; i < getItemCount(); i++) {
                            ChooseParkCouponInfo tempInfo = getItems().get(i);
                            // Only the other selected coupons are examined, because matching on id
                            // skips the clicked one. For example, clicking type-2 coupon 5 while
                            // coupon 9 (type 2) and coupon 4 (type 1) are selected keeps 9, clears
                            // 4 and produces "[5,9]".
                            if (1 == tempInfo.isSelected && tempInfo.id != parkCouponInfo.id) {
                                int selectCouponType = parkCouponInfo.type;
                                if (8 == selectCouponType) {// 选择折扣券互斥
                                    items.get(i).isSelected = 0;
                                    isNotifyData = true;
                                } else {
                                    // Coupons of the same type are collected even when the click
                                    // has just deselected the clicked coupon, so the activity
                                    // still gets the other selected coupons of that type.
                                    if (tempInfo.type == selectCouponType) {
                                        if (selectCount > 0) {
                                            buffer.append(",");
                                        }else {
                                            buffer.append("[");
                                        }
                                        LogUtils.debug("tempInfo:" + tempInfo.id);
                                        buffer.append(tempInfo.id);
                                        selectCount++;
                                    } else {
                                        items.get(i).isSelected = 0;
                                        isNotifyData = true;
                                    }
                                }

                            }
                        }

                        // A full refresh is needed when other rows lost their selection; otherwise
                        // only the row at adapterPosition has changed.
                        if (isNotifyData) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemChanged(adapterPosition);
                        }
                        // When nothing is selected, no closing bracket is added and the activity
                        // receives an empty string.
                        if (selectCount > 0) {
                            buffer.append("]");
                        }
                        // 把选中的优惠券id回调给界面
                        ((ChooseCouponActivity) context).selectCoupon(buffer.toString());
                    }
                }
            });
        }
    }
}
