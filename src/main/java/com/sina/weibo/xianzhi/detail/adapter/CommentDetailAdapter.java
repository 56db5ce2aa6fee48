/*
 * Adapter for the comment detail list that picks each row's view from its BaseCardInfo card type.
 * Type 17 becomes a CommentCardView, 19 a NoCommentCardView, 20 and 21 a NoNetCardView, and any
 * other type comes from CardViewFactory. Binding wraps each model in a CardData with its position
 * and fixed arguments. A weibo card at position 0 also gets its inner layout's padding adjusted.
 */
package com.sina.weibo.xianzhi.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.BaseWeiboCardView;
import com.sina.weibo.xianzhi.card.CardViewFactory;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.view.CommentCardView;
import com.sina.weibo.xianzhi.detail.view.NoCommentCardView;
import com.sina.weibo.xianzhi.detail.view.NoNetCardView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

public final class CommentDetailAdapter extends HeaderFooterListAdapter {

    public CommentDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemType(int position) {
        // Every item must be a BaseCardInfo, or the cast throws.
        BaseCardInfo cardInfo = (BaseCardInfo) mItems.get(position);
        return cardInfo.getCardType();
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Types 20 and 21 produce the same view class.
        if (viewType == 20) {
            return new ItemViewHolder(new NoNetCardView(mContext));
        } else if (viewType == 19) {
            return new ItemViewHolder(new NoCommentCardView(mContext));
        } else if (viewType == 21) {
            return new ItemViewHolder(new NoNetCardView(mContext));
        } else {
            BaseCardView itemView = null;
            switch (viewType) {
                case 17:
                    itemView = new CommentCardView(mContext);
                    break;
                default:
                    itemView = CardViewFactory.createCardView(mContext, viewType);
                    break;
            }
            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position, Object item) {
        BaseCardInfo model = (BaseCardInfo) item;
        BaseCardView itemView = (BaseCardView) holder.itemView;
        // The same fixed arguments are used for every row, so only the model and position differ
        // from one row to the next.
        CardData data = new CardData(model, position, 4100, true, false);
        itemView.update(data);
        //第一条原创微博需要微调
        if (position == 0 && itemView instanceof BaseWeiboCardView) {
            // Runs only when the card contains a layout with id h8. It sets left, top and right
            // padding from dimensions and sets the bottom padding to 0.
            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.h8);
            if (null != layout) {
                layout.setPadding((int)ResourceUtil.getDimension2(R.dimen.bi),
                        (int)ResourceUtil.getDimension2(R.dimen.bk),
                        (int)ResourceUtil.getDimension2(R.dimen.bj), 0);
            }
        }
    }
}
