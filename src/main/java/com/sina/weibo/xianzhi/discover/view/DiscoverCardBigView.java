/*
 * Shows a big-style DiscoverCardInfo as a title row above a horizontally scrolling list of its
 * topics. initLayout builds that list with a LinearLayoutManager, a DiscoverSnapHelper and a
 * SlideBigAdapter. updateView fills the header texts and hands the card's topicList to the adapter
 * on each bind. Tapping the "more" text opens ChannelListActivity for the bound card's id.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.adapter.SlideBigAdapter;
import com.sina.weibo.xianzhi.discover.DiscoverSnapHelper;
import com.sina.weibo.xianzhi.discover.activity.ChannelListActivity;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.List;

public class DiscoverCardBigView extends BaseCardView<DiscoverCardInfo> {

    private static final String TAG = "DiscoverCardView";

    private TextView tvName;

    private TextView tvMore;

    private ImageView ivAllCategories;

    private SwipeRecyclerView recyclerView;

    /**
     * Holds the topics of whichever card was bound last; it is refilled on every updateView.
     */
    private SlideBigAdapter bigCardAdapter;

    private RecyclerView.LayoutManager bigLayoutManager;

    private DiscoverSnapHelper snapHelper;

    public DiscoverCardBigView(Context context) {
        this(context, null);
    }

    public DiscoverCardBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates into this view itself, so the layout's children become direct children of this
        // card.
        inflate(context, R.layout.ay, this);
        setOrientation(VERTICAL);
        // Adds 16dp of bottom padding only, to separate this card from the next one in the feed.
        setPadding(0, 0, 0, ScreenUtils.dpToPx(16.0F));
    }

    @Override
    protected void initLayout() {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.k7);
        bigCardAdapter = new SlideBigAdapter(context);
        bigLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setFocusableInTouchMode(false);
        snapHelper = new DiscoverSnapHelper(context);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(bigLayoutManager);
        recyclerView.setAdapter(bigCardAdapter);

        tvName = (TextView) findViewById(R.id.ov);
        tvMore = (TextView) findViewById(R.id.q4);
        ivAllCategories = (ImageView) findViewById(R.id.dk);
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelListActivity.class);
                // cardInfo is read when the tap happens, so it always opens the channel of the
                // most recently bound card.
                intent.putExtra("channelid", cardInfo.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void updateView(CardData data) {
        tvName.setText(cardInfo.name);
        tvMore.setText(cardInfo.iconName);
        // The icon shows only when iconName equals one fixed label. INVISIBLE keeps its space, so
        // the header does not shift between cards.
        if (TextUtils.equals(cardInfo.iconName, "全部分类")) {
            ivAllCategories.setVisibility(VISIBLE);
        } else {
            ivAllCategories.setVisibility(INVISIBLE);
        }
        List<TopicCardInfo> tmpTopiclist = cardInfo.topicList;
        if (tmpTopiclist != null) {
            // Replaces the adapter's items with this card's topics; notifyDataSetChanged then
            // rebinds every item, because the whole list may differ from the last card.
            bigCardAdapter.setItems(tmpTopiclist);
            new StringBuilder().append(bigCardAdapter.mItems.size());
            bigCardAdapter.notifyDataSetChanged();
        }
    }
}
