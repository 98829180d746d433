/*
 * Keeps an in-memory list of items for an AdapterView and calls notifyDataSetChanged after each
 * change, so callers change data through these methods and the list redraws. Subclasses supply
 * getView and can use the context and inflater set up in the constructor. Item ids are simply
 * positions.
 */
package com.elbezo.shareparking.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Owned by the adapter and handed out live by getItems; changes made through that reference
     * skip notifyDataSetChanged.
     */
    private final List<T> items;

    public BaseListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * add element to the data set
     *
     * @param location where to put the element
     * @param item     the element
     */
    public void addAt(int location, T item) {
        items.add(location, item);
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and nothing is notified; otherwise the new items are appended after
     * the existing ones.
     */
    public void addAll(List<T> newData) {
        if (newData == null)
            return;
        items.addAll(newData);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void removeAt(int location) {
        items.remove(location);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> newData) {
        items.removeAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions past the end return null instead of throwing; with 3 items, position 3 gives
        // null.
        if (position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    /**
     * clear all data
     */
    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setItem(int idx, T item) {
        items.set(idx, item);
        notifyDataSetChanged();
    }

    /**
     * Clears first, so a null newData leaves the adapter empty, and notifies once for the whole
     * swap.
     */
    public void replaceAll(List<T> newData) {
        this.items.clear();
        if (newData != null) {
            this.items.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract View getView(int position, View view, ViewGroup container);
}
