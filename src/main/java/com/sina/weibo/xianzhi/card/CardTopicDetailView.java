package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.pushview.PushGuideDialog;
import com.sina.weibo.xianzhi.pushview.view.PushAlertWithText;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

public class CardTopicDetailView extends BaseCardView<TopicCardInfo> {
    private TextView tvTitleView;
    private TextView tvCreatorView;
    private TextView tvFollowCountView;
    private ImageView ivAvatarView;
    private FollowButton followButton;
    public PushAlertWithText pushAlertWithText;
    private BubbleDialog bdPushGuide;
    private View dividerView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public CardTopicDetailView(Context context) {
        super(context);
    }

    public CardTopicDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout() {
        inflate(context, R.layout.bj, this);
        setOrientation(LinearLayout.VERTICAL);
        tvTitleView = (TextView) findViewById(R.id.ou);
        ivAvatarView = (ImageView) findViewById(R.id.e1);
        tvCreatorView = (TextView) findViewById(R.id.oq);
        tvCreatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserName yields an empty string when cardInfo or its userInfo is null, and
                // TextUtils.isEmpty also covers a null screenName, so no dialog opens in those
                // cases.
                String userName = getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    UserCardDialog.create(context, userName).show();
                }
            }
        });
        pushAlertWithText = (PushAlertWithText) findViewById(R.id.k3);
        tvFollowCountView = (TextView) findViewById(R.id.or);
        followButton = (FollowButton) findViewById(R.id.ag);
        dividerView = findViewById(R.id.aw);
    }

    /**
     * Posts a FOLLOW_SYNC event carrying cardId as userId, followed as success and pushNotice as
     * pending. It then rewrites the count text through string resource ah from the cardInfo field,
     * and every shown caller passes that same field.
     */
    protected void postFollowSyncModel(TopicCardInfo cardInfo) {
        final FeedSyncEvent followSyncEvent = new FeedSyncEvent(4099,
                FeedSyncEvent.SyncType.FOLLOW_SYNC);
        followSyncEvent.userId = cardInfo.cardId;
        followSyncEvent.success = cardInfo.followed;
        followSyncEvent.pending = cardInfo.pushNotice;
        EventBus.getDefault().post(followSyncEvent);

        tvFollowCountView.setText(String.format(ResourceUtil.getString2(R.string.ah),
                this.cardInfo.followCount));

    }

    protected void postPushSyncModel(TopicCardInfo cardInfo) {
        // Carries the same payload as the follow event but is typed PUSH_SYNC, and it leaves the
        // views alone.
        final FeedSyncEvent followSyncEvent = new FeedSyncEvent(4099,
                FeedSyncEvent.SyncType.PUSH_SYNC);
        followSyncEvent.userId = cardInfo.cardId;
        followSyncEvent.success = cardInfo.followed;
        followSyncEvent.pending = cardInfo.pushNotice;
        EventBus.getDefault().post(followSyncEvent);

    }

    @Override
    protected void updateView(CardData cardData) {

        // A new follow request and state listener are set on each updateView call, so they act on
        // the current cardId.
        followButton.setFollowManager(new FollowRequestFactory("topic_follow", cardInfo
                .cardId, "0"));
        followButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isFollow) {
                // followed is written before anything else, so the event posted at the end reports
                // the new state.
                cardInfo.followed = isFollow;
                if (isFollow) {
                    cardInfo.followCount++;
                    // Clamps at zero, so a negative stored count such as -3 becomes 0 rather than
                    // -2.
                    cardInfo.followCount = cardInfo.followCount < 0 ? 0 : cardInfo.followCount;
                    PushPermissionHelper.checkSecondaryPrompt();
                    // This assumes pushModeSetting.value holds an Integer; any other type throws
                    // ClassCastException. A value of 1 shows the guide dialog.
                    boolean primaryPushPermissionEnabled = ((Integer) ManagerProvider
                            .getPrimaryManager().pushModeSetting.value).intValue() == 1;
                    // When this is enabled, the alert and pushNotice change only after the guide
                    // reports a choice, and that choice posts its own PUSH_SYNC. Otherwise the
                    // alert just shows the current pushNotice, and no push event is posted.
                    if (primaryPushPermissionEnabled) {
                        PushGuideDialog pushGuideDialog = new PushGuideDialog(context);
                        pushGuideDialog.listener = new PushGuideDialog.OnGuideListener() {
                            @Override
                            public void onPushStateSelected(boolean pushNotice) {
                                // Page 4118 uses INVISIBLE, which keeps the alert's space, to
                                // match the hiding done at the end of updateView.
                                pushAlertWithText.setVisibility(pageId == 4118 ? INVISIBLE : VISIBLE);
                                pushAlertWithText.initPushState(cardInfo.pushText,
                                        pushNotice, cardInfo.cardId);
                                cardInfo.pushNotice = pushNotice;
                                postPushSyncModel(cardInfo);
                            }
                        };
                        pushGuideDialog.show(cardInfo.cardId, false);
                    } else {
                        pushAlertWithText.setVisibility(pageId == 4118 ? INVISIBLE : VISIBLE);
                        pushAlertWithText.initPushState(cardInfo.pushText,
                                cardInfo.pushNotice, cardInfo.cardId);
                    }
                } else {
                    cardInfo.followCount--;
                    cardInfo.followCount = cardInfo.followCount < 0 ? 0 : cardInfo.followCount;
                    // Unfollowing hides the alert and clears pushNotice before the follow event,
                    // so that event's pending is false.
                    pushAlertWithText.setVisibility(View.GONE);
                    if (bdPushGuide != null && bdPushGuide.isShowing()) {
                        bdPushGuide.dismiss();
                    }
                    cardInfo.pushNotice = false;
                }
                postFollowSyncModel(cardInfo);
            }
        });
        ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl, ivAvatarView, ImageConfig.getInstance().getDefaultOptions());
        tvTitleView.setText(cardInfo.title);
        tvCreatorView.setText("创建者:" + getUserName());
        // This text is built by plain concatenation, while later follow changes use the ah string
        // resource instead.
        tvFollowCountView.setText(cardInfo.followCount + "人关注");
        followButton.updateState(cardInfo.followed);
        dividerView.setVisibility(VISIBLE);
        // The push alert is shown only for a followed topic, and the page 4118 check below runs
        // later and overrides it.
        if (cardInfo.followed) {
            pushAlertWithText.setVisibility(VISIBLE);
        } else {
            pushAlertWithText.setVisibility(GONE);
        }
        pushAlertWithText.initPushState(cardInfo.pushText, cardInfo.pushNotice, cardInfo
                .cardId);
        pushAlertWithText.setOnPushStateChangedListener(new PushAlertWithText.PushStateListener() {
            @Override
            public void onStateChanged(boolean push) {
                // Toggling push dismisses bdPushGuide if it is set, stores the choice and posts
                // PUSH_SYNC without touching the follow count.
                if (bdPushGuide != null) {
                    bdPushGuide.dismiss();
                }
                cardInfo.pushNotice = push;
                postPushSyncModel(cardInfo);
            }
        });
        if (pageId == 4118) {
            tvFollowCountView.setVisibility(INVISIBLE);
            pushAlertWithText.setVisibility(INVISIBLE);

        }
    }

    private String getUserName() {

        // Returns an empty string when cardInfo or userInfo is missing; screenName itself may
        // still be null.
        if (cardInfo == null) {
            return "";
        } else if (cardInfo.userInfo == null) {
            return "";
        } else {
            return cardInfo.userInfo.screenName;
        }
    }

    public BubbleDialog getBdPushGuide() {
        return bdPushGuide;
    }
}
