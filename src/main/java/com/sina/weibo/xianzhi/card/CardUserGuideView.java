/*
 * Binds a topic card on the user-guide screen: the avatar, the title, a follow button, and a
 * notification bell toggled through a request. Follow changes are written back to the card data
 * and adjust the hosting UserGuideActivity's followedCount, and the new count is passed to its
 * enter button's listener when one is set. The bell is visible only while the topic is followed.
 * Its icon reflects isPushed, which flips only after the push request succeeds. The view's context
 * must be a UserGuideActivity, or the casts in the follow callback fail.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.follow.FollowManager;
import com.sina.weibo.xianzhi.card.binder.CardBinder;
import com.sina.weibo.xianzhi.request.SubjectPushRequest;
import com.sina.weibo.xianzhi.image.ImageLoaderFactory;
import com.sina.weibo.xianzhi.login.UserGuideActivity;
import com.sina.weibo.xianzhi.login.model.UserGuideCardInfo;
import com.sina.weibo.xianzhi.login.view.UserGuideFollowButton;
import com.sina.weibo.xianzhi.sdk.display.ImageDisplayer;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageLoader;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestErrorListener;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestSuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import java.util.HashMap;

public class CardUserGuideView extends BaseCardView<UserGuideCardInfo> {
    private RoundedImageView roundedImageView;
    private TextView tvTopicName;
    private UserGuideFollowButton userGuideFollowButton;
    private ImageView imNoticeIcon;
    /**
     * Local copy of the card's pushNotice. It is reset on every bind and sent as the request
     * action.
     */
    private boolean isPushed;
    public CardUserGuideView(Context context) {
        super(context);
    }

    public CardUserGuideView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    @Override
    protected void initLayout(UserGuideCardInfo cardInfo) {
        // Inflation must come before the lookups, and updateView relies on every field found here.
        View.inflate(context,R.layout.card_userguide,this);
        roundedImageView = (RoundedImageView) findViewById(R.id.ri_card_userguide_avatar);
        tvTopicName = (TextView) findViewById(R.id.tv_userguide_topic_name);
        userGuideFollowButton = (UserGuideFollowButton) findViewById(R.id.btn_follow);
        imNoticeIcon = (ImageView) findViewById(R.id.im_login_userguide_icon_notice);
    }

    @Override
    protected void updateView(CardBinder cardBinder) {
        ImageLoader imageLoader = ImageLoaderFactory.newBuilder().build();
        ImageDisplayer.getInstance().display(context,cardInfo.cover.thumbUrl,roundedImageView,imageLoader);
        tvTopicName.setText(cardInfo.title);
        // Push state is reset from the card data on every bind. After that it changes only
        // after a successful request, which also writes it back to the card data.
        isPushed = cardInfo.pushNotice;
        // A new FollowManager is built for each bind, keyed by this card's id.
        userGuideFollowButton.setFollowManager(new FollowManager("topic_follow",cardInfo.cardId,"0"));
        userGuideFollowButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {
            @Override
            public final void onStateChanged(boolean isFollowed) {
                // Writing the state back to the card data lets a later rebind restore the button
                // and the bell.
                cardInfo.followed = isFollowed;
                if (isFollowed) {
                    ((UserGuideActivity) context).followedCount++;
                    imNoticeIcon.setVisibility(View.VISIBLE);
                    upDatePushIcon(imNoticeIcon,isPushed);
                } else {
                    ((UserGuideActivity) context).followedCount--;
                    imNoticeIcon.setVisibility(View.GONE);
                }
                // The count is passed on only when the enter button has a listener; otherwise only
                // followedCount changes.
                if (((UserGuideActivity)context).enterButton.getOnFollowingCountChangedListener() != null) {
                    ((UserGuideActivity)context).enterButton.getOnFollowingCountChangedListener().onFollowingCountChanged(((UserGuideActivity) context).followedCount);
                }
            }
        });
        userGuideFollowButton.updateState(cardInfo.followed);
        // The initial bell state mirrors the follow state, matching what the callback does on
        // later changes.
        if (cardInfo.followed) {
            imNoticeIcon.setVisibility(View.VISIBLE);
            upDatePushIcon(imNoticeIcon,isPushed);
        } else {
            imNoticeIcon.setVisibility(View.GONE);
        }
        imNoticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNotification();
            }
        });
    }

    private void requestNotification() {
        // isPushed is read when the params are built, so the request asks for the opposite of the
        // current state.
        new SubjectPushRequest(getRequestSubjectPushParams()).send(new RequestSuccessListener() {
            @Override
            public void onSuccess(Object obj) {
                // Flipping only on success keeps the icon, the field and cardInfo.pushNotice in
                // step with the server's answer.
                isPushed = !isPushed;
                cardInfo.pushNotice = isPushed;
                upDatePushIcon(imNoticeIcon,isPushed);
            }
        }, new RequestErrorListener() {
            // On failure nothing changes, so the icon keeps showing the previous state.
            @Override
            public void onError(NetError error) {

            }
        });
    }

    private HashMap getRequestSubjectPushParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("cardid",cardInfo.cardId);
        // Sends "1" to turn notifications on when they are currently off, and "0" to turn them
        // off.
        hashMap.put("act",isPushed ? "0" : "1");
        return hashMap;
    }

    private void upDatePushIcon(ImageView view, boolean isPush) {
        // The highlighted icon marks notifications on, and the normal icon marks them off.
        if (isPush)
            view.setBackgroundResource(R.drawable.login_class_icon_notice);
        else
            view.setBackgroundResource(R.drawable.login_class_icon_notice_normal);
    }
}
