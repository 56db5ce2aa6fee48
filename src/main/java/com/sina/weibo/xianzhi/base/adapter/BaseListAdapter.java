/*
 * Keeps feed items in a public list that subclasses bind. The add, remove and set methods change
 * the list without notifying RecyclerView, so callers notify the adapter themselves.
 */
package com.sina.weibo.xianzhi.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T>
        extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Items
     */
    public final ArrayList<T> mItems = new ArrayList<T>();

    public final void addItem(int index, T item) {
        mItems.add(index, item);
    }

    public final void removeItem(int index) {
        mItems.remove(index);
    }

    public final void setItems(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    public int getDataCount() {
        return mItems.size();
    }

    /**
     * The adapter position serves as the id, so an item's id changes when items before it are
     * added or removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

}
