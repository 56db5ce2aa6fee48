/*
 * One row of the contact list, showing a contact's avatar, screen name and follower count. Tapping
 * the row returns that contact to the activity that opened the list and finishes it.
 */
package com.sina.weibo.xianzhi.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

/**
 * @描述 联系人列表item view
 */
public class ItemContactUserView extends BaseCardView<TopicUser> {

    private static final String TAG = ItemContactUserView.class.getSimpleName();

    // 用户头像
    private ImageView ivCover;
    // 用户名
    private TextView tvUserName;
    // 关注数
    private TextView tvUserAttentionNumber;

    public ItemContactUserView(Context context) {
        super(context);
        // The constructor's context is kept because the click handler needs it to be the hosting
        // activity.
        this.context = context;
        View.inflate(getContext(), R.layout.df, this);

    }

    @Override
    protected void initLayout() {
        ivCover = (ImageView)findViewById(R.id.ek);
        tvUserName = (TextView)findViewById(R.id.t9);
        tvUserAttentionNumber = (TextView)findViewById(R.id.t7);

        // The click only acts when the view was created with a BaseActivity context; otherwise it
        // does nothing. The contact goes back as the intent_contact_obj extra with RESULT_OK, so
        // the caller reads it from its activity result.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击之后，返回上一个页面，同时传递数据
                // 此处应该是Activity
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity)context;
                    Intent intent = new Intent();
                    intent.putExtra("intent_contact_obj",
                            cardInfo);
                    activity.setResult(Activity.RESULT_OK, intent);
                    ActivityUtils.finishWithTranslationAnim(activity);
                }
            }
        });
    }

    @Override
    protected void updateView(CardData data) {
        tvUserName.setText(cardInfo.screenName);
        // The follower count is formatted into the R.string.ah pattern, and the avatar loads the
        // large image with the default image options.
        tvUserAttentionNumber.setText(String.format(
                ResourceUtil.getString2(R.string.ah),
                cardInfo.followersCount));
        ImageManager.getInstance()
                .loadWithListener(context, cardInfo.avatarLarge, ivCover,
                        ImageConfig.getInstance().getDefaultOptions());
    }
}
