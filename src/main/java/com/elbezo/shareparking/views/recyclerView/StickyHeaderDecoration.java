/*
 * getItemOffsets opens a gap above each group's first item, as tall as its header. onDrawOver then
 * paints headers into those gaps after the items are drawn, so headers cover the items. Groups are
 * found by comparing the header ids of neighbouring positions, and itemPosition converts list
 * positions to the grouped adapter's positions. Header holders are cached by id and are rebound,
 * measured and laid out on every getHeader call, so a header's height follows its bound content.
 * The cache is never cleared.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each group of a vertical list, and keeps the header of
 * the group at the top pinned there until the next group's header pushes it up. In a list wrapped
 * by HeaderAndFooterRecyclerViewAdapter the wrapper's own header and footer views get none.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final RecyclerHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public StickyHeaderDecoration(RecyclerHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = itemPosition(parent, view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // The height comes from a header that getHeader has just measured, so the gap matches
            // what onDrawOver paints.
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // Holds the id of the last header drawn, so that later children of the same group are
        // skipped.
        long previousHeaderId = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = itemPosition(parent, child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // the first child on screen shows its group's header even in mid-group
            if (i != 0 && (headerId == previousHeaderId || !hasHeader(position))) {
                continue;
            }
            previousHeaderId = headerId;
            View header = getHeader(parent, position).itemView;
            int top = getHeaderTop(parent, child, header, position, i);
            canvas.save();
            // The header is placed at the child's left edge. save and restore keep this
            // translation from reaching the next header.
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutIndex) {
        int headerHeight = header.getHeight();
        // getY includes the child's translation, so the header follows item animations. For
        // example, a child at y 150 with a 48 px header gives a top of 102.
        int top = (int) child.getY() - headerHeight;
        if (layoutIndex == 0) {
            // pinned at the top, pushed up by the next group's first item
            long headerId = adapter.getHeaderId(position);
            int count = parent.getChildCount();
            // Finds the first later child that belongs to another group. Only that child can push
            // the pinned header.
            for (int i = 1; i < count; i++) {
                View next = parent.getChildAt(i);
                int nextPosition = itemPosition(parent, next);
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != headerId) {
                    int nextHeaderTop = (int) next.getY() - getHeader(parent, nextPosition).itemView.getHeight();
                    // For example, a header height of 48 and a next header top of 30 give -18, so
                    // the pinned header slides up by 18 as the next header arrives.
                    if (nextHeaderTop < headerHeight) {
                        return nextHeaderTop - headerHeight;
                    }
                    break;
                }
            }
            // Otherwise the pinned header stays at 0 or below the top edge, even when its child's
            // own top has scrolled off.
            top = Math.max(0, top);
        }
        return top;
    }

    /**
     * The position of the view's item in the grouped adapter, NO_POSITION for other rows.
     */
    private int itemPosition(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && parent.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) parent.getAdapter();
            position -= wrapper.getHeaderViewsCount();
            // Rows of the wrapper's own headers and footers fall outside this range. For example,
            // with one wrapper header, list position 0 becomes -1 and is dropped, while position 1
            // is item 0.
            if (position < 0 || position >= wrapper.getInnerAdapter().getItemCount()) {
                return RecyclerView.NO_POSITION;
            }
        }
        return position;
    }

    private boolean hasHeader(int position) {
        // A group starts at position 0 or wherever the id differs from the previous item's id.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        // Positions with the same id share one holder, which is rebound for each position.
        RecyclerView.ViewHolder holder = headerCache.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headerCache.put(key, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        // The width is the list's width less its horizontal padding. The height is unbounded, so
        // by default the header takes the height its content needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                header.getLayoutParams() == null ? ViewGroup.LayoutParams.MATCH_PARENT : header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                header.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // The header is laid out at 0,0; the drawing code moves the canvas to place it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }
}
