/*
 * Lays out every item of a BaseListAdapter as stacked children of a vertical LinearLayout, with no
 * scrolling or view recycling. setAdapter stores the adapter and rebuilds all children at once.
 * When dividers are shown it puts one above the first item and one after each item, so three items
 * give seven children. Divider color, height, showDivider and itemClickable are read only during
 * that rebuild, so they must be set before setAdapter to take effect. The click listeners are read
 * when a click happens and can be set at any time.
 */
package com.elbezo.shareparking.views.ListLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elbezo.shareparking.R;

public class ListLayout extends LinearLayout {

    /**
     * Height in pixels, passed straight to each divider's LayoutParams.
     */
    private int dividerHeight = 1;
    private int dividerColor = Color.GRAY;
    private Context context;
    private BaseListAdapter adapter;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private static final String dividerTag = "divider";
    private boolean showDivider = true;
    private boolean itemClickable = true;

    public interface OnItemClickListener {
        void onItemClick(View view, Object object, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, Object object, int position);
    }

    public ListLayout(Context context) {
        super(context);
        init(context);
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Replaces the Color.GRAY default with the app's line color, so any other color must come
        // from setDividerColor.
        dividerColor = getResources().getColor(R.color.line);
    }

    private void addItemViews() {
        View itemView;
        for (int i = 0; i < adapter.getCount(); i++) {
            itemView = adapter.getView(i);
            final Object item = adapter.getItem(i);
            if (itemClickable) {
                // Copied into a final local so each listener keeps its own index rather than the
                // loop variable.
                final int position = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, item, position);
                        }
                    }
                });
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onItemLongClick(view, item, position);
                        }
                        // Returning true consumes the long press, so a plain click is not also
                        // delivered for it.
                        return true;
                    }
                });
            }
            addView(itemView);
            // Each item is followed by its own divider, so the last item ends with one too.
            if (showDivider) {
                addView(getDivider());
            }
        }
    }

    private void refreshItems() {
        // A null adapter leaves the current children in place rather than clearing them.
        if (adapter == null)
            return;
        removeAllViews();
        if (showDivider) {
            addView(getDivider());
        }
        addItemViews();
    }

    private ImageView getDivider() {
        ImageView divider = new ImageView(context);
        divider.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
        divider.setBackgroundColor(dividerColor);
        divider.setTag(dividerTag);
        return divider;
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        refreshItems();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLongItemClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
