/*
 * Binds every item into an ItemCollectionTopicView, using a CardData built from the item, its
 * position and the cardType field.
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.ItemCollectionTopicView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class ItemCollectionAdapter extends HeaderFooterListAdapter{
	
	private static final String TAG = ItemCollectionAdapter.class.getSimpleName();

	/**
	 * Public with a default of 4115. It is read on each bind, so changing it affects only items
	 * bound afterwards.
	 */
	public int cardType = 4115;
	
	public ItemCollectionAdapter(Context context) {
		super(context);
	}

	@Override
	public final int getItemType(int position) {
		// Always 0, because this adapter creates only one kind of view.
		return 0;
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		ItemCollectionTopicView itemView = new ItemCollectionTopicView(mContext);
		return new ItemViewHolder(itemView);
	}

	@Override
	public final void bindItem(ItemViewHolder vh, int position, Object obj) {
		BaseCardInfo CardInfo = (BaseCardInfo) obj;
		ItemCollectionTopicView itemView = (ItemCollectionTopicView) vh.itemView;
		itemView.update(new CardData(CardInfo, position, cardType));
	}

}
