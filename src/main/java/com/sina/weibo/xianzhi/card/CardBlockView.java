/*
 * Shows a block heading from BlockInfo.blockName, with a divider shown for every block except the
 * one at position 0. Its children are inflated into the view itself on the first update, and each
 * later update only sets the text and the divider visibility.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.model.BlockInfo;

public class CardBlockView extends BaseCardView<BlockInfo> {

    private TextView updateTimeView;
    private View divider;

    public CardBlockView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        inflate(context, R.layout.au, this);
        setOrientation(VERTICAL);
        updateTimeView = (TextView) findViewById(R.id.oe);
        divider = (View) findViewById(R.id.nh);
    }

    @Override
    protected void updateView(CardData cardInfo) {
        updateTimeView.setText(this.cardInfo.blockName);

        if (position == 0) {
            divider.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
        }
    }

}
