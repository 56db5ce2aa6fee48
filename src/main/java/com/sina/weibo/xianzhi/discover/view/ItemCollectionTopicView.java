/*
 * Binds one TopicCardInfo to a tile with an image, a title, a follower count and a FollowButton;
 * tapping the tile opens TopicDetailActivity for its cardId. The follow button's listener writes
 * the new state back into the TopicCardInfo, so a later rebind shows it. A change to followed with
 * pushNoticePop set also runs the push-permission check and shows the push notice view.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

public class ItemCollectionTopicView extends BaseCardView<TopicCardInfo> {

    private static final String TAG = "ItemCollectionTopicView";

    private RoundedImageView ivTopicImage;

    private TextView tvMainTitle;

    private TextView tvSummary;

    private FollowButton followButton;

    protected int position = -1;

    public ItemCollectionTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.bi, this);
    }

    public ItemCollectionTopicView(Context context) {
        this(context, null);
    }

    @Override
    protected void initLayout() {
        ivTopicImage = (RoundedImageView) findViewById(R.id.e1);
        tvMainTitle = (TextView) findViewById(R.id.ou);
        tvSummary = (TextView) findViewById(R.id.os);
        followButton = (FollowButton) findViewById(R.id.ag);
        // cardInfo is read at tap time, so the intent carries the cardId of whatever card is bound
        // then.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("cardid", cardInfo.cardId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void updateView(CardData data) {
        if (cardInfo != null) {
            // Views are filled only when image URL, title and summary are all non-null. Otherwise
            // they keep whatever a previous bind showed.
            if (cardInfo.thumbUrl != null && cardInfo.title != null && cardInfo.summary != null) {
                ImageOptions options = ImageConfig.getInstance().getDefaultOptions();
                ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl, ivTopicImage, options);
                tvMainTitle.setText(cardInfo.title);
                // The summary view shows the follower count plus a fixed suffix, not the summary
                // text itself.
                tvSummary.setText(cardInfo.followCount + "人关注");
                followButton.updateState(cardInfo.followed);
                // A new follow request factory is set on each bind, with the fixed type
                // "topic_follow", this card's id and "0".
                followButton.setFollowManager(new FollowRequestFactory("topic_follow", cardInfo.cardId, "0"));
                followButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(boolean followed) {
                        // Updates the same TopicCardInfo object, so the state survives scrolling
                        // and rebinding.
                        cardInfo.followed = followed;
                        if (followed && cardInfo.pushNoticePop) {
                            PushPermissionHelper.checkSecondaryPrompt();
                            PushNoticeView.showNotice(context, cardInfo.cardId, cardInfo.pushNotice);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setCardInfo(TopicCardInfo cardInfo) {
        super.setCardInfo(cardInfo);
    }
}
