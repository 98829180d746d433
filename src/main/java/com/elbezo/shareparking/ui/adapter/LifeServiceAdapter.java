/*
 * Shows life-service entries in a grid where each entry's type field selects either a service tile
 * (0) or a category title (1). When the adapter is attached to a GridLayoutManager, titles span
 * three columns and tiles one. Binding fills a tile's name and icon, with the icon loaded by
 * Universal Image Loader, or fills a title's category text. Tapping a tile opens WebActivity with
 * the entry's jumpUrl and name. Any other type value gets the tile layout.
 */
package com.elbezo.shareparking.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseRecyclerAdapter;
import com.elbezo.shareparking.model.LifeServiceInfo;
import com.elbezo.shareparking.ui.WebActivity;
import com.elbezo.shareparking.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生活服务列表
 */
public class LifeServiceAdapter extends BaseRecyclerAdapter<LifeServiceInfo> {

    /**
     * Holds the library's shared singleton, which must be initialized before displayImage is
     * called.
     */
    private ImageLoader imageLoader;

    public LifeServiceAdapter(Context context) {
        super(context);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type is used directly as the view type, so onCreateViewHolder,
        // onBindViewHolder and getSpanSize all switch on the same codes.
        return items.get(position).type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only for a GridLayoutManager that is already set when the
        // adapter attaches; other layout managers keep their own sizing.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            // 分类标题占3列
                            return 3;
                        default:
                            // Unknown types fill one cell, matching the tile layout they receive
                            // in onCreateViewHolder.
                            return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // 0: 服务项, 1: 分类标题
        switch (type) {
            case 0:
                ServiceItemHolder itemHolder = (ServiceItemHolder) holder;
                itemHolder.name.setText(items.get(position).name);
                // The icon URL is loaded asynchronously into the ImageView with the app's default
                // display options.
                imageLoader.displayImage(items.get(position).icon, itemHolder.icon, ImageOptions.defaultOptions);
                break;
            case 1:
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.title.setText(items.get(position).category);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View itemView = inflater.inflate(R.layout.life_service_item, parent, false);
                holder = new ServiceItemHolder(itemView);
                break;
            case 1:
                View sectionView = inflater.inflate(R.layout.life_service_section, parent, false);
                holder = new SectionHolder(sectionView);
                break;
            // Unknown view types fall back to the tile layout, so a holder is always returned.
            default:
                View defaultView = inflater.inflate(R.layout.life_service_item, parent, false);
                holder = new ServiceItemHolder(defaultView);
                break;
        }
        return holder;
    }

    class ServiceItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public ServiceItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. That item's jumpUrl and name are passed
                    // to WebActivity.createIntent.
                    final int position = getAdapterPosition();
                    LifeServiceInfo info = items.get(position);
                    context.startActivity(WebActivity.createIntent(context, info.jumpUrl, info.name));
                }
            });
        }
    }

    class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;

        public SectionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
