/*
 * Gives a sticky header decoration its section titles and boundaries for a list backed by a
 * HeaderFooterListAdapter's items. A new section starts wherever an item's TopicUser groupName
 * differs from the previous item's, and the header shows that groupName. currentItem and
 * previousItem are scratch fields overwritten on each call.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.detail.view.StickyHeaderDecoration;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

public final class TopicUserSectionAdapter extends StickyHeaderDecoration {

    private BaseActivity context;
    private HeaderFooterListAdapter dataSource;
    private Object currentItem;
    private Object previousItem;

    public TopicUserSectionAdapter(BaseActivity context, HeaderFooterListAdapter dataSource) {
        this(context);
        this.context = context;
        this.dataSource = dataSource;
    }

    /**
     * headerStartPosition is set here, and the public constructor always chains to this one, so
     * every instance gets it.
     */
    private TopicUserSectionAdapter(Context context) {
        super(context);
        headerStartPosition = 2;
    }

    @Override
    public String getHeaderTitle(int pos) {
        String title = "";
        // Returns an empty title for a missing or empty list, or when pos lies more than one past
        // the end.
        if (dataSource.mItems == null || dataSource.mItems.isEmpty() || dataSource.mItems.size() < pos)
            return title;
        // A pos equal to the size is clamped to the last item: with 5 items, pos 5 reads item 4.
        if (dataSource.mItems.size() == pos && pos > 0)
            pos -= 1;
        currentItem = dataSource.mItems.get(pos);
        if (currentItem instanceof TopicUser) {
            title = ((TopicUser) currentItem).groupName;
        }
        return title;
    }

    @Override
    public boolean isHotSectionStart(int pos) {
        boolean isHotSectionStart = false;
        // Position 0 always starts a section, even before the list is checked.
        if (pos == 0) {
            isHotSectionStart = true;
        } else if (dataSource.mItems == null || dataSource.mItems.size() <= pos) {
            return false;
        } else {
            currentItem = dataSource.mItems.get(pos);
            previousItem = dataSource.mItems.get(pos - 1);
            // If either neighbour is not a TopicUser, no boundary is reported. Two users with
            // groupNames "A" and "B" start a section, and "A" followed by "A" does not.
            if (currentItem instanceof TopicUser && previousItem instanceof TopicUser) {
                TopicUser currentUser = (TopicUser) currentItem;
                TopicUser previousUser = (TopicUser) previousItem;
                isHotSectionStart = !TextUtils.equals(currentUser.groupName, previousUser.groupName);
            }
        }
        return isHotSectionStart;
    }

    @Override
    public View createHeaderView(int pos) {

        // Inflated with no parent, so the root's layout params from XML are not applied. The title
        // comes from the same clamping rules as getHeaderTitle.
        View mHeader = LayoutInflater.from(context).inflate(R.layout.bm, null);
        ((TextView) mHeader.findViewById(R.id.q_)).setText(getHeaderTitle(pos));
        return mHeader;
    }
}
