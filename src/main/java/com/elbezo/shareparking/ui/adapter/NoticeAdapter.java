/*
 * Lists NoticeInfo messages in one of two modes fixed at construction. Mode 1 rows get a dark grey
 * title and open NoticeDetailActivity, while any other mode gets a red title and opens the notice
 * link in WebActivity. Each row also shows the date, the content and an unread dot. Opening an
 * unread notice first calls NoticeFragment.markRead with its id.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.NoticeModel;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.ui.notice.NoticeDetailActivity;
import com.elbezo.shareparking.ui.notice.NoticeFragment;

public class NoticeAdapter extends BaseRecyclerAdapter<NoticeModel.NoticeInfo> {
    /**
     * A value of 1 selects the detail-screen mode; every other value selects the web mode.
     */
    private int mode;
    /**
     * May be null; clicks then still open the notice, but nothing is marked read.
     */
    private NoticeFragment fragment;

    public NoticeAdapter(Context context, int mode, NoticeFragment fragment) {
        super(context);

        this.mode = mode;
        this.fragment = fragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeHolder(inflater.inflate(R.layout.notice_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeHolder noticeHolder = (NoticeHolder) holder;
        NoticeModel.NoticeInfo model = items.get(position);
        if (mode == 1) {
            noticeHolder.titleView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.text_dark_gary));
        } else {
            noticeHolder.titleView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.red));
        }

        noticeHolder.titleView.setText(model.title);
        noticeHolder.dateView.setText(model.createdDate);
        noticeHolder.contentView.setText(model.content);
        // The dot is hidden only when isRead is exactly 1. It uses INVISIBLE, so the row keeps the
        // dot's space, and the else branch shows it again on recycled holders.
        if (1 == model.isRead) {
            noticeHolder.unreadDot.setVisibility(View.INVISIBLE);
        }else{
            noticeHolder.unreadDot.setVisibility(View.VISIBLE);
        }

    }

    class NoticeHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        ImageView unreadDot;

        public NoticeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            unreadDot = (ImageView) itemView.findViewById(R.id.iv_notice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticeModel.NoticeInfo model = items.get(getAdapterPosition());
                    // Only unread items (isRead 0) trigger markRead, and this adapter does not set
                    // model.isRead itself.
                    if (model != null && model.isRead == 0) {
                        if(fragment!=null){
                            fragment.markRead(model.id);
                        }
                    }

                    if (1 == mode) {
                        context.startActivity(NoticeDetailActivity.createIntent(context, model));
                    } else {
                        // link fills both positions where NoticeActivityAdapter passes outLink and
                        // shareLink, content goes where it passes summary, and an empty string
                        // takes the image-link position.
                        context.startActivity(WebActivity.createShareIntent(context, model.link, model.title, model.title, model.content, model.link,"",true));
                    }


                }
            });
        }
    }
}
