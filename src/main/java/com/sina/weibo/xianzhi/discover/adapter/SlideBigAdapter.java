/*
 * Binds TopicCardInfo items into SlideBigItemView. It gives the first item a 20dp start margin,
 * the last item a 10dp end margin and every other item no margin. New layout params are set on
 * every bind, so a view reused from another position does not keep its old margins.
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.SlideBigItemView;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class SlideBigAdapter extends HeaderFooterListAdapter {

    public SlideBigAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemType(int position) {
        return 0;
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        SlideBigItemView slideBigItemView = new SlideBigItemView(mContext);
        return new ItemViewHolder(slideBigItemView);
    }

    @Override
    public final void bindItem(ItemViewHolder vh, int position, Object obj) {
        // Items must be TopicCardInfo, or the cast throws.
        TopicCardInfo cardInfo = (TopicCardInfo) obj;
        SlideBigItemView slideItem = (SlideBigItemView) vh.itemView;
        // Position 0 is checked first. In a one-item list that item gets the 20dp left margin and
        // no right margin.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ScreenUtils.dpToPx(20.0F), 0, 0, 0);
            slideItem.setLayoutParams(params);
        }
        else if (position == mItems.size() - 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, ScreenUtils.dpToPx(10.0F), 0);
            slideItem.setLayoutParams(params);
        }
        else {
            // Explicit zero margins are needed because a recycled view may still carry the first
            // or last item's params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            slideItem.setLayoutParams(params);
        }
        // Binds with the fixed type 4102 whatever the item's own type is.
        slideItem.update(new CardData(cardInfo, position, 4102));

    }

}
