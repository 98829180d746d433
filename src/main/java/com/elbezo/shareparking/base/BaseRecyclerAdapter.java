/*
 * Base adapter that owns a mutable list and keeps RecyclerView notifications in step with each
 * change: a full refresh for replace and clear, a range insert for appends, and a single removal
 * by position. Subclasses supply onCreateViewHolder and onBindViewHolder and use the inflater made
 * once from the constructor's context.
 */
package com.elbezo.shareparking.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter backed by its own list. Subclasses create and bind their view holders
 * from items; every change through these methods notifies the list.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Never null: replaceItems copies into it rather than replacing the list.
     */
    protected List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list; changes made through it must be notified by the caller.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * A null list just empties the adapter.
     */
    public void replaceItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        // A null or empty list is ignored, so no empty range is ever notified.
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Example: with 10 items, adding 5 notifies an insert of 5 starting at position 10.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // indexOf compares with equals, and only the first match is removed; an absent item is
        // ignored without a notification.
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
