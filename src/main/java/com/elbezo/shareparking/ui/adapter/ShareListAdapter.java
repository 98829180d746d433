/*
 * Binds the user's shared parking spaces into a list with a status tag and per-row actions.
 * onBindViewHolder writes the park name, space code and validity text. It reduces flags to one
 * status value through AppHelper.highestModeBit and maps that value to a tag text, colour and
 * background, showing the share button for one status only. Holder listeners are attached once and
 * find their item by adapter position at event time. A tap opens a detail screen, the share button
 * opens period setup, and a long press offers deletion for two statuses.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.ShareSpaceInfo;
import com.elbezo.shareparking.ui.share.ShareDetailActivity;
import com.elbezo.shareparking.ui.share.ShareDetailUnreleasedActivity;
import com.elbezo.shareparking.ui.share.ShareListActivity;
import com.elbezo.shareparking.ui.share.ShareSetPeriodActivity;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.LogUtils;

public class ShareListAdapter extends BaseRecyclerAdapter<ShareSpaceInfo> {

    public ShareListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_list_item, parent, false);
        return new ShareListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareListViewHolder viewHolder = (ShareListViewHolder) holder;
        ShareSpaceInfo info = items.get(position);
        viewHolder.parkNameView.setText(info.parkName);
        viewHolder.spaceView.setText(info.code);
        String expireDate = info.expireDate;
        StringBuffer dateSb = new StringBuffer("有效期：");
        // userType 0 always reads as long-term; any other type shows expireDate, falling back to
        // long-term when it is empty.
        if (info.userType == 0 || TextUtils.isEmpty(expireDate)) {
            dateSb.append("长期有效");
        } else {
            dateSb.append(expireDate);
        }
        viewHolder.dateTimeView.setText(dateSb.toString());

        //设置状态
        int status = AppHelper.highestModeBit(info.flags);
        LogUtils.log("status===>" + status);
        String stateText = "";
        int stateColor = 0;
        int stateBg = 0;
        // Both buttons are hidden before the status check so a recycled row keeps no button from
        // an earlier item; only the 257 branch shows the share button again.
        viewHolder.shareButton.setVisibility(View.GONE);
        viewHolder.delayButton.setVisibility(View.GONE);
        if (0 == status) {
            stateText = "待审核";
            stateColor = context.getResources().getColor(R.color.orange);
            stateBg = R.drawable.tag_frame_orange;
        } else if (1 == status) {
            stateText = "已发布";
            stateColor = context.getResources().getColor(R.color.green);
            stateBg = R.drawable.tag_frame_green;
        } else if (64 == status) {
            stateText = "租用中";
            stateColor = context.getResources().getColor(R.color.green);
            stateBg = R.drawable.tag_frame_green;
        } else if (2 == status) {
            stateText = "已拒绝";
            stateColor = context.getResources().getColor(R.color.red);
            stateBg = R.drawable.tag_frame_red;
        } else if (32 == status) {
            stateText = "暂停中";
            stateColor = context.getResources().getColor(R.color.red);
            stateBg = R.drawable.tag_frame_red;
        } else if (129 == status) {
            stateText = "已过期";
            stateColor = context.getResources().getColor(R.color.text_xlight_gary);
            stateBg = R.drawable.tag_frame_xlight_gray;
        } else if (257 == status) {
            stateText = "待发布";
            stateColor = context.getResources().getColor(R.color.text_blue);
            stateBg = R.drawable.tag_frame_blue;
            viewHolder.shareButton.setVisibility(View.VISIBLE);
        } else if (513 == status) {
            stateText = "已失效";
            stateColor = context.getResources().getColor(R.color.text_xlight_gary);
            stateBg = R.drawable.tag_frame_xlight_gray;
        }

        // A status outside the listed values leaves the text empty and the colour and background
        // at 0, which hides the tag.
        if (TextUtils.isEmpty(stateText) || stateColor == 0 || stateBg == 0) {
            viewHolder.stateView.setVisibility(View.GONE);
        } else {
            viewHolder.stateView.setText(stateText);
            viewHolder.stateView.setTextColor(stateColor);
            viewHolder.stateView.setBackgroundResource(stateBg);
            viewHolder.stateView.setVisibility(View.VISIBLE);
        }
    }

    class ShareListViewHolder extends RecyclerView.ViewHolder {

        TextView parkNameView;
        TextView spaceView;
        TextView stateView;
        Button shareButton;
        TextView dateTimeView;
        Button delayButton;

        public ShareListViewHolder(View itemView) {
            super(itemView);
            parkNameView = (TextView) itemView.findViewById(R.id.tv_park_name);
            spaceView = (TextView) itemView.findViewById(R.id.tv_space);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            shareButton = (Button) itemView.findViewById(R.id.btn_share);
            dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
            delayButton = (Button) itemView.findViewById(R.id.btn_delay);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time; a null entry ends the click.
                    ShareSpaceInfo info = items.get(getAdapterPosition());
                    if (info == null) {
                        return;
                    }
                    LogUtils.log("skip===>" + ((info.flags & 1) == 1));
                    if (context instanceof ShareListActivity) {
                        ShareListActivity activity = (ShareListActivity) context;
                        // A postId above 0 opens ShareDetailActivity, otherwise
                        // ShareDetailUnreleasedActivity. Both use REQUEST_ADD_SPACE, so
                        // ShareListActivity receives either result under that one code. Neither
                        // opens unless the context is a ShareListActivity.
                        if (info.postId > 0) {
                            activity.startActivityForResult(ShareDetailActivity.newIntent(context, info.id), ShareListActivity.REQUEST_ADD_SPACE);
                        } else {
                            activity.startActivityForResult(ShareDetailUnreleasedActivity.newIntent(context, info.id), ShareListActivity.REQUEST_ADD_SPACE);
                        }

                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareSpaceInfo info = items.get(getAdapterPosition());
                    if (info == null) {
                        return;
                    }
                    // An expiry date is passed only for userType 1 with a non-empty expireDate;
                    // every other case passes null.
                    String expireDate = (1 == info.userType && !TextUtils.isEmpty(info.expireDate)) ? info.expireDate : null;
                    context.startActivity(ShareSetPeriodActivity.createIntent(context, info.id, info.parkId, false, expireDate));
                }
            });

            delayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShareSpaceInfo info = items.get(getAdapterPosition());
                    if (info == null) {
                        return true;
                    }
                    // The status is recomputed from flags at press time; only 2 and 129 ask
                    // ShareListActivity to confirm deleting by id and code.
                    int status = AppHelper.highestModeBit(info.flags);
                    if (2 == status || 129 == status) {
                        if (context instanceof ShareListActivity) {
                            ShareListActivity activity = (ShareListActivity) context;
                            activity.showDeleteConfirm(info.id, info.code);
                        }
                    }
                    // Returns true in every case, including a null item, so the long press is
                    // consumed and no click follows it.
                    return true;
                }
            });
        }
    }
}
