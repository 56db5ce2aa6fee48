/*
 * Binds and handles the action strip of a weibo card: like, comment and repost counts, the author
 * header, the hot comment and the share and more buttons. The constructor looks up every view once
 * and registers this object as their click listener. onClick routes taps by view id to the share
 * dialog, the like button, the detail screen, the user card dialog or the share-to-weibo screen.
 * bind must run before any tap, because onClick and updateLikeState read the cardInfo it stores.
 * Like changes are written into parentCard.cardInfo, shown through updateLikeState and posted on
 * the EventBus as a FeedSyncEvent.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.flag.Flags;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.transform.TopCrop;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ImageSizeCalculator;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import org.greenrobot.eventbus.EventBus;

public final class CardToolBar implements View.OnClickListener {

    BaseWeiboCardView parentCard;

    private MBlogCardInfo cardInfo;

    private LinearLayout toolbarContainer;

    private LikeImageView likeButton;

    private TextView likeCountText;

    private ImageView likeIcon;

    private TextView commentCountText;

    private TextView repostCountText;

    private ImageView moreButton;

    private LinearLayout headerLayout;

    private LinearLayout optionalLayout;

    private LinearLayout likeLayout;

    private LinearLayout commentLayout;

    private LinearLayout shareLayout;

    private TextView userNameText;

    private ImageView avatarImage;

    private String screenName;

    private RelativeLayout hotCommentLayout;

    private TextView hotCommentText;

    private TaggedImageView hotCommentImage;

    private String tag = "CardToolBar";

    public CardToolBar(BaseWeiboCardView card) {
        parentCard = card;
        toolbarContainer = (LinearLayout) parentCard.findViewById(R.id.h3);
        likeButton = (LikeImageView) parentCard.findViewById(R.id.dy);
        likeCountText = (TextView) parentCard.findViewById(R.id.oo);
        likeIcon = (ImageView) parentCard.findViewById(R.id.dx);
        commentCountText = (TextView) parentCard.findViewById(R.id.on);
        repostCountText = (TextView) parentCard.findViewById(R.id.op);
        moreButton = (ImageView) parentCard.findViewById(R.id.e0);
        headerLayout = (LinearLayout) parentCard.findViewById(R.id.h5);
        optionalLayout = (LinearLayout) parentCard.findViewById(R.id.kp);
        likeLayout = (LinearLayout) parentCard.findViewById(R.id.h6);
        commentLayout = (LinearLayout) parentCard.findViewById(R.id.h4);
        shareLayout = (LinearLayout) parentCard.findViewById(R.id.h7);
        userNameText = (TextView) parentCard.findViewById(R.id.om);
        avatarImage = (ImageView) parentCard.findViewById(R.id.dw);
        hotCommentLayout = (RelativeLayout) parentCard.findViewById(R.id.kw);
        hotCommentText = (TextView) parentCard.findViewById(R.id.qa);
        hotCommentImage = (TaggedImageView) parentCard.findViewById(R.id.es);
        // Nine views share this listener and onClick tells them apart by id; the like button
        // itself is wired separately in bind.
        moreButton.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        hotCommentLayout.setOnClickListener(this);
        hotCommentText.setOnClickListener(this);
    }

    /**
     * 绑定数据.
     * 
     * @param cardData 卡片信息
     */
    public final void bind(CardData cardData) {
        cardInfo = (MBlogCardInfo) cardData.cardInfo;
        if (cardData.showToolBar) {
            toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }
        // 根据不同的页面显示不同的标题布局.
        if (cardData.pageId == 4099 || cardData.pageId == 4118) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // 根据页面显示相关布局.
        if (cardData.pageId == 4100) {
            headerLayout.setVisibility(View.VISIBLE);
            optionalLayout.setVisibility(View.GONE);
        } else {
            optionalLayout.setVisibility(View.VISIBLE);
        }

        // The like request carries the card's mid as a string and the topic card id, or an empty
        // string when there is no topic card.
        String topicId = cardInfo.topicCardInfo != null ? cardInfo.topicCardInfo.cardId : "";
        likeButton.setLikeManager(new ActionRequest("weibo_like", cardInfo.mid + "", topicId, "0"));
        likeButton.updateState(cardInfo.liked);
        // When the user is not logged in, the login dialog is shown and, on success, the like
        // button is clicked again so the pending like is replayed.
        likeButton.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                LoginChoiceDialog.showWithListener(parentCard.context, new LoginChoiceDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        likeButton.performClick();
                    }
                });
            }
        });

        // Keeps the card model in step with the button. A like adds one and plays the overlay
        // animation, while an unlike subtracts one only while the count is above zero, so the
        // count never goes negative. For example, 5 becomes 6 on like and returns to 5 on unlike,
        // while 0 stays 0 on unlike.
        likeButton.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean liked) {
                ((MBlogCardInfo) parentCard.cardInfo).liked = liked;
                int attitudesCount = ((MBlogCardInfo) parentCard.cardInfo).attitudesCount;
                if (liked) {
                    ((MBlogCardInfo) parentCard.cardInfo).attitudesCount = ++attitudesCount;
                    parentCard.setWeiboLikeImageView();
                    parentCard.getWeiboLikeImageView().setVisibility(View.VISIBLE);
                    parentCard.getWeiboLikeImageView().playAnimation();
                } else {
                    if (attitudesCount > 0) {
                        ((MBlogCardInfo) parentCard.cardInfo).attitudesCount = --attitudesCount;
                    }
                }
                updateLikeState();
                // Posted after the model and labels are updated, so syncCount is the already
                // adjusted total and forceSync the new liked flag.
                FeedSyncEvent event = new FeedSyncEvent(parentCard.getPageID(), FeedSyncEvent.SyncType.LIKE_SYNC);
                event.feedId = cardInfo.mid;
                event.forceSync = liked;
                event.syncCount = ((MBlogCardInfo) parentCard.cardInfo).attitudesCount;
                EventBus.getDefault().post(event);
            }
        });
        // Initial paint of the like label; the state listener above repaints it on each change.
        updateLikeState();

        // A display strategy replaces the number with its displayText only when its scene flag has
        // the MODE_SECOND bit and the count exceeds displayMinNumber. With displayMinNumber 100,
        // 150 comments show the text and 100 comments show the formatted number. Otherwise a count
        // of zero or less makes the label INVISIBLE, which keeps its space in the layout.
        if (cardInfo.numberDisplayStrategyInfo != null
                && (cardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_SECOND) != 0
                && cardInfo.commentsCount > cardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(cardInfo.numberDisplayStrategyInfo.displayText);
        } else {
            if (cardInfo.commentsCount <= 0) {
                commentCountText.setVisibility(View.INVISIBLE);
            } else {
                commentCountText.setVisibility(View.VISIBLE);
            }
            commentCountText.setText(GeneralUtils.formatCount(cardInfo.commentsCount));
        }

        // Same rule for reposts, keyed on the MODE_FIRST bit.
        if (cardInfo.numberDisplayStrategyInfo != null
                && (cardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FIRST) != 0
                && cardInfo.repostCount > cardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            repostCountText.setVisibility(View.VISIBLE);
            repostCountText.setText(cardInfo.numberDisplayStrategyInfo.displayText);
        } else {
            if (cardInfo.repostCount <= 0) {
                repostCountText.setVisibility(View.INVISIBLE);
            } else {
                repostCountText.setVisibility(View.VISIBLE);
            }
            repostCountText.setText(GeneralUtils.formatCount(cardInfo.repostCount));
        }

        // Name and avatar are set only when userInfo exists; screenName also feeds the user card
        // dialog opened from onClick.
        if (cardInfo.userInfo != null) {
            screenName = cardInfo.userInfo.screenName;
            userNameText.setText(screenName);
            ImageManager.getInstance().loadWithListener(parentCard.context, cardInfo.userInfo.avatarHd, avatarImage,
                    ImageConfig.getInstance().getDefaultOptions());
        }

        // 热门评论区域.
        CommentInfo hotComment;
        // The hot comment block appears only on pages 4097 and 4098, and only when the card has a
        // hot comment.
        if ((cardData.pageId != 4098 && cardData.pageId != 4097)
                || cardInfo.hotComment == null) {
            hotCommentLayout.setVisibility(View.GONE);
        } else {
            hotComment = cardInfo.hotComment;
            hotCommentLayout.setVisibility(View.VISIBLE);
            // 评论人名字：可点击.
            SpannableString str = new SpannableString(hotComment.userName);
            str.setSpan(new HotCommentNameClickListener(this, hotComment), 0, str.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The text is rebuilt from empty on each bind: first the clickable name span, then ":
            // ", then the comment body with URL spans and emoticons.
            hotCommentText.setText("");
            hotCommentText.append(str);
            // 评论文本内容：可点击(话题、链接).
            SpannableString spannableString = TextSpanHelper.toSpannable(parentCard.context, hotComment.text);
            Spannable message = TextSpanHelper.applyUrlSpans(hotCommentText, spannableString, hotComment.urlStructList);
            // 替换表情.
            EmotionSpanner.replaceEmoticons(parentCard.context, message, 0, message.length(), hotCommentText);
            hotCommentText.append(": ");
            hotCommentText.append(message);
            // LinkMovementMethod lets the name, link and topic spans receive taps; long-click is
            // turned off and the tap highlight is gray.
            hotCommentText.setMovementMethod(LinkMovementMethod.getInstance());
            hotCommentText.setLongClickable(false);
            hotCommentText.setHighlightColor(Color.GRAY);
            // 评论图片.
            if (hotComment.cardImage == null) {
                hotCommentImage.setVisibility(View.GONE);
            } else {
                hotCommentImage.setVisibility(View.VISIBLE);
                CardImage cardImage = hotComment.cardImage;
                int originWidth = cardImage.originWidth;
                int originHeight = cardImage.originHeight;
                // The calculator returns width and height in an int array, derived from the
                // image's origin size, and the view is sized with it before loading.
                int[] realBounds = ImageSizeCalculator.calculateImageSize(parentCard.context, originWidth, originHeight);
                ViewGroup.LayoutParams layoutParams = hotCommentImage.getLayoutParams();
                layoutParams.width = realBounds[0];
                layoutParams.height = realBounds[1];
                hotCommentImage.setLayoutParams(layoutParams);
                hotCommentImage.setIsGif(cardImage.isTypeThree());
                hotCommentImage.setIsLongPic(cardImage.isTypeOneOrTwo());
                hotCommentImage.setIsFullScreen(cardImage.isTypeFour());
                // 图片加载.
                if (cardImage.isTypeTwo()) {
                    ImageOptions.Builder builder = ImageConfig.newBuilder();
                    builder.transformation = new TopCrop(parentCard.context);
                    ImageOptions options = builder.build();
                    ImageManager.getInstance().loadWithListener(parentCard.context, cardImage.desUrl, hotCommentImage,
                            options);
                } else {
                    ImageOptions options = ImageConfig.newBuilder().build();
                    ImageManager.getInstance().loadWithListener(parentCard.context, cardImage.desUrl, hotCommentImage,
                            options);
                }
                // 图片点击事件.
                hotCommentImage.setOnClickListener(new CardImageClickListener(this, cardImage));
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // With no current activity every tap is ignored, including taps on the like area.
        Activity activity = XianzhiApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        switch (view.getId()) {
        case R.id.e0: {
            // The share dialog is built on AppContext's top activity rather than the current one.
            // createWithCard may return null, in which case nothing is shown.
            ShareDialog dialog = ShareDialog.createWithCard(AppContext.getTopActivity(), cardInfo);
            if (dialog != null) {
                dialog.show();
            }
            break;
        }
        case R.id.h6:
            // The whole like area forwards to likeButton, so it takes the same login and
            // state-change path as a direct tap.
            likeButton.performClick();
            break;
        case R.id.h4:
        case R.id.qa:
        case R.id.kw: {
            // Taps on the comment area, the hot comment text or the hot comment block open the
            // detail screen with the card model and the scroll flag set. ViewUtil.isTooFrequent
            // drops rapid repeat taps.
            if (!ViewUtil.isTooFrequent()) {
                Intent intent;
                intent = new Intent(activity, WeiboDetailActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("mblog", parentCard.cardInfo);
                intent.putExtras(data);
                intent.putExtra("scroll", true);
                ActivityUtils.startActivityWithInAnim(activity, intent);
            }

            break;
        }

        case R.id.dw:
        case R.id.om: {
            // Avatar and name taps open the user card for the screenName stored by bind.
            UserCardDialog dialog = UserCardDialog.create(parentCard.context, screenName);
            dialog.show();
            break;
        }
        case R.id.h7: {
            Intent intent = new Intent(activity, ShareToWBActivity.class);
            intent.putExtra("weibo_cardinfo", cardInfo);
            ActivityUtils.startActivityWithInAnim(activity, intent);
            break;
        }
        default:
            break;
        }

    }

    private void updateLikeState() {
        // The color follows the liked flag in parentCard.cardInfo, while the display strategy is
        // read from the cardInfo field stored by bind.
        if (((MBlogCardInfo) parentCard.cardInfo).liked) {
            likeCountText.setTextColor(ResourceUtil.getColor2(R.color.bd));
        } else {
            likeCountText.setTextColor(ResourceUtil.getColor2(R.color.bq));
        }
        // Same count rule as for comments and reposts, keyed on the MODE_FOURTH bit and applied to
        // the possibly just-changed like total.
        if (cardInfo.numberDisplayStrategyInfo != null
                && (cardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FOURTH) != 0
                && ((MBlogCardInfo) parentCard.cardInfo).attitudesCount
                        > cardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(cardInfo.numberDisplayStrategyInfo.displayText);
        } else {
            if (((MBlogCardInfo) parentCard.cardInfo).attitudesCount <= 0) {
                likeCountText.setVisibility(View.INVISIBLE);
            } else {
                likeCountText.setVisibility(View.VISIBLE);
            }

            likeCountText.setText(GeneralUtils.formatCount(((MBlogCardInfo) parentCard.cardInfo).attitudesCount));
        }

    }
}
