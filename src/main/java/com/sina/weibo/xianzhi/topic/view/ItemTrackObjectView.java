/*
 * Shows one TopicUser as an avatar and screen name, inflating its layout in the constructor and
 * filling the views from cardInfo when updateView is called.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

public class ItemTrackObjectView extends BaseCardView<TopicUser> {

    private RoundedImageView avatar;
    private TextView userName;
    private ImageView delete;

    public ItemTrackObjectView(Context context) {
        super(context);
        inflate(getContext(), R.layout.de, this);
    }


    @Override
    protected void initLayout() {
        avatar = (RoundedImageView) findViewById(R.id.kc);
        userName = (TextView) findViewById(R.id.r8);
        delete = (ImageView) findViewById(R.id.em);
    }

    @Override
    protected void updateView(CardData cardData) {
        // With no cardInfo bound the view keeps whatever it showed before; otherwise the large
        // avatar URL is loaded into the round image with the default options.
        if (cardInfo != null) {
            userName.setText(cardInfo.screenName);
            ImageManager.getInstance().loadWithListener(context, cardInfo.avatarLarge, avatar, ImageConfig.getInstance().getDefaultOptions());
        }
    }


}
