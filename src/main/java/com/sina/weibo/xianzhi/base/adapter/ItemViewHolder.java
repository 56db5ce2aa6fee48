/*
 * Holder for one adapter row around the given view, created with an empty SparseArray for caching
 * child views.
 */
package com.sina.weibo.xianzhi.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * 缓存view
     */
    private SparseArray<View> mViews;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.mViews = new SparseArray<View>();
    }
}
