/*
 * Binds TopicGuideCardInfo items into CardTopicGuideView cards, with a single view type for every
 * item. bindItem gives each card 5 dp side margins and a 30 dp top margin. It adds an 80 dp bottom
 * margin to the cards in the last group of up to four, leaving space below the final group. That
 * group is found from the HeaderFooterListAdapter item count modulo 4. The card is then refreshed
 * from a CardData holding the item and its position.
 */
package com.sina.weibo.xianzhi.login.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.login.model.TopicGuideCardInfo;
import com.sina.weibo.xianzhi.login.view.CardTopicGuideView;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class TopicGuideAdapter extends HeaderFooterListAdapter {

    private final String tag = "TopicGuideAdapter";

    /**
     * Every item uses view type 0, so createItemViewHolder does not need to look at viewType.
     */
    @Override
    public int getItemType(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public TopicGuideAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A new card view is made for each holder, built with the adapter's context.
        CardTopicGuideView cardTopicGuideView = new CardTopicGuideView(mContext);
        return new ItemViewHolder(cardTopicGuideView);
    }

    @Override
    public void bindItem(ItemViewHolder itemholder, int position, Object obj) {
        TopicGuideCardInfo item = (TopicGuideCardInfo) obj;
        CardTopicGuideView guideView = (CardTopicGuideView) itemholder.itemView;
        // totalSize % 4 decides how many trailing items get the 80 dp bottom margin: a remainder
        // of 1, 2 or 3 marks that many, and 0 marks the last four. For example, 10 items leave
        // remainder 2, so positions 8 and 9 get 80 dp and positions 0 to 7 get 0 dp.
        int totalSize = super.getItemCount();
        if ((totalSize % 4) == 1) {
            if (position == totalSize - 1) {
                Log.e(tag, String.valueOf(position));
                // New LayoutParams are made on every bind, so a recycled view that once held a
                // last-group card loses the 80 dp margin when it is rebound higher in the list.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(80.0F));
                guideView.setLayoutParams(ll);
            } else {
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(0.0F));
                guideView.setLayoutParams(ll);
            }
        } else if ((totalSize % 4) == 2) {
            if (position == totalSize - 1 || position == totalSize - 2) {
                Log.e(tag, String.valueOf(position));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(80.0F));
                guideView.setLayoutParams(ll);
            } else {
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(0.0F));
                guideView.setLayoutParams(ll);
            }
        } else if ((totalSize % 4) == 3) {
            // With remainder 3, such as 7 items, positions 4 to 6 form the last group.
            if (position == totalSize - 1 || position == totalSize - 2 || position == totalSize - 3) {
                Log.e(tag, String.valueOf(position));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(80.0F));
                guideView.setLayoutParams(ll);
            } else {
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(0.0F));
                guideView.setLayoutParams(ll);
            }
        } else {
            // With remainder 0, the last four positions form the group; for example, 8 items give
            // positions 4 to 7.
            if (position == totalSize - 1 || position == totalSize - 2 || position == totalSize - 3 || position == totalSize - 4) {
                Log.e(tag, String.valueOf(position));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(80.0F));
                guideView.setLayoutParams(ll);
            } else {
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(5.0F), ScreenUtils.dpToPx(0.0F));
                guideView.setLayoutParams(ll);
            }
        }
        // The card is refreshed only after its layout params are set, using a CardData built from
        // the item and this position.
        CardData cardData = new CardData(item, position, 0);
        ((CardTopicGuideView)itemholder.itemView).update(cardData);
    }
}
