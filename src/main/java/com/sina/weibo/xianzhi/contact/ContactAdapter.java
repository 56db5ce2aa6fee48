/*
 * Adapter for the contact list with a single row type: every row is an ItemContactUserView, and
 * binding wraps the item in a CardData carrying its position and page id 0, then hands it to the
 * row's update.
 */
package com.sina.weibo.xianzhi.contact;

import android.content.Context;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class ContactAdapter extends HeaderFooterListAdapter {

    private static final String TAG = ContactAdapter.class.getSimpleName();

    @Override
    public final int getItemType(int position) {
        // One view type for all rows, so createItemViewHolder ignores its type argument.
        return 0;
    }

    @Override
    public final ItemViewHolder createItemViewHolder(
            ViewGroup parent, int type) {
        ItemContactUserView itemView = new ItemContactUserView(mContext);
        return new ItemViewHolder(itemView);
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position,
            Object item) {
        BaseCardInfo info = (BaseCardInfo)item;
        // Any exception from the casts or the row update is swallowed, so one bad item does not
        // stop the rest of the list from binding.
        try {
            @SuppressWarnings("unchecked")
            BaseCardView<BaseCardInfo> recommendUserLayout = (BaseCardView<BaseCardInfo>)holder.itemView;
            CardData base = new CardData(info, position, 0);
            recommendUserLayout.update(base);
        } catch (Exception e) {
        }
    }

    public ContactAdapter(Context context) {
        super(context);
    }
}
