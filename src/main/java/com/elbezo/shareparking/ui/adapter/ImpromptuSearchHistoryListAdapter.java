/*
 * Lists previously searched plates as single-text rows; when the host is SearchActivity, tapping a
 * row passes that plate record back through fillPlate.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.view.View;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.ImpromptuSearchPlate;
import com.elbezo.shareparking.ui.impromptuOrder.SearchActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 用途：搜索历史车牌 展示
 */
public class ImpromptuSearchHistoryListAdapter extends BaseQuickAdapter<ImpromptuSearchPlate, BaseViewHolder> {
    /**
     * Used only to check that the host is SearchActivity.
     */
    Context context;

    public ImpromptuSearchHistoryListAdapter(Context context) {
        super(R.layout.textview_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ImpromptuSearchPlate searchPlate) {
        helper.setText(R.id.tv, searchPlate.plate);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host, a tap does nothing.
                if (context instanceof SearchActivity) {
                    ((SearchActivity) context).fillPlate(searchPlate);
                }
            }
        });
    }

}
