/*
 * StickyHeaderDecoration compares the ids of neighbouring positions to find where groups start. It
 * keeps one header holder per id and rebinds that holder before each use.
 */
package com.elbezo.shareparking.views.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into groups, each shown under a header by StickyHeaderDecoration.
 * Items with the same header id form one group.
 */
public interface RecyclerHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
