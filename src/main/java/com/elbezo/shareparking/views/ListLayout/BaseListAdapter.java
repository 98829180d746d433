/*
 * Holds a context and a list of items for ListLayout, which reads getCount, getItem and the
 * abstract getView to build one child view per item. A null list counts as empty.
 */
package com.elbezo.shareparking.views.ListLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BaseListAdapter<T> {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract View getView(int position);

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list gives null, and an index outside the list throws from List.get.
     */
    public T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public LayoutInflater getInflater() {
        return context != null ? LayoutInflater.from(context) : null;
    }
}
