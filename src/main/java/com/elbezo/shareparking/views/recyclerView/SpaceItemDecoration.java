/*
 * Sets offsets only and draws nothing, so the space shows the list's own background.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space below each item of a vertical list; with includeTop the first item gets the same
 * space above it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean includeTop;

    public SpaceItemDecoration(int space) {
        this(space, false);
    }

    public SpaceItemDecoration(int space, boolean includeTop) {
        this.space = space;
        this.includeTop = includeTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        // getChildAdapterPosition counts positions in the RecyclerView's own adapter. With a
        // header wrapper, the top space therefore goes to the first header rather than the first
        // item. NO_POSITION gets no top space.
        if (includeTop && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
