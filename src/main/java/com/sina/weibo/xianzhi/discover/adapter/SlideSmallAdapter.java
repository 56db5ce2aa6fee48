/*
 * Binds each item into a SlideSmallItemView with 20dp margins on both sides. The CardData it
 * passes carries the cardType given to the constructor.
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.view.SlideSmallItemView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class SlideSmallAdapter extends HeaderFooterListAdapter {

	private static final String TAG = SlideSmallAdapter.class.getSimpleName();

	/**
	 * Set once in the constructor and passed into every CardData this adapter builds.
	 */
	protected int cardType;

	public SlideSmallAdapter(Context context, int cardType) {
		super(context);
		this.cardType = cardType;
	}

	public final int getCardType() {
		return cardType;
	}

	@Override
	public final int getItemType(int position) {
		return 0;
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		SlideSmallItemView slideSmallItemView = new SlideSmallItemView(mContext);
		return new ItemViewHolder(slideSmallItemView);
	}

	@Override
	public final void bindItem(ItemViewHolder vh, int position, Object obj) {
		BaseCardInfo CardInfo = (BaseCardInfo) obj;
		SlideSmallItemView slideItem = (SlideSmallItemView) vh.itemView;
        // New WRAP_CONTENT params with equal 20dp left and right margins are applied on each bind,
        // with no fixed width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenUtils.dpToPx(20.0F), 0, ScreenUtils.dpToPx(20.0F), 0);
        slideItem.setLayoutParams(params);
		// Unlike the other slide adapters, this passes the configured cardType instead of a fixed
		// 4102.
		slideItem.update(new CardData(CardInfo, position, cardType));
	}
}
