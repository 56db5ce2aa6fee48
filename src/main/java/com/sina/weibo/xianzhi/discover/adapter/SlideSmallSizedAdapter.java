/*
 * Binds TopicCardInfo items into SlideSmallItemView with a fixed width of the screen width minus
 * 40dp, computed once on the first bind and cached in itemWidth. Positions 0 to 2 get a 20dp left
 * and 10dp right margin, the last three get only a 20dp right margin, and all others get a 10dp
 * right margin.
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.SlideSmallItemView;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class SlideSmallSizedAdapter extends HeaderFooterListAdapter {

    public SlideSmallSizedAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemType(int position) {
        return 0;
    }

    /**
     * 0 means not yet computed. Once set it is kept for the life of the adapter.
     */
    int itemWidth;

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        SlideSmallItemView slideSmallItemView = new SlideSmallItemView(mContext);
        return new ItemViewHolder(slideSmallItemView);
    }

    @Override
    public final void bindItem(ItemViewHolder vh, int position, Object obj) {
        TopicCardInfo cardInfo = (TopicCardInfo) obj;
        SlideSmallItemView slideItem = (SlideSmallItemView) vh.itemView;
        int itemCount = mItems.size();
        if (itemWidth == 0) {
            // Converts pixels to dp, subtracts 40dp and converts back. For example, a screen 360dp
            // wide gives items 320dp wide.
            itemWidth = ScreenUtils.dpToPx(ScreenUtils.pxToDp(ScreenUtils.getScreenWidth(mContext)) - 40);
        }

        // The first three positions are checked before the last three. With 5 items, positions 0
        // to 2 take this branch and 3 to 4 take the trailing one. With 7 items, position 3 is the
        // only middle item.
        if ((position == 0) || (position == 1) || (position == 2)) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ScreenUtils.dpToPx(20.0F), 0, ScreenUtils.dpToPx(10.0F), 0);
            params.width = itemWidth;
            slideItem.setLayoutParams(params);
        }
        else if ((position == itemCount - 1) || (position == itemCount - 2) || (position == itemCount - 3)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, ScreenUtils.dpToPx(20.0F), 0);
            params.width = itemWidth;
            slideItem.setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, ScreenUtils.dpToPx(10.0F), 0);
            params.width = itemWidth;
            slideItem.setLayoutParams(params);
        }
        // Binds with the fixed type 4102.
        slideItem.update(new CardData(cardInfo, position, 4102));
    }

}
