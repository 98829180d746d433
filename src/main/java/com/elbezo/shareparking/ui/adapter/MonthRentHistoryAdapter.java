/*
 * Shows past monthly-rent purchases as expandable rows. Each row has a summary of park, plate,
 * space, expiry and months, and a detail layout toggled beneath it. Tapping the date text flips
 * the item's isOpen flag and rebinds the row, which shows or hides the detail and swaps the arrow
 * icon. The invoice button appears when invoiceAccessible is 1. It calls fetchInvoice on a hosting
 * MonthRentHistoryListActivity with the item's trade number.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.MonthRentHistoryList;
import com.elbezo.shareparking.ui.monthRent.MonthRentHistoryListActivity;
import com.elbezo.shareparking.utils.AppHelper;

/**
 * 包月 历史记录
 */
public class MonthRentHistoryAdapter extends BaseRecyclerAdapter<MonthRentHistoryList.HistoryInfo> {

    public MonthRentHistoryAdapter(Context context) {
        super(context);
    }

    class HistoryItemHolder extends RecyclerView.ViewHolder {

        TextView parkText;
        TextView plateText;
        TextView spaceCodeText;
        TextView expireText;
        TextView renewalText;
        TextView payTypeText;
        TextView payAmountText;
        TextView dateText;
        LinearLayout detailLayout;
        Button ticketButton;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            parkText = (TextView) itemView.findViewById(R.id.tv_park);
            plateText = (TextView) itemView.findViewById(R.id.tv_license_plate);
            spaceCodeText = (TextView) itemView.findViewById(R.id.tv_space_code);
            expireText = (TextView) itemView.findViewById(R.id.tv_expire);
            renewalText = (TextView) itemView.findViewById(R.id.tv_renewal);
            payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
            payAmountText = (TextView) itemView.findViewById(R.id.tv_pay_amount);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.layout_detail);
            ticketButton = (Button) itemView.findViewById(R.id.btn_ticket);
            // Only the date text toggles expansion; taps elsewhere on the row do nothing.
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    MonthRentHistoryList.HistoryInfo info = items.get(position);
                    // Expansion state lives on the model item, so it survives view recycling.
                    // set() writes the same object back before the row is rebound.
                    info.isOpen = !info.isOpen;
                    items.set(position, info);
                    notifyItemChanged(position);
                }
            });
            ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a MonthRentHistoryListActivity host handles the button. The position is
                    // read at click time, so the trade number belongs to the row currently shown.
                    if (context instanceof MonthRentHistoryListActivity) {
                        ((MonthRentHistoryListActivity) context).fetchInvoice(items.
                                get(getAdapterPosition()).tradeNo);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryItemHolder itemHolder = (HistoryItemHolder) holder;
        MonthRentHistoryList.HistoryInfo info = items.get(position);
        itemHolder.parkText.setText(info.parkName);
        itemHolder.plateText.setText(info.mainPlateNo);
        itemHolder.expireText.setText(info.endDate);
        // month is concatenated with the month unit, so 3 shows as "3个月".
        itemHolder.renewalText.setText(info.month + "个月");
        // A null or empty space number shows the fixed label instead of a space code.
        if (TextUtils.isEmpty(info.spaceNo)) {
            itemHolder.spaceCodeText.setText("不定位");
        } else {
            itemHolder.spaceCodeText.setText(info.spaceNo);
        }
        // 微信、余额支付的文字末尾补有空格
        if ("ALIPAY".equals(info.paymentType)) {
            itemHolder.payTypeText.setText("支付宝支付");
        } else if ("APPPAY".equals(info.paymentType)||"WXPAY".equals(info.paymentType)) {
            // APPPAY and WXPAY share one label. Any other value, null included, falls to the
            // balance label.
            itemHolder.payTypeText.setText("微信支付    ");
        } else {
            itemHolder.payTypeText.setText("余额支付    ");
        }
        itemHolder.payAmountText.setText(AppHelper.formatYuanString(info.paidAmount) + "元");
        itemHolder.dateText.setText(info.createdDate);
        itemHolder.detailLayout.setVisibility(info.isOpen ? View.VISIBLE : View.GONE);
        // Both arrows are loaded on every bind. setCompoundDrawables draws with whatever bounds
        // the drawable has, so each arrow is first given bounds equal to its minimum width and
        // height.
        Drawable drawableBottom = MyApplication.getInstance().getResources().
                getDrawable(R.mipmap.ic_arraw_bottom_gary);
        drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
        Drawable drawableTop = MyApplication.getInstance().getResources().
                getDrawable(R.mipmap.ic_arraw_top_gary);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        // Open rows show the up arrow and closed rows the down arrow beside the date.
        if (info.isOpen) {
            itemHolder.dateText.setCompoundDrawables(null, null, drawableTop, null);
        } else {
            itemHolder.dateText.setCompoundDrawables(null, null, drawableBottom, null);
        }
        // Any invoiceAccessible value other than 1 hides the button.
        itemHolder.ticketButton.setVisibility(1 == info.invoiceAccessible ? View.VISIBLE : View.GONE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryItemHolder(inflater.inflate(R.layout.monthrent_history_list_item, parent, false));
    }
}
