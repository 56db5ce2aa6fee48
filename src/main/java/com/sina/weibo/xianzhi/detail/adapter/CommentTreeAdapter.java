/*
 * Adapter for one comment thread. The first item is shown as the root comment in a
 * CommentRootCardView, and every later item as a reply in a CommentReplyView. Binding wraps each
 * model in a CardData with its position and the same fixed arguments as the detail list.
 */
package com.sina.weibo.xianzhi.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.view.CommentReplyView;
import com.sina.weibo.xianzhi.detail.view.CommentRootCardView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * 评论的详细
 */
public final class CommentTreeAdapter extends HeaderFooterListAdapter {

    /**
     * Row type ids are chosen by position only, never from item data: position 0 maps to 10001 and
     * position 3 to 10002. They are not reassigned here.
     */
    private static int ROOT_TYPE  = 10001;
    private static int REPLY_TYPE = 10002;

    public CommentTreeAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemType(int position) {
        return position == 0 ? ROOT_TYPE : REPLY_TYPE;
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROOT_TYPE) {
            return new ItemViewHolder(new CommentRootCardView(mContext));
        } else {
            return new ItemViewHolder(new CommentReplyView(mContext));
        }
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position, Object item) {
        BaseCardInfo model = (BaseCardInfo) item;
        BaseCardView itemView = (BaseCardView) holder.itemView;
        // Every item must be a BaseCardInfo and every view a BaseCardView, or the casts throw.
        CardData data = new CardData(model, position, 4100, true, false);
        itemView.update(data);
    }
}
