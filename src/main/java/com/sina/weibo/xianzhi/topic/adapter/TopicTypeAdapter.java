/*
 * Adapter that shows BaseCardInfo items as TopicTypeView cards with a single view type. Each bind
 * wraps the card update in a try, so a failing item hides its row instead of breaking the list.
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
import com.sina.weibo.xianzhi.topic.view.TopicTypeView;

public class TopicTypeAdapter extends HeaderFooterListAdapter {
    private static final String TAG = TopicTypeAdapter.class.getSimpleName();

    public TopicTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent,int viewType) {
        // mContext is the context held by HeaderFooterListAdapter.
        TopicTypeView view = new TopicTypeView(mContext);
        return new ItemViewHolder(view);
    }

    @Override
    public final void bindItem(ItemViewHolder holder,int position,Object item) {
        // The item must be a BaseCardInfo, because this cast sits outside the try. Failures inside
        // update are logged, and the row is hidden rather than keep what it last showed.
        BaseCardInfo info = (BaseCardInfo) item;
        try {
            BaseCardView cardView = (BaseCardView) holder.itemView;
            // Visibility is reset before updating, so a recycled row hidden after an earlier
            // failure shows again when this update succeeds.
            cardView.setVisibility(View.VISIBLE);
            cardView.update(new CardData(info, position, 0));
        } catch (Exception e) {
            Log.e(TAG, "bindItem failed at position " + position, e);
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemType(int position) {
        return 0;
    }
}
