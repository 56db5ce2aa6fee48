/*
 * Chooses a small or big discover card view for each item from that item's own card type. It binds
 * every item by wrapping it in a CardData with its position and the fixed value 4102.
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.DiscoverCardBigView;
import com.sina.weibo.xianzhi.discover.view.DiscoverCardSmallView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class DiscoverCardAdapter extends HeaderFooterListAdapter {
	
	private static final String TAG = DiscoverCardAdapter.class.getSimpleName();

	/**
	 * Protected with a default of 4102 and exposed through getCardType.
	 */
	protected int cardType = 4102;

	public DiscoverCardAdapter(Context context) {
		super(context);
	}

	public final int getCardType() {
		return cardType;
	}

	@Override
	public final int getItemType(int position) {
		// Each item must be a BaseCardInfo, or the cast throws. The view type returned here
		// becomes the viewType that createItemViewHolder receives.
		return ((BaseCardInfo) mItems.get(position)).getCardType();
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		// Only 0x19 (25) selects the small view; any other type falls through to the big view.
		if (viewType == 0x19) {
			DiscoverCardSmallView discoverCardSmallView = new DiscoverCardSmallView(mContext);
			return new ItemViewHolder(discoverCardSmallView);
		}
		DiscoverCardBigView discoverCardBigView = new DiscoverCardBigView(mContext);
		return new ItemViewHolder(discoverCardBigView);
	}

	@Override
	public final void bindItem(ItemViewHolder vh, int position, Object obj) {
		BaseCardInfo CardInfo = (BaseCardInfo) obj;
		BaseCardView itemView = (BaseCardView) vh.itemView;
		// Passes the literal 4102, not the cardType field, so changing cardType does not change
		// what is bound here.
		itemView.update(new CardData(CardInfo, position, 4102));
	}

}
