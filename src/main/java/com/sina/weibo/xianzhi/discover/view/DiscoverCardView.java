/*
 * Card in the discover list that shows a category title, a "more" label and a horizontally
 * scrolling list of topics. initLayout creates two layout manager and adapter pairs once.
 * updateView picks one pair from the card's style and loads the topic list into it. updateView
 * relies on fields set in initLayout, so it must run after initLayout.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.adapter.CardViewHolder;
import com.sina.weibo.xianzhi.discover.DiscoverSnapHelper;
import com.sina.weibo.xianzhi.discover.adapter.BigCardAdapter;
import com.sina.weibo.xianzhi.discover.adapter.SmallCardAdapter;
import com.sina.weibo.xianzhi.discover.activity.ChannelListActivity;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.List;

public class DiscoverCardView extends BaseCardView<DiscoverCardInfo> {

    private static final String TAG = "DiscoverCardView";
    private SwipeRecyclerView recyclerView;

    private RecyclerView.LayoutManager smallLayoutManager;
    private RecyclerView.LayoutManager bigLayoutManager;

    private BigCardAdapter bigCardAdapter;
    private SmallCardAdapter smallCardAdapter;

    private DiscoverSnapHelper snapHelper;

    private TextView tvName;
    private TextView tvMore;
    private ImageView ivAllCategories;

    public DiscoverCardView(Context context) {
        this(context,null);
    }

    /**
     * Inflates the card layout into this view and adds 16dp of bottom padding, converted to
     * pixels.
     */
    public DiscoverCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflate(context,R.layout.card_discover,this);
        setOrientation(VERTICAL);

        setPadding(0,0,0,ScreenUtils.dp2px(16.0F));
    }

    @Override
    protected void initLayout(DiscoverCardInfo discoverCardInfo) {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerview_discover_card);

        bigCardAdapter = new BigCardAdapter(context);
        smallCardAdapter = new SmallCardAdapter(context);

        bigLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);
        // Three horizontal spans lay the topics out in three rows that scroll sideways. For
        // example, nine topics form three columns of three.
        smallLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL,false);

        recyclerView.setFocusableInTouchMode(false);

        // The snap helper is attached once, and it keeps working when the layout manager is
        // swapped later.
        snapHelper = new DiscoverSnapHelper(context);
        snapHelper.attachToRecyclerView(recyclerView);

        tvName = (TextView) findViewById(R.id.tv_category_name);
        tvMore = (TextView) findViewById(R.id.tv_find_more);
        ivAllCategories = (ImageView) findViewById(R.id.iv_all_categories);

        // The click reads cardInfo when it happens, so it sends the id of the card bound at that
        // moment, not the one bound at setup.
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelListActivity.class);
                intent.putExtra("channel_id",cardInfo.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void updateView(CardViewHolder holder) {
        tvName.setText(cardInfo.name);
        tvMore.setText(cardInfo.iconName);
        // The icon appears only when the label equals this literal. INVISIBLE keeps its space, so
        // the header layout does not shift between cards.
        if (TextUtils.equals(cardInfo.iconName,"全部分类")) {
            ivAllCategories.setVisibility(VISIBLE);
        } else {
            ivAllCategories.setVisibility(INVISIBLE);
        }

        // A style other than "big" or "small" leaves the layout manager, adapter and data as the
        // last bound card set them.
        if(TextUtils.equals(cardInfo.style,"big")){
            recyclerView.setLayoutManager(bigLayoutManager);
            recyclerView.setAdapter(bigCardAdapter);

            List<TopicCardInfo> topicList = cardInfo.topicList;
            // A null topic list leaves the adapter holding the previous card's topics.
            if(topicList != null){
                bigCardAdapter.setData(topicList);
                new StringBuilder().append(bigCardAdapter.dataList.size());
                // Because the whole list is replaced, the full-refresh notify is used rather than
                // per-item updates.
                bigCardAdapter.notifyDataSetChanged();
            }
        } else if(TextUtils.equals(cardInfo.style,"small")){
            recyclerView.setLayoutManager(smallLayoutManager);
            recyclerView.setAdapter(smallCardAdapter);

            List<TopicCardInfo> topicList = cardInfo.topicList;
            if(topicList != null){
                // Same path as the big style, but items go through the three-row grid adapter.
                smallCardAdapter.setData(topicList);
                new StringBuilder().append(smallCardAdapter.dataList.size());
                smallCardAdapter.notifyDataSetChanged();
            }
        }

    }
}
