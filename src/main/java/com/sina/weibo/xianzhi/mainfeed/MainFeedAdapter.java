/*
 * Feeds BaseCardInfo items to card views, choosing each view by the item's card type. getItemType
 * supplies the type, and createItemViewHolder builds a view for it. bindItem wraps the item, its
 * position and the adapter's feedType in a CardData and passes it to the view's update. The
 * feedType given at construction is shared by every bind.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.CardBlockView;
import com.sina.weibo.xianzhi.card.CardLoadMoreView;
import com.sina.weibo.xianzhi.card.CardTopicDetailView;
import com.sina.weibo.xianzhi.card.CardTopicFeedView;
import com.sina.weibo.xianzhi.card.CardTrackHeaderView;
import com.sina.weibo.xianzhi.card.CardViewFactory;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.login.view.CardTopicGuideView;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class MainFeedAdapter extends HeaderFooterListAdapter<BaseCardInfo> {

	private static final String TAG = MainFeedAdapter.class.getSimpleName();
	public int feedType;

	public MainFeedAdapter(Context context, int feedType) {
		super(context);
		this.feedType = feedType;
	}

	@Override
	public final int getItemType(int position) {
		// The cast assumes mItems holds BaseCardInfo. The card type returned here is the viewType
		// later passed to createItemViewHolder.
		return ((BaseCardInfo) mItems.get(position)).getCardType();
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		Context context = this.mContext;
		BaseCardView view;
		// A few card types get a dedicated view class here. Every other type, including
		// unrecognised ones, is delegated to CardViewFactory.
		switch (viewType) {
			case 12:
				view = new CardTopicFeedView(context);
				break;
			case 13:
				view = new CardTopicDetailView(context);
				break;
			case 14:
				view = new CardBlockView(context);
				break;
			case 16:
				view = new CardLoadMoreView(context);
				break;
			case 18:
				view = new CardTopicGuideView(context);
				break;
			case 27:
				view = new CardTrackHeaderView(context);
				break;
			default:
				view = CardViewFactory.createCardView(context, viewType);
				break;
		}
		return new ItemViewHolder(view);
	}

	@Override
	public void bindItem(ItemViewHolder holder, int position, BaseCardInfo item) {
		// Any exception from update is caught and logged, so a card that fails to bind does not
		// stop the list from binding the others. The failed card is hidden rather than left
		// showing the previous item.
		holder.itemView.setVisibility(View.VISIBLE);
		try {
			((BaseCardView) holder.itemView).update(new CardData(item, position, feedType));
		} catch (Exception e) {
			Log.e(TAG, "bindItem failed at position " + position, e);
			holder.itemView.setVisibility(View.INVISIBLE);
		}

	}
}
