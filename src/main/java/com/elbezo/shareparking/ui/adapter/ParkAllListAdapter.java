/*
 * Lists parks (SimpleParkInfo) grouped under letter headers, on a screen that returns the chosen
 * park to its caller. Through RecyclerHeaderAdapter, getHeaderId groups the rows, and
 * onCreateHeaderViewHolder and onBindHeaderViewHolder draw each group's letter.
 * findPositionByLetter lets a letter index jump to the first matching row. Tapping a row finishes
 * the hosting Activity with that park as its result; when showNotOpen is set, parks with
 * serviceStatus 0 are tagged and need a confirmation first.
 */
package com.elbezo.shareparking.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.SimpleParkInfo;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.views.recyclerView.RecyclerHeaderAdapter;

public class ParkAllListAdapter extends BaseRecyclerAdapter<SimpleParkInfo> implements RecyclerHeaderAdapter<ParkAllListAdapter.ParentHolder> {
    /**
     * When false, parks with serviceStatus 0 look and behave like open ones: they get no tag and
     * no confirmation dialog.
     */
    private boolean showNotOpen = true;

    public ParkAllListAdapter(Context context) {
        super(context);
    }

    public ParkAllListAdapter(Context context, boolean showNotOpen) {
        super(context);
        this.showNotOpen = showNotOpen;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the end are clamped to the last item; for example, with 10 items,
        // position 12 reads item 9's headerId.
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        return items.get(position).headerId;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParkHolder parkHolder = (ParkHolder) holder;

        SimpleParkInfo model = items.get(position);
        parkHolder.nameView.setText(model.name);
        if (showNotOpen && model.serviceStatus == 0) {
            parkHolder.notOpenTag.setVisibility(View.VISIBLE);
        } else {
            parkHolder.notOpenTag.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParkHolder(inflater.inflate(R.layout.share_park_list_item, parent, false));
    }

    /**
     * letter is compared with the upper-cased first character of firstLetter, so 'B' (66) matches
     * both "b…" and "B…". Returns the first matching index in list order, or -1 when nothing
     * matches.
     */
    public int findPositionByLetter(int letter) {
        int count = this.getItemCount();
        for (int i = 0; i < count; i++) {
            String firstLetter = this.items.get(i).firstLetter;
            if (!TextUtils.isEmpty(firstLetter) && firstLetter.length() > 0) {
                if (firstLetter.toUpperCase().charAt(0) == letter) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public ParentHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ParentHolder(inflater.inflate(R.layout.share_park_list_item_parent, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(ParentHolder holder, int position) {
        // The header text comes from the item's firstLetter, while grouping comes from its
        // headerId; these are two separate fields.
        SimpleParkInfo model = items.get(position);
        holder.letterView.setText(model.firstLetter);
    }

    class ParkHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView notOpenTag;

        public ParkHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv);
            notOpenTag = (TextView) itemView.findViewById(R.id.tv_not_open);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is ignored unless the context is an Activity and the holder's
                    // current position is valid and still inside items, since the row may have
                    // been removed after binding.
                    if (context instanceof Activity && getAdapterPosition() != RecyclerView.NO_POSITION
                            && getAdapterPosition() < items.size()) {
                        final Activity activity = (Activity) context;
                        final SimpleParkInfo model = items.get(getAdapterPosition());
                        if (showNotOpen && model.serviceStatus == 0) {
                            // Confirming with the continue button selects the park; the cancel
                            // button has no listener, so nothing is selected.
                            DialogHelper.createConfirmDialog(context, "提示",
                                    model.name + "暂未开始运营，车位将在正式运营前进行统一审核处理，感谢您的支持与理解。", "继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectPark(activity, model);
                                        }
                                    }, "取消", null);
                        } else {
                            selectPark(activity, model);
                        }
                    }
                }
            });
        }


        /**
         * Puts the park under the "data" extra, sets RESULT_OK and finishes, so the Activity that
         * started this screen for a result receives it.
         */
        private void selectPark(Activity activity, SimpleParkInfo model) {
            Intent intent = new Intent();
            intent.putExtra("data", model);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    class ParentHolder extends RecyclerView.ViewHolder {
        TextView letterView;

        public ParentHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
