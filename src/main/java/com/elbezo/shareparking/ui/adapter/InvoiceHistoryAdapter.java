/*
 * Binds each invoice history record into a list row that shows the amount, the date and a colored
 * status label. For electronic invoices that have a download link, tapping the row offers a dialog
 * to open or copy the link. The base adapter inflates invoice_history_list_item and calls convert
 * once for each bound item. The status text and color depend on both the digital flag and the
 * status code. The presence of a download link decides whether the row looks tappable.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.InvoiceHistoryModel;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 发票 历史记录
 */
public class InvoiceHistoryAdapter extends BaseQuickAdapter<InvoiceHistoryModel.InvoiceHistoryInfo, BaseViewHolder> {

    /**
     * Used for color lookups, for building the confirm dialog, for starting the browser intent and
     * for clipboard access.
     */
    private Context mContext;

    public InvoiceHistoryAdapter(Context context) {
        // The layout id passed to the superclass is the row layout the base adapter inflates for
        // every item.
        super(R.layout.invoice_history_list_item);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final InvoiceHistoryModel.InvoiceHistoryInfo item) {
        helper.setText(R.id.tv_money, AppHelper.formatYuanString(item.amount) + "元");
        String date = item.createdDateTime;
        // Keeps only the first ten characters of the timestamp, so a 19-character value shows just
        // its first 10. Null, empty or shorter values are shown unchanged.
        if (!TextUtils.isEmpty(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        helper.setText(R.id.tv_date, date);

        TextView tvState = helper.getView(R.id.tv_state);
        ImageView imageMore = helper.getView(R.id.iv_more);
        // 电子发票
        if (1 == item.digital) {
            // Electronic invoice codes map 1, 3 and 0 to the labels below. For any other code no
            // branch sets the label, so a recycled row keeps the text and color from the item it
            // showed before.
            if (1 == item.status) {
                tvState.setText("已开票");
                tvState.setTextColor(mContext.getResources().getColor(R.color.green));
            } else if (3 == item.status) {
                tvState.setText("已退回");
                tvState.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (0 == item.status) {
                tvState.setText("已提交");
                tvState.setTextColor(mContext.getResources().getColor(R.color.green));
            }
            // The row gets the arrow icon and selector background only when a link exists. The
            // click handler checks the same condition, so undecorated rows do nothing on tap.
            if (TextUtils.isEmpty(item.downloadLink)) {
                imageMore.setVisibility(View.GONE);
                helper.itemView.setBackgroundColor(Color.WHITE);
            } else {
                imageMore.setVisibility(View.VISIBLE);
                helper.itemView.setBackgroundResource(R.drawable.list_selector);
            }
        } else {
            // 纸质发票
            imageMore.setVisibility(View.GONE);
            // Paper invoices never show the arrow or pressed state. Their codes run 0, 1, 2, 3 and
            // are numbered differently from the electronic ones, so 1 here is not the same state
            // as 1 above.
            helper.itemView.setBackgroundColor(Color.WHITE);
            if (0 == item.status) {
                tvState.setText("待确认");
                tvState.setTextColor(mContext.getResources().getColor(R.color.orange));
            } else if (2 == item.status) {
                tvState.setText("已邮寄");
                tvState.setTextColor(mContext.getResources().getColor(R.color.green));
            } else if (1 == item.status) {
                tvState.setText("待邮寄");
                tvState.setTextColor(mContext.getResources().getColor(R.color.text_dark_gary));
            } else if (3 == item.status) {
                tvState.setText("已退回");
                tvState.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        // A new listener is attached on every bind so that it captures this row's current item. It
        // re-checks digital and downloadLink rather than relying on the row's visual state.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == item.digital && !TextUtils.isEmpty(item.downloadLink)) {
                    final String downloadLink = item.downloadLink;
                    DialogHelper.createConfirmDialog(mContext, "复制链接，浏览器打开下载PDF文件", item.downloadLink,
                            "点击查看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button hands the link to any app that handles
                                    // ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets startActivity
                                    // succeed even when mContext is not an Activity.
                                    Uri uri = Uri.parse(downloadLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            },
                            "复制链接", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The second button only puts the link on the clipboard
                                    // through AppHelper and opens nothing.
                                    AppHelper.copyToClipboard(mContext, downloadLink);
                                }
                            });
                }
            }
        });
    }
}
