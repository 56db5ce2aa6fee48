/*
 * Binds a topic guide card to a row that shows the cover thumbnail, the title, a follow button and
 * a bell icon for push notices. Following or unfollowing shows or hides the bell. Inside
 * TopicGuideActivity it also moves the activity's initialPosition counter up or down and reports
 * the new total to the action button's listener. Tapping the bell sends a push-subject request,
 * and the push flag flips only when the request succeeds. isPushed and the card's followed and
 * pushNotice fields are kept in step, so binding the card again restores the same state.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.api.PushSubjectUrlRequest;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.login.model.TopicGuideCardInfo;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import java.util.HashMap;

public class CardTopicGuideView extends BaseCardView<TopicGuideCardInfo> {


    private RoundedImageView roundedImageView;
    private TextView tvTopicName;
    public TopicGuideFollowButton userGuideFollowButton;
    public ImageView imNoticeIcon;
    /**
     * Current push-notice state for this card. It is read when building the request's act
     * parameter and flipped only on a successful response.
     */
    public boolean isPushed;


    public CardTopicGuideView(Context context) {
        super(context);
    }

    public CardTopicGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout() {
        View.inflate(context, R.layout.bl, this);
        roundedImageView = (RoundedImageView) findViewById(R.id.ka);
        tvTopicName = (TextView) findViewById(R.id.tm);
        userGuideFollowButton = (TopicGuideFollowButton) findViewById(R.id.ai);
        imNoticeIcon = (ImageView) findViewById(R.id.d9);

    }


    @Override
    protected void updateView(CardData cardData) {
        ImageOptions options = ImageConfig.getInstance().getDefaultOptions();
        ImageManager.getInstance().loadWithListener(context,cardInfo.cover.thumbUrl,roundedImageView,options);
        tvTopicName.setText(cardInfo.title);
        // isPushed starts from the card data and is written back to it when it changes.
        isPushed = cardInfo.pushNotice;
        // The follow manager is rebuilt on every bind with the card's id, so after a rebind the
        // button acts on the card now shown.
        userGuideFollowButton.setFollowManager(new FollowRequestFactory("topic_follow", cardInfo.cardId, "0"));
        userGuideFollowButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(final boolean followed) {
                // Written back so that later binds of this card show the new follow state.
                cardInfo.followed = followed;
                if (context instanceof TopicGuideActivity) {
                    if (followed) {
                        ((TopicGuideActivity) context).initialPosition++;
                        imNoticeIcon.setVisibility(View.VISIBLE);
                        upDatePushIcon(imNoticeIcon, isPushed);
                        // When pushes are already on, the tip bubble is closed as soon as the bell
                        // appears.
                        if (isPushed) {
                            dismissBubble();
                        }
                    } else {
                        // Unfollowing hides the bell, so its bubble is closed as well.
                        dismissBubble();
                        ((TopicGuideActivity) context).initialPosition--;
                        imNoticeIcon.setVisibility(View.GONE);
                    }
                    if (((TopicGuideActivity) context).actionButton != null) {
                        CustomButton.OnStateChangeListener listener = ((TopicGuideActivity) context).actionButton.getOnStateChangeListener();
                        if (listener != null) {
                            listener.onSelectedCountChanged(((TopicGuideActivity) context).initialPosition);
                        }
                    }
                }
            }
        });
        // TopicGuideFollowButton.updateState only sets the background and the field and never
        // calls the listener, so restoring the bound state here leaves initialPosition unchanged.
        userGuideFollowButton.updateState(cardInfo.followed);
        if (cardInfo.followed) {
            imNoticeIcon.setVisibility(View.VISIBLE);
            upDatePushIcon(imNoticeIcon, isPushed);
        } else {
            imNoticeIcon.setVisibility(View.GONE);
        }

        // Each tap sends a request. Taps made before a response arrives are all built from the
        // same unflipped isPushed.
        imNoticeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                requestNotification();
            }
        });

    }


    /**
     * 请求小铃铛的更新
     */
    private void requestNotification() {
        new PushSubjectUrlRequest(getRequestSubjectPushParams()).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                // The flip happens only here. On error, the flag, the card data and the icon stay
                // as they were.
                isPushed = !isPushed;
                cardInfo.pushNotice = isPushed;
                upDatePushIcon(imNoticeIcon, isPushed);
                if (isPushed) {
                    dismissBubble();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {

            }
        });
    }


    private HashMap getRequestSubjectPushParams() {
        HashMap params = new HashMap();
        params.put("cardid", cardInfo.cardId);
        // act names the target state. With isPushed false the request sends act 1, and on success
        // isPushed becomes true; with isPushed true it sends act 0.
        params.put("act", isPushed ? "0" : "1");
        return params;
    }

    /**
     * 更新小铃铛状态
     */
    private void upDatePushIcon(ImageView imageView, boolean isPushed) {
        // The parameter shadows the field, and callers pass the field's value. gi is shown when
        // pushes are on and gj when they are off.
        if (isPushed) {
            imageView.setBackgroundResource(R.drawable.gi);
        } else {
            imageView.setBackgroundResource(R.drawable.gj);
        }
    }

    /**
     * 取消提示气泡
     */
    private void dismissBubble() {
        // Outside TopicGuideActivity, or with no current fragment or no bubble, nothing happens.
        if ((context instanceof TopicGuideActivity) && ((TopicGuideActivity) context).getCurrentFragment() != null) {
            BubbleDialog dialog = ((TopicGuideActivity) context).getCurrentFragment().tipBubble;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
