/*
 * Adapter that shows TopicUser items as ItemTrackObjectView cards with a single view type. Each
 * bind attaches two click handlers. One, on a child view, removes the row from the base class's
 * mItems. The other, on the card, opens the user's h5Url only when a given package is installed,
 * and otherwise shows a failure toast. lastHolder is overwritten with each holder created.
 */
package com.sina.weibo.xianzhi.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.topic.view.ItemTrackObjectView;

import java.util.ArrayList;

public final class TopicObjectAdapter extends HeaderFooterListAdapter {
    Context context;
    private ArrayList<BaseCardInfo> items = new ArrayList();

    public TopicObjectAdapter(Context context) {
        super(context);
        this.context = context;
    }

    private ItemViewHolder lastHolder;

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent,int viewType) {
        ItemTrackObjectView view = new ItemTrackObjectView(context);
        lastHolder = new ItemViewHolder(view);
        return lastHolder;
    }

    @Override
    public final void bindItem(ItemViewHolder holder,final int position,Object item) {
        // Items must be TopicUser, or this cast throws.
        final TopicUser user = (TopicUser) item;
        BaseCardView cardView = (BaseCardView) holder.itemView;

        cardView.update(new CardData(user, position, 0));
        // Removes the row at the position captured when it was bound, then tells both the adapter
        // and its data observers.
        holder.itemView.findViewById(R.id.hj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItems != null) {
                    mItems.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                }
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    // The card only opens a link when the named package is installed on the
                    // device.
                    boolean isWeiboInstalled = AppInfoUtils.isPackageInstalled(context, "com.sina.weibo");
                    if (!isWeiboInstalled) {
                        CustomToast.showFailedToast(context, "\u8bf7\u5148\u5b89\u88c5\u5fae\u535a");
                    } else {
                        if (user instanceof TopicUser) {
                            // Users with a null or empty h5Url do nothing on click.
                            String h5Url = user.h5Url;
                            if (!TextUtils.isEmpty(h5Url)) {
                                // The cast requires the adapter to be built with an Activity
                                // context.
                                UrlUtil.openUrl((Activity)context, h5Url, 0);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final int getItemType(int position) {
        return 0;
    }
}
