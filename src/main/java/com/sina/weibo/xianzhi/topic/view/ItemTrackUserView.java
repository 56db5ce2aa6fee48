/*
 * A selectable row for one TopicUser showing avatar, name and follower count, whose check mark
 * mirrors membership in the shared TopicUserHolder.users collection. Clicking toggles that
 * membership and notifies the listener, and updateView re-reads the collection so the mark matches
 * it whenever the view is bound.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.imageselector.view.CheckView;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.topic.OnSwitchChangedListener;
import com.sina.weibo.xianzhi.topic.TopicUserHolder;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

public class ItemTrackUserView extends BaseCardView<TopicUser> {

    private ImageView ivCover;
    private TextView tvUserAttentionNumber;
    private TextView tvUserName;
    private OnSwitchChangedListener mSelectedMapChangedListener;

    private CheckView checkView;
    private static final String TAG = ItemTrackUserView.class.getSimpleName();

    /**
     * The listener may be null; each call to it is guarded.
     */
    public ItemTrackUserView(Context context, OnSwitchChangedListener mSelectedMapChangedListener) {
        super(context);
        this.context = context;
        this.mSelectedMapChangedListener = mSelectedMapChangedListener;
        inflate(getContext(), R.layout.df, this);
    }

    @Override
    protected void initLayout() {
        ivCover = (ImageView) findViewById(R.id.ek);
        tvUserName = (TextView) findViewById(R.id.t9);
        tvUserAttentionNumber = (TextView) findViewById(R.id.t7);
        checkView = (CheckView) findViewById(R.id.b7);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is tested through TopicUser.equals, so a user with the same id as a
                // selected one counts as selected even when it is a different instance.
                if (TopicUserHolder.users.contains(cardInfo)) {
                    checkView.setChecked(false);
                    TopicUserHolder.users.remove(cardInfo);
                    // The listener gets true after a removal and false after an addition.
                    if (mSelectedMapChangedListener != null)
                        mSelectedMapChangedListener.onSwitchChanged(true);
                } else {
                    // The cap is checked only when adding: with 20 users already selected the
                    // click shows a toast and changes nothing, while removal always goes through.
                    if (TopicUserHolder.users.size() >= 20) {
                        CustomToast.showTextToast(context, "最多追踪20个用户");
                    } else {
                        checkView.setChecked(true);
                        TopicUserHolder.users.add(cardInfo);
                        if (mSelectedMapChangedListener != null)
                            mSelectedMapChangedListener.onSwitchChanged(false);
                    }
                }
            }
        });
    }

    @Override
    protected void updateView(CardData cardData) {
        tvUserName.setText(cardInfo.screenName);
        // The follower count is passed as a long to the format string from resource ah.
        tvUserAttentionNumber.setText(String.format(ResourceUtil.getString2(R.string.ah), cardInfo.followersCount));
        ImageManager.getInstance().loadWithListener(context, cardInfo.avatarLarge, ivCover, ImageConfig.getInstance().getDefaultOptions());
        // The mark is set in both branches so a view that last showed another user does not keep
        // that user's state.
        if (TopicUserHolder.users.contains(cardInfo))
            checkView.setChecked(true);
        else
            checkView.setChecked(false);
    }
}
