/*
 * Binds feed cards for a topic page and asks the loader for the next page when a load-more card is
 * bound.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.content.Context;

import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.mainfeed.MainFeedAdapter;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.BlockInfo;

public final class TopicCardAdapter extends MainFeedAdapter {
    private TopicCardLoader listener;

    public TopicCardAdapter(Context context, TopicCardLoader listener, int feedType) {
        super(context, feedType);
        this.listener = listener;
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position, final BaseCardInfo cardInfo) {
        final BaseCardView cardView = (BaseCardView) holder.itemView;
        // False only when a following item exists and is a BlockInfo. For example, position 4 of
        // 10 with a BlockInfo at 5 gives false, while the last position always gives true.
        final boolean isInTimeLine =
            !((position + 1 < getDataCount()) && mItems.get(position + 1) instanceof BlockInfo);
        cardView.update(new CardData(cardInfo, position, feedType, true, isInTimeLine));
        if (cardInfo instanceof LoadMoreInfo) {
          // Posted to the view's queue, so loadMore runs after the current bind rather than inside
          // it.
          cardView.post(new Runnable() {
            @Override
            public void run() {
              listener.loadMore((LoadMoreInfo) cardInfo);
            }
          });
        }
    }
}
