/*
 * Turns a list of notice cards into views. getItemType reports each item's card type,
 * createItemViewHolder picks the view class for that type, and bindItem hands the item to that
 * view. Every item in mItems must be a BaseCardInfo, because both getItemType and bindItem cast to
 * it.
 */
package com.sina.weibo.xianzhi.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.profile.view.NoticeCardView;
import com.sina.weibo.xianzhi.profile.view.NoticePraiseCardView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.NoticeInfo;

public final class NoticeCardAdapter extends HeaderFooterListAdapter {
    /**
     * A fixed source value passed into every CardData this adapter builds.
     */
    private int cardSource = 4105;

    public NoticeCardAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemType(int position) {
        return ((BaseCardInfo) this.mItems.get(position)).getCardType();
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseCardView<NoticeInfo> noticeCardView;
        switch (viewType) {
            // Type 23 gets NoticePraiseCardView; every other type, including unknown ones, falls
            // back to NoticeCardView.
            case 23:
                noticeCardView = new NoticePraiseCardView(this.mContext);
                break;
            default:
                noticeCardView = new NoticeCardView(this.mContext);
                break;
        }
        return new ItemViewHolder(noticeCardView);
    }

    @Override
    public final void bindItem(ItemViewHolder itemViewHolder, int position, Object data) {
        BaseCardInfo info = (BaseCardInfo) data;
        ((BaseCardView) itemViewHolder.itemView).update(new CardData(info, position, cardSource));
    }
}
