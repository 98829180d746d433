/*
 * Lists AMap input tips as search suggestions and hands a tapped one back to SearchActivity. Each
 * row shows the tip's name and district. The click listener is set once per holder and reads the
 * tip at the holder's current adapter position, so it follows rebinding without being reattached.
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
import com.amap.api.services.help.Tip;

public class SearchAssociateAdapter extends BaseRecyclerAdapter<Tip> {

    public SearchAssociateAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.park_search_associate_item, parent, false);
        return new SearchAssociateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Tip tip = items.get(position);

        SearchAssociateViewHolder viewHolder = (SearchAssociateViewHolder) holder;
        viewHolder.nameView.setText(tip.getName());
        viewHolder.districtView.setText(tip.getDistrict());
    }

    class SearchAssociateViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView districtView;

        public SearchAssociateViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv);
            districtView = (TextView) itemView.findViewById(R.id.tv_hint);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the adapter's context is a SearchActivity. In that
                    // case the tip's name, point latitude and longitude, and district are packed
                    // into a new SearchInfo and passed to returnResult.
                    if (context instanceof SearchActivity) {
                        SearchActivity searchActivity = (SearchActivity) context;
                        Tip tip = items.get(getAdapterPosition());
                        SearchInfo searchInfo = new SearchInfo(tip.getName(), tip.getPoint().getLatitude(),
                                tip.getPoint().getLongitude(), tip.getDistrict());
                        searchActivity.returnResult(searchInfo);
                    }
                }
            });
        }
    }
}
