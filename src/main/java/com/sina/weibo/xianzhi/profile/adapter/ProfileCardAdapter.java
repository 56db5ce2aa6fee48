/*
 * Renders profile list items with a single view type. Whether rows are topic rows or follow rows
 * is fixed once, by which constructor built the adapter.
 */
package com.sina.weibo.xianzhi.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.profile.view.ItemFollowListView;
import com.sina.weibo.xianzhi.profile.view.ItemTopicListView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public final class ProfileCardAdapter extends HeaderFooterListAdapter {
	boolean topicMode = false;
	public ProfileCardAdapter(Context context) {
		super(context);
	}
	/**
	 * The byte value is ignored; calling this overload is what turns topic mode on.
	 */
	public ProfileCardAdapter(Context context, byte b) {
		super(context);
		topicMode = true;
	}
	@Override
	public final int getItemType(int position) {
		// One type is enough because the row class depends only on topicMode, not on the item at
		// the position.
		return 0;
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		BaseCardView card;
		if (topicMode) {
			card = new ItemTopicListView(mContext);
		} else {
			// Reached only when topicMode is false, so the view always receives false here.
			card = new ItemFollowListView(mContext, topicMode);
		}
		return new ItemViewHolder(card);
	}

	@Override
	public final void bindItem(ItemViewHolder itemViewHolder, int position, Object data) {
		BaseCardInfo info = (BaseCardInfo) data;
		((BaseCardView) itemViewHolder.itemView).update(new CardData(info, position, 0));
	}
}
