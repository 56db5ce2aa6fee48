/*
 * Wraps the item list with an optional header view before it and a footer row after it, and maps
 * adapter positions to item indices. getItemViewType gives the header type 1001 and the footer
 * slot type 1002. For those types onCreateViewHolder wraps the stored view, and for any other type
 * it asks createItemViewHolder. onBindViewHolder shifts positions by one when a header is set and
 * passes only item rows to bindItem. getItemCount adds one row for each non-null extra view.
 */
package com.sina.weibo.xianzhi.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterListAdapter<T>
        extends BaseListAdapter {

    /**
     * header-footer view
     */
    public View mHeaderView;
    public View mFooterView;

    /**
     * Context
     */
    protected final Context mContext;

    /**
     * Layout inflater
     */
    protected LayoutInflater mInflater;

    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    /**
     * Create a new adapter
     *
     * @param context Context
     */
    public HeaderFooterListAdapter(final Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1001:
                return new ItemViewHolder(mHeaderView);
            case 1002:
                return new ItemViewHolder(mFooterView);
            default:
                return createItemViewHolder(parent, viewType);
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        int itemLayoutId = 0;

        final ItemViewHolder holder = new ItemViewHolder(mInflater.inflate(itemLayoutId, parent, false));
        // Listeners are attached only if they are set when the holder is created; holders created
        // earlier keep none.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getAdapterPosition();
                }
            });
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.getAdapterPosition();
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder myViewHolder = (ItemViewHolder) holder;
        // With a header and three items, positions 1 to 3 bind items 0 to 2. Position 0 is the
        // header, and position 4, where newPosition equals the data count, is the footer; both
        // return without binding.
        if (mHeaderView != null) {
            if (position == 0)
                return;
            int newPosition = position - 1;
            if (newPosition == getDataCount())
                return;

            bindItem(myViewHolder, newPosition, (T) mItems.get(newPosition));
        } else {
            // Without a header, the position equal to the item count is the footer row and is
            // skipped.
            if (position == mItems.size())
                return;
            bindItem(myViewHolder, position, (T) mItems.get(position));
        }
    }

    public abstract void bindItem(ItemViewHolder holder, int position, T item);

    @Override
    public final int getItemViewType(int position) {
        // Type selection follows the same position mapping as onBindViewHolder, so the two must
        // change together.
        if (mHeaderView != null) {
            if (position == 0) {
                return 1001;
            }
            int newPosition = position - 1;
            if (newPosition == mItems.size()) {
                return 1002;
            }
            // getItemType receives the item index, not the adapter position. A subclass returning
            // 1001 or 1002 would make onCreateViewHolder build a header or footer holder for that
            // item.
            return getItemType(newPosition);
        } else {
            if (position == mItems.size())
                return 1002;
            return getItemType(position);
        }
    }

    public abstract int getItemType(int position);

    @Override
    public int getItemCount() {
        // Three items, a header and no footer give 4. Position 4 is never requested, so the footer
        // slot that getItemViewType would report stays out of the list.
        int itemCount = getDataCount();
        if (mHeaderView != null) {
            itemCount++;
        }
        if (mFooterView != null) {
            itemCount++;
        }
        return itemCount;
    }

    /**
     * The listener interface for receiving item click events.
     */
    public interface OnItemClickListener {
    }

    /**
     * The listener interface for receiving item long click events.
     */
    public interface OnItemLongClickListener {
    }
}
