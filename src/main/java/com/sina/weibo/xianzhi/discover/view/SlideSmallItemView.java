/*
 * Shows one topic card as a small rounded thumbnail with a title, a one-line status and a follow
 * button, and opens the topic detail screen when tapped. initLayout finds the child views and
 * installs the click handler. updateView binds the image, the texts and the follow button from
 * cardInfo. Follow changes made with the button are written back into the same cardInfo, so the
 * next bind shows the new state.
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
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

public class SlideSmallItemView extends BaseCardView<TopicCardInfo> {

    private static final String TAG = SlideSmallItemView.class.getSimpleName();

    private RoundedImageView ivTopicImage;
    private TextView tvMainTitle;
    private TextView tvSummary;
    private FollowButton followButton;

    protected int position = -1;

    public SlideSmallItemView(Context context) {
        this(context, null);
    }

    public SlideSmallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the click handler, the image load and the push notice.
        this.context = context;
        View.inflate(context, R.layout.b0, this);
    }

    @Override
    protected void initLayout() {
        ivTopicImage = (RoundedImageView) findViewById(R.id.e1);
        tvMainTitle = (TextView) findViewById(R.id.ou);
        tvSummary = (TextView) findViewById(R.id.os);
        followButton = (FollowButton) findViewById(R.id.ag);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the large item view, every card type goes to the detail screen, with only
                // the card id.
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("cardid", cardInfo.cardId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void updateView(CardData data) {

        // A null thumbnail or title leaves the view unbound. summary is not needed here because
        // this view never displays it.
        if (cardInfo == null || cardInfo.thumbUrl == null || cardInfo.title == null) {
            return;
        }

        ImageOptions imageOptions = ImageConfig.getInstance().getDefaultOptions();

        ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl, ivTopicImage, imageOptions);

        tvMainTitle.setText(cardInfo.title);
        // freshReads is shown whenever it is non-empty. Otherwise the follower count is shown with
        // a fixed suffix, so a card with empty freshReads and followCount 120 shows "120人关注".
        if (!TextUtils.isEmpty(cardInfo.freshReads)) {
            tvSummary.setText(cardInfo.freshReads);
        } else {
            tvSummary.setText(cardInfo.followCount + "人关注");
        }

        // The button is set up again on every bind. Its state comes from cardInfo.followed, its
        // requests use the topic_follow action for this card id, and a new state listener is
        // attached.
        followButton.updateState(cardInfo.followed);
        followButton.setFollowManager(new FollowRequestFactory("topic_follow", cardInfo.cardId, "0"));
        followButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean followed) {
                cardInfo.followed = followed;

                // The push notice appears only on a change to followed, and only when the card
                // asks for it through pushNoticePop. Unfollowing does not trigger it.
                if (followed && cardInfo.pushNoticePop) {
                    PushPermissionHelper.checkSecondaryPrompt();
                    PushNoticeView.showNotice(context, cardInfo.cardId, cardInfo.pushNotice);
                }
            }
        });
    }

    @Override
    public void setCardInfo(TopicCardInfo cardInfo) {
        super.setCardInfo(cardInfo);
    }

}
