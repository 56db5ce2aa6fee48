/*
 * Adapter that shows BaseCardInfo items as ItemTrackUserView cards with a single view type. It
 * hands the one OnSwitchChangedListener from its constructor to every view it creates, so switch
 * changes from all rows reach the same listener.
 */
package com.sina.weibo.xianzhi.topic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.topic.OnSwitchChangedListener;
import com.sina.weibo.xianzhi.topic.view.ItemTrackUserView;

public class TopicUserAdapter extends HeaderFooterListAdapter {
    private static final String TAG = TopicUserAdapter.class.getSimpleName();
    private OnSwitchChangedListener listener;

    public TopicUserAdapter(Context context, OnSwitchChangedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent,int viewType) {
        // Each new view gets the same shared listener.
        ItemTrackUserView view = new ItemTrackUserView(mContext,listener);
        return new ItemViewHolder(view);
    }

    @Override
    public final void bindItem(ItemViewHolder holder,int position,Object item) {
        // The item must be a BaseCardInfo. Exceptions thrown while updating the card are logged,
        // and the row is hidden so it does not show stale data.
        BaseCardInfo info = (BaseCardInfo) item;
        try {
            BaseCardView cardView = (BaseCardView) holder.itemView;
            cardView.update(new CardData(info, position, 0));
            // Visibility is set only after update returns, so a recycled row hidden earlier stays
            // hidden if this update throws too.
            holder.itemView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to update card at position " + position, e);
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemType(int position) {
        return 0;
    }
}
