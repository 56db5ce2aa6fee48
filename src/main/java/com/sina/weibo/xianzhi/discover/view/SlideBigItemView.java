/*
 * Shows one topic card as a large image with a title and summary, and opens a topic screen when
 * tapped. The constructor inflates the layout into this view. initLayout looks up the child views
 * and installs the click handler, and updateView fills them from the cardInfo held by
 * BaseCardView. The click handler reads cardInfo when the tap happens, so it uses whichever card
 * was bound most recently.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.activity.TopicCollectionActivity;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class SlideBigItemView extends BaseCardView<TopicCardInfo> {

    private static final String TAG = SlideBigItemView.class.getSimpleName();

    private TaggedImageView ivTopicImage;
    private TextView tvMainTitle;
    private TextView tvSummary;

    protected int position = -1;

    public SlideBigItemView(Context context) {
        this(context, null);
    }

    public SlideBigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored for later use by the click handler, to start activities, and by the image load in
        // updateView.
        this.context = context;
        View.inflate(context, R.layout.az, this);
    }

    @Override
    protected void initLayout() {
        ivTopicImage = (TaggedImageView) findViewById(R.id.dv);
        tvMainTitle = (TextView) findViewById(R.id.qs);
        tvSummary = (TextView) findViewById(R.id.so);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card whose type is exactly "aggregation" opens the collection screen with both
                // its card id and url. Any other type, including null, opens the detail screen
                // with the card id only.
                if (TextUtils.equals(cardInfo.type, "aggregation")) {
                    Intent intent = new Intent(context, TopicCollectionActivity.class);
                    intent.putExtra("cardid", cardInfo.cardId);
                    intent.putExtra("topic_url", cardInfo.url);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TopicDetailActivity.class);
                    intent.putExtra("cardid", cardInfo.cardId);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void updateView(CardData data) {

        // A missing field returns before anything is set, so the image and both texts keep
        // whatever they showed before.
        if (cardInfo == null || cardInfo.originUrl == null || cardInfo.title == null || cardInfo.summary == null) {
            return;
        }

        ImageOptions imageOptions = ImageConfig.getInstance().getDefaultOptions();

        // The large view loads originUrl, while the small item view loads thumbUrl.
        ImageManager.getInstance().loadWithListener(context, cardInfo.originUrl, ivTopicImage, imageOptions);

        tvMainTitle.setText(cardInfo.title);
        tvSummary.setText(cardInfo.summary);
    }

    @Override
    public void setCardInfo(TopicCardInfo cardInfo) {
        super.setCardInfo(cardInfo);
    }
}
