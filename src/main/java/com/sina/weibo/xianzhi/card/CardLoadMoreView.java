/*
 * Footer card that shows a loading indicator. Its layout is inflated into the view on the first
 * update, and every update, whatever its data, restarts the indicator's animation.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.sdk.widget.loading.CommonLoadingView;

public class CardLoadMoreView extends BaseCardView<LoadMoreInfo>{

    private CommonLoadingView loadingView;

    public CardLoadMoreView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        inflate(context, R.layout.b8, this);
        setOrientation(LinearLayout.VERTICAL);
        loadingView = (CommonLoadingView) findViewById(R.id.av);
    }

    @Override
    protected void updateView(CardData cardInfo) {
        loadingView.playAnimation();
    }
}
