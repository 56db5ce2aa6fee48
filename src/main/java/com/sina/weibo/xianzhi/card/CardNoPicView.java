/*
 * Text-only microblog card: it adds its own layout into rootLinearLayout once and has no per-bind
 * work, because the title, header, toolbar and divider are bound by BaseWeiboCardView.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;

public class CardNoPicView extends BaseWeiboCardView {

    public CardNoPicView(Context context) {
        super(context);
    }

    public CardNoPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.b_, rootLinearLayout);
    }

    @Override
    protected void updateWeiboView(MBlogCardInfo cardInfo) {

    }
}
