/*
 * Lists NoticeActivityModel.ActivityInfo entries, each with title, date, summary and an optional
 * image. onBindViewHolder fills the row from the inherited items list. A click opens WebActivity
 * on the entry's outLink and passes its title, summary, share link and image link along.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.NoticeActivityModel;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeActivityAdapter extends BaseRecyclerAdapter<NoticeActivityModel.ActivityInfo> {
    /**
     * One shared ImageLoader singleton, used for each row's picture.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public NoticeActivityAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActivityHolder(inflater.inflate(R.layout.notice_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityHolder activityHolder = (ActivityHolder) holder;
        NoticeActivityModel.ActivityInfo model = items.get(position);
        activityHolder.titleView.setText(model.title);
        activityHolder.dateView.setText(model.createdDate);
        activityHolder.summaryView.setText(model.summary);
        // Visibility is set in both branches because holders are recycled. An entry without an
        // image link hides the view instead of showing the previous row's picture.
        if (TextUtils.isEmpty(model.imageLink)) {
            activityHolder.imageView.setVisibility(View.GONE);
        } else {
            activityHolder.imageView.setVisibility(View.VISIBLE);
            // Image links are loaded as given, with no base URL prefix, unlike the bank icons in
            // MyBankListAdapter.
            imageLoader.displayImage(model.imageLink, activityHolder.imageView, ImageOptions.defaultOptions);
        }

    }

    class ActivityHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView summaryView;
        ImageView imageView;

        public ActivityHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            summaryView = (TextView) itemView.findViewById(R.id.tv_content);
            imageView = (ImageView) itemView.findViewById(R.id.iv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read by the holder's position at click time, not the position
                    // it was bound at.
                    NoticeActivityModel.ActivityInfo model = items.get(getAdapterPosition());
                    // title fills two arguments, followed by summary, shareLink and imageLink; the
                    // final flag is true, as in NoticeAdapter's web branch.
                    context.startActivity(WebActivity.createShareIntent(context, model.outLink, model.title, model.title, model.summary, model.shareLink, model.imageLink,true));
                }
            });
        }
    }
}
