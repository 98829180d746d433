/*
 * Binds current monthly-rent records into rows showing park, plate, expiry and space, an optional
 * tip and a pay button. Tapping the row opens MonthRentDetailActivity with the item. A long press
 * asks a hosting MonthRentListActivity to confirm deletion. The pay button starts
 * MonthRentPayActivity for a result under MonthRentListActivity.REQUEST_CODE_RECORD.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.MonthRentList;
import com.elbezo.shareparking.ui.monthRent.MonthRentDetailActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentListActivity;
import com.elbezo.shareparking.ui.monthRent.MonthRentPayActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 包月 记录
 */
public class MonthRentListAdapter extends BaseQuickAdapter<MonthRentList.MonthRentInfo, BaseViewHolder> {

    private Context mContext;

    public MonthRentListAdapter(Context context) {
        super(R.layout.monthrent_list_item);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final MonthRentList.MonthRentInfo item) {
        helper.setText(R.id.tv_park, item.parkName);
        helper.setText(R.id.tv_license_plate, item.mainPlateNo);
        helper.setText(R.id.tv_expire, item.endDate);
        if (TextUtils.isEmpty(item.spaceNo)) {
            helper.setText(R.id.tv_space_code, "不定位");
        } else {
            helper.setText(R.id.tv_space_code, item.spaceNo);
        }

        TextView tvTip = helper.getView(R.id.tv_tip);
        Button btnPay = helper.getView(R.id.btn_pay);
        // With no tip text, payment is always enabled. With a tip, payment is enabled only when
        // status is the string "1", so a tip with status "2" shows the tip and disables the
        // button.
        if (TextUtils.isEmpty(item.codeStr)) {
            tvTip.setVisibility(View.GONE);
            btnPay.setEnabled(true);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tip, item.codeStr);
            if ("1".equals(item.status)) {
                btnPay.setEnabled(true);
            } else {
                btnPay.setEnabled(false);
            }
        }
        // startActivityForResult needs an Activity, so with any other context the pay button does
        // nothing.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启包月支付界面
                if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(MonthRentPayActivity.createIntent(mContext,
                            item.monthrentId, item.parkId), MonthRentListActivity.REQUEST_CODE_RECORD);
                }
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletion is handed to the list activity together with the whole item; other
                // hosts ignore the long press.
                if (mContext instanceof MonthRentListActivity) {
                    ((MonthRentListActivity) mContext).confirmDelete(item);
                }
                // Returning true consumes the event, so the click listener below does not also
                // fire after a long press.
                return true;
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full item is passed to createIntent rather than an id.
                mContext.startActivity(MonthRentDetailActivity.createIntent(mContext, item));
            }
        });
    }
}
