/*
 * Renders a topic row bound to a TopicCardInfo: title, update text or follower count, push toggle
 * and cover image. In the create-list variant the more button is hidden and the push control moves
 * to the right edge. Otherwise the more button opens a FollowPopup whose action sends a follow or
 * unfollow request for the card. A successful unfollow posts a FlagCountPair with this row's
 * position on the default EventBus. Tapping the row opens TopicDetailActivity with the card id.
 */
package com.sina.weibo.xianzhi.profile.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.model.FlagCountPair;
import com.sina.weibo.xianzhi.pushview.view.PushAlertWithText;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.FollowPopup;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 有更新的关注列表
 */
public class ItemFollowListView extends BaseCardView<TopicCardInfo> {

    private static final String TAG = "ItemFollowListView";
    //封面
    private ImageView ivCover;
    //标题
    private TextView tvSubjectTitle;
    //更新信息
    private TextView tvUpdateTime;
    //关注人数
    private TextView tvFollowNum;
    //更多
    private ImageView ivMore;

    private FollowPopup popupWindow;

    /**
     * Controls two things: initLayout's button and push layout, and whether updateView shows the
     * follower count or the update info.
     */
    private boolean isCreateList = false; //是创建列表

    private PushAlertWithText pushAlertWithNoText;
    /**
     * Kept for the popup, image loading and starting the detail page.
     */
    private Context context;

    public ItemFollowListView(Context context, boolean createList) {
        super(context);
        this.context = context;
        isCreateList = createList;
        View.inflate(getContext(), R.layout.dd, this);
    }

    @Override
    protected void initLayout() {
        ivCover = findViewById(R.id.ek);
        tvSubjectTitle = findViewById(R.id.sm);
        tvUpdateTime = findViewById(R.id.t6);
        tvFollowNum = findViewById(R.id.q8);
        ivMore = findViewById(R.id.f7);
        pushAlertWithNoText = findViewById(R.id.k2);

        ivMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the bound card's current followed flag and an empty label.
                popupWindow.show(v, cardInfo.followed, "");
            }
        });
        // In the create list the more button is removed, and the push control is aligned right
        // with a 14dp right margin, using new wrap_content params when it has none.
        if (isCreateList) {
            ivMore.setVisibility(GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pushAlertWithNoText.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, ScreenUtils.dpToPx(14), 0);
            pushAlertWithNoText.setLayoutParams(layoutParams);
        }
        popupWindow = new FollowPopup(context);
        // Passes the card's current followed flag; true means the request sent will unfollow.
        popupWindow.listener = new FollowPopup.PopupActionListener() {
            @Override
            public void changeFollowStatus() {
                changeFollowRequest(cardInfo.followed);
            }
        };

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("cardid", cardInfo.cardId);
                context.startActivity(intent);
            }
        });
    }

    private void changeFollowRequest(final boolean follow) {
        // The factory always gets act "0"; the direction comes from which create method runs. For
        // example, follow == true sends createUnfollowRequest.
        FollowRequestFactory followRequest = new FollowRequestFactory("topic_follow", cardInfo.cardId, "0");

        (follow ? followRequest.createUnfollowRequest() : followRequest.createFollowRequest()).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                NetResult result = new NetResult(json);
                Log.e(TAG, json.toString());
                if (result.isSuccess()) {

                    // Only a successful unfollow posts an event, carrying false and this row's
                    // position; a successful follow posts nothing.
                    if (follow) { //取消成功
                        FlagCountPair flagCountPair = new FlagCountPair(!follow, position);
                        EventBus.getDefault().post(flagCountPair);
                    }
                }
                // Both listeners re-enable the row whatever the outcome, including a non-success
                // result.
                setEnabled(true);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                setEnabled(true);
            }
        });
    }


    @Override
    protected void updateView(CardData data) {
        tvSubjectTitle.setText(cardInfo.title);
        // The create list shows the follower count, for example 12 becomes "12人关注"; other lists
        // show updateInfo unchanged.
        if (isCreateList) {
            tvUpdateTime.setText(cardInfo.followCount + "人关注");
        } else {
            tvUpdateTime.setText(cardInfo.updateInfo);
        }
        pushAlertWithNoText.initPushState(cardInfo.pushText, cardInfo.pushNotice, cardInfo.cardId);
        // The listener writes the toggle back into cardInfo, so rebinding the same data restores
        // the current push state through initPushState.
        pushAlertWithNoText.setOnPushStateChangedListener(new PushAlertWithText.PushStateListener() {
            @Override
            public void onStateChanged(boolean isPushing) {
                cardInfo.pushNotice = isPushing;
            }
        });
        ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl,
                ivCover, ImageConfig.getInstance().getDefaultOptions());
    }
}
