/*
 * Shows a small-style DiscoverCardInfo as a title row above a horizontally scrolling grid of its
 * topics. initLayout builds the grid with a three-row horizontal GridLayoutManager, a
 * DiscoverSnapHelper and a SlideSmallSizedAdapter. updateView sets the header texts and swaps in
 * the card's topics on each bind. Tapping the "more" text opens ChannelListActivity with the bound
 * card's id.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.adapter.SlideSmallSizedAdapter;
import com.sina.weibo.xianzhi.discover.DiscoverSnapHelper;
import com.sina.weibo.xianzhi.discover.activity.ChannelListActivity;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.List;

public class DiscoverCardSmallView extends BaseCardView<DiscoverCardInfo> {

    private static final String TAG = "DiscoverCardView";

    private TextView tvName;

    private TextView tvMore;

    private ImageView ivAllCategories;

    private SwipeRecyclerView recyclerView;

    /**
     * Refilled from the bound card on every updateView.
     */
    private SlideSmallSizedAdapter smallCardAdapter;

    private RecyclerView.LayoutManager smallLayoutManager;

    private DiscoverSnapHelper snapHelper;

    public DiscoverCardSmallView(Context context) {
        this(context, null);
    }

    public DiscoverCardSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Uses the same layout resource as DiscoverCardBigView; only the layout manager and
        // adapter differ.
        inflate(context, R.layout.ay, this);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, ScreenUtils.dpToPx(16.0F));
    }

    @Override
    protected void initLayout() {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.k7);
        smallCardAdapter = new SlideSmallSizedAdapter(context);
        // A span count of 3 with horizontal orientation fills columns top to bottom. Example:
        // topics 0, 1 and 2 form the first column, and 3, 4 and 5 the second.
        smallLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setFocusableInTouchMode(false);
        snapHelper = new DiscoverSnapHelper(context);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(smallLayoutManager);
        recyclerView.setAdapter(smallCardAdapter);

        tvName = (TextView) findViewById(R.id.ov);
        tvMore = (TextView) findViewById(R.id.q4);
        ivAllCategories = (ImageView) findViewById(R.id.dk);
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelListActivity.class);
                // cardInfo is read at tap time, so a recycled view opens the channel of its
                // current card.
                intent.putExtra("channelid", cardInfo.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void updateView(CardData data) {
        tvName.setText(cardInfo.name);
        tvMore.setText(cardInfo.iconName);
        // The icon shows only for one fixed label; INVISIBLE keeps its space so the title row does
        // not reflow.
        if (TextUtils.equals(cardInfo.iconName, "全部分类")) {
            ivAllCategories.setVisibility(VISIBLE);
        } else {
            ivAllCategories.setVisibility(INVISIBLE);
        }

        List<TopicCardInfo> tmpTopiclist = cardInfo.topicList;
        if (tmpTopiclist != null) {
            // The whole grid is rebound, since a recycled view may have held another card's
            // topics.
            smallCardAdapter.setItems(tmpTopiclist);
            smallCardAdapter.notifyDataSetChanged();
        }
    }

}
