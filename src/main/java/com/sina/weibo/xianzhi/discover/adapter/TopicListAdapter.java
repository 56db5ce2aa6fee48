package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.ItemCollectionTopicView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * Vertical list of topics, one ItemCollectionTopicView per row. The topic type given at
 * construction (4113 own, 4114 followed) is the card type every row is bound with.
 */
public final class TopicListAdapter extends HeaderFooterListAdapter {

	private final int cardType;

	public TopicListAdapter(Context context, int topicType) {
		super(context);
		this.cardType = topicType;
	}

	@Override
	public final int getItemType(int position) {
		return 0;
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		ItemCollectionTopicView itemView = new ItemCollectionTopicView(mContext);
		return new ItemViewHolder(itemView);
	}

	@Override
	public final void bindItem(ItemViewHolder vh, int position, Object obj) {
		BaseCardInfo cardInfo = (BaseCardInfo) obj;
		ItemCollectionTopicView itemView = (ItemCollectionTopicView) vh.itemView;
		itemView.update(new CardData(cardInfo, position, cardType));
	}
}
