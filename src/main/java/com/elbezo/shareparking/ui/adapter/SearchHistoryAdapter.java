/*
 * Lists earlier searches and returns a tapped one to SearchActivity. Rows show
 * SearchInfo.getSearch(). As in the suggestion list, the click listener is attached once per
 * holder and finds its item by the current adapter position.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.SearchInfo;
import com.elbezo.shareparking.ui.park.SearchActivity;

public class SearchHistoryAdapter extends BaseRecyclerAdapter<SearchInfo> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.park_search_history_item, parent, false);
        return new SearchHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchInfo info = items.get(position);

        SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) holder;
        viewHolder.textView.setText(info.getSearch());
    }

    class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored SearchInfo itself is passed on, not a rebuilt one. Nothing
                    // happens when the context is not a SearchActivity.
                    SearchInfo item = items.get(getAdapterPosition());
                    if (context instanceof SearchActivity) {
                        SearchActivity searchActivity = (SearchActivity) context;
                        searchActivity.returnResult(item);
                    }
                }
            });
        }
    }
}
